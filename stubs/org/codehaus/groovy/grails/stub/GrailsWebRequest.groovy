/*
 * Stand-in for what a Grails controller action and page reach of the request (Grails is not
 * served): params (first value of each request parameter, changeable), session (its attributes
 * as properties), flash, request, response, render(view:, model:) and redirect(uri: | controller:,
 * action:). A view is the precompiled page gsp_<appName>_<controller><view>_gsp where there is one,
 * else the template file WEB-INF/grails-app/views/<controller>/<view>.gsp, made with the
 * SimpleTemplateEngine of groovy-templates; templates are the files named _<name>.gsp.
 */
package org.codehaus.groovy.grails.stub

import groovy.text.SimpleTemplateEngine
import groovy.text.Template
import java.util.concurrent.ConcurrentHashMap
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import javax.servlet.http.HttpSession

class GrailsWebRequest {
    private static final Map<String, Template> TEMPLATES = new ConcurrentHashMap<>()
    private static final String VIEWS = '/WEB-INF/grails-app/views'

    final HttpServletRequest request
    final HttpServletResponse response
    final Map params
    final SessionAttributes session
    final Map flash = [:]
    final String controllerName
    private final String appName
    boolean rendered

    GrailsWebRequest(HttpServletRequest request, HttpServletResponse response, String controllerName, String appName) {
        this.request = request
        this.response = response
        this.params = request.parameterMap.collectEntries { key, values -> [key, values[0]] }
        this.session = new SessionAttributes(request.getSession(true))
        this.controllerName = controllerName
        this.appName = appName
    }

    void render(Map args) {
        rendered = true
        response.contentType = 'text/html;charset=UTF-8'
        def binding = pageBinding(args.model ?: [:])
        binding.out = response.writer
        try {
            def page = Class.forName("gsp_${appName}_${controllerName}${args.view}_gsp", true, getClass().classLoader)
            page.newInstance(binding: new Binding(binding)).run()
        } catch (ClassNotFoundException e) {
            template("/${controllerName}/${args.view}").make(binding).writeTo(response.writer)
        }
    }

    void redirect(Map args) {
        rendered = true
        def uri = args.uri ?: "/${args.controller ?: controllerName}" + (args.action ? "/${args.action}" : '')
        response.sendRedirect(request.contextPath + uri)
    }

    /**
     * Makes the template named name ("/menu" below the views, "menu" below the controller's)
     * with the model and returns what it writes.
     */
    String renderTemplate(String name, Map model) {
        def path = name.startsWith('/') ? name : "/${controllerName}/${name}"
        int slash = path.lastIndexOf('/')
        template(path.substring(0, slash + 1) + '_' + path.substring(slash + 1)).make(pageBinding(model)).toString()
    }

    private Map pageBinding(Map model) {
        [params: params, session: session, flash: flash, request: request, response: response, webRequest: this,
         render: { Map args -> renderTemplate(args.template, args.model ?: [:]) }] + model
    }

    private Template template(String path) {
        TEMPLATES.computeIfAbsent(path) {
            def url = request.servletContext.getResource("${VIEWS}${path}.gsp")
            if (url == null) {
                throw new FileNotFoundException("No view ${VIEWS}${path}.gsp")
            }
            new SimpleTemplateEngine(getClass().classLoader).createTemplate(url.getText('UTF-8'))
        }
    }

    /** The session's attributes, read and written as properties; null removes one. */
    static class SessionAttributes {
        private final HttpSession httpSession

        SessionAttributes(HttpSession httpSession) {
            this.httpSession = httpSession
        }

        @Override
        Object getProperty(String name) {
            this.@httpSession.getAttribute(name)
        }

        @Override
        void setProperty(String name, Object value) {
            this.@httpSession.setAttribute(name, value)
        }
    }
}
