/*
 * Stand-in for the Grails base class of precompiled pages (Grails is not served). A page runs as
 * a script over a binding that holds out, params, request, response, flash, session, webRequest
 * (a GrailsWebRequest of the stand-in) and the model. Its static html parts are read from the
 * resource <page class>_html.data beside the class, the parts separated by lines holding only %%.
 * Of the tags it knows sitemesh's capture tags, which write their element and body (there are no
 * layouts to decorate), g:render and g:paginate.
 */
package org.codehaus.groovy.grails.web.pages

abstract class GroovyPage extends Script {
    Map jspTags
    private List<String> htmlParts

    GroovyPage() {
        init()
    }

    protected void init() {
    }

    abstract String getGroovyPageFileName()

    protected void printHtmlPart(int index) {
        if (htmlParts == null) {
            def text = getClass().getResource(getClass().simpleName + '_html.data').getText('UTF-8')
            htmlParts = text.split(/\r?\n%%\r?\n/, -1) as List
        }
        binding.out.print(htmlParts[index])
    }

    protected Closure createClosureForHtmlPart(int index) {
        return { printHtmlPart(index) }
    }

    /** Layouts are not applied by the stand-in: nothing to register. */
    protected void registerSitemeshPreprocessMode(request) {
    }

    protected void invokeTag(String tagName, String namespace, int lineNumber, Map attrs, body) {
        def out = binding.out
        def elements = [captureHead: 'head', captureTitle: 'title', captureBody: 'body']
        switch ("$namespace:$tagName".toString()) {
            case 'sitemesh:captureMeta':
                out.print('<meta' + attrs.collect { key, value -> " $key=\"$value\"" }.join('') + ' />')
                break
            case ['sitemesh:captureHead', 'sitemesh:captureTitle', 'sitemesh:captureBody']:
                out.print("<${elements[tagName]}>")
                body?.call()
                out.print("</${elements[tagName]}>")
                break
            case 'g:render':
                out.print(binding.webRequest.renderTemplate(attrs.template, attrs.model ?: [:]))
                break
            case 'g:paginate':
                paginate(attrs, out)
                break
            default:
                throw new UnsupportedOperationException("Tag $namespace:$tagName is not part of the stand-in")
        }
    }

    /**
     * Writes a link to the previous page, one to each page (the current one as text) and one to
     * the next page, from total and the request's max (10 if missing) and offset.
     */
    private void paginate(Map attrs, out) {
        def params = binding.params
        int max = (params.max ?: 10) as int
        int offset = (params.offset ?: 0) as int
        int total = attrs.total as int
        def base = "${binding.request.contextPath}/${attrs.controller}/${attrs.action}"
        def link = { int to, text, String css ->
            out.print("<a href=\"$base?offset=$to&amp;max=$max\" class=\"$css\">$text</a>")
        }
        if (offset > 0) {
            link(Math.max(0, offset - max), attrs.prev, 'prevLink')
        }
        for (int step = 0; step * max < total; step++) {
            if (step * max == offset) {
                out.print("<span class=\"currentStep\">${step + 1}</span>")
            } else {
                link(step * max, step + 1, 'step')
            }
        }
        if (offset + max < total) {
            link(offset + max, attrs.next, 'nextLink')
        }
    }
}
