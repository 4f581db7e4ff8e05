/*
 * Stand-in for the Grails class of the same name (Grails is not served): the body of a tag in a
 * precompiled page, which writes its part of the page when the tag calls it.
 */
package org.codehaus.groovy.grails.web.taglib

class GroovyPageTagBody {
    private final Closure body

    GroovyPageTagBody(page, webRequest, Closure body) {
        this.body = body
    }

    def call() {
        body.call()
    }
}
