/*
 * Stand-in for the Grails dispatcher (Grails is not served). Maps /controller/action to the
 * closure property action of <controllerPackage>.<Controller>Controller, a new controller for each
 * request; the action defaults to index and "/" goes to home. The closure runs with a
 * GrailsWebRequest as its delegate; when it returns a map and has rendered nothing, its view is
 * rendered with that map as the model. On start it enhances the domainClasses with InMemoryGorm and
 * gives strings the codec encodeAsHTML.
 */
package org.codehaus.groovy.grails.stub

import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

class GrailsDispatcherServlet extends HttpServlet {

    @Override
    void init() {
        String.metaClass.encodeAsHTML = { ->
            delegate.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')
                    .replace('"', '&quot;').replace("'", '&#39;')
        }
        getInitParameter('domainClasses')?.split(/[\s,]+/)?.findAll()?.each {
            InMemoryGorm.enhance(Class.forName(it, true, getClass().classLoader))
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) {
        def path = request.requestURI.substring(request.contextPath.length()).split('/').findAll()
        String controllerName = path ? path[0] : 'home'
        String actionName = path.size() > 1 ? path[1] : 'index'
        def controller
        try {
            def name = "${getInitParameter('controllerPackage')}.${controllerName.capitalize()}Controller"
            controller = Class.forName(name, true, getClass().classLoader).newInstance()
        } catch (ClassNotFoundException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND)
            return
        }
        def action = controller.hasProperty(actionName) ? controller."$actionName" : null
        if (!(action instanceof Closure)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND)
            return
        }
        def webRequest = new GrailsWebRequest(request, response, controllerName, getInitParameter('appName'))
        action.delegate = webRequest
        def model = action.call()
        if (model instanceof Map && !webRequest.rendered) {
            webRequest.render(view: actionName, model: model)
        }
    }
}
