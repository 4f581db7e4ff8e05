/*
 * Stand-in for GORM (Grails is not served): keeps the instances of a domain class in memory and
 * gives the class static list(max:, offset:, sort:), count() and findBy<Property>(value), and its
 * instances save() and errors. save checks the blank and unique constraints of the class's static
 * constraints closure, and returns the instance when it is valid and null with errors when not.
 */
package org.codehaus.groovy.grails.stub

class InMemoryGorm {

    static void enhance(Class domainClass) {
        List instances = []
        Map constraints = constraintsOf(domainClass)
        def metaClass = domainClass.metaClass
        metaClass.static.list = { Map args = [:] ->
            synchronized (instances) {
                def found = args.sort ? instances.sort(false) { it."${args.sort}" } : new ArrayList(instances)
                int offset = (args.offset ?: 0) as int
                found.drop(offset).take(args.max != null ? args.max as int : found.size())
            }
        }
        metaClass.static.count = { -> instances.size() }
        domainClass.declaredFields.findAll { !it.synthetic && !java.lang.reflect.Modifier.isStatic(it.modifiers) }.each { field ->
            metaClass.static."findBy${field.name.capitalize()}" = { value ->
                synchronized (instances) {
                    instances.find { it."${field.name}" == value }
                }
            }
        }
        metaClass.errors = null
        metaClass.save = { ->
            def instance = delegate
            synchronized (instances) {
                instance.errors = []
                constraints.each { String property, Map rules ->
                    def value = instance."$property"
                    if (rules.blank == false && !value?.toString()?.trim()) {
                        instance.errors << "Property [$property] of class [${domainClass.simpleName}] cannot be blank".toString()
                    } else if (rules.unique && instances.any { !it.is(instance) && it."$property" == value }) {
                        instance.errors << "Property [$property] of class [${domainClass.simpleName}] with value [$value] must be unique".toString()
                    }
                }
                if (instance.errors) {
                    return null
                }
                if (!instances.any { it.is(instance) }) {
                    instances << instance
                }
                instance
            }
        }
    }

    private static Map constraintsOf(Class domainClass) {
        def builder = new ConstraintsBuilder()
        if (domainClass.metaClass.hasProperty(domainClass, 'constraints')) {
            Closure closure = domainClass.constraints.clone()
            closure.delegate = builder
            closure.resolveStrategy = Closure.DELEGATE_ONLY
            closure.call()
        }
        builder.constraints
    }
}

/** Takes each call property(rules) of a constraints closure. */
class ConstraintsBuilder {
    Map constraints = [:]

    def methodMissing(String name, Object args) {
        constraints[name] = args[0]
    }
}
