/*
 * Stand-in for the Grails class of the same name (Grails is not served): the attributes a
 * precompiled page hands to a tag, a plain map.
 */
package org.codehaus.groovy.grails.web.taglib

class GroovyPageAttributes extends LinkedHashMap {

    GroovyPageAttributes(Map attributes) {
        super(attributes)
    }
}
