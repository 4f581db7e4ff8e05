/*
 * Makes one object stand in for several: property reads and writes and method calls that the class
 * does not define are looked up on the assimilated objects. Property values are kept in
 * cachedProperties, and matched methods can be installed as closures on the metaclass so that
 * later calls skip the lookup.
 */
package de.zenlavex.webshell

import org.codehaus.groovy.reflection.CachedMethod

/**
 * Borgs are combining the features of different objects into one gathering
 */
public class Borg {
    def assimilated = []
    /**
     * Values stored here by name hide the individuals' own properties for both reads and writes.
     */
    def cachedProperties = [:]
    def cacheMethods = true
    def connected = false
    
    /**
     * Add an individual to the collective.
     * @param individual to add
     * @return result of appending to assimilated
     */
    def assimilate(individual) {
        this.assimilated << individual
    }
    
    /**
     * Assimilate an individual
     * @param individual to able to use his methods and properties
     * @return all assimilated individuals
     */
    Collection leftShift(individual) {
        this.assimilate(individual)
        assimilated
    }
    
    def propertyMissing(String name) {
		// The first read copies the value from every individual that has the property, so the last
		// match in assimilated order wins.
		if (cachedProperties.containsKey(name) || checkProperty(name,true)) {
			cachedProperties[name] // no method, but the searched property
		} else {
			throw new MissingPropertyException(name, this.getClass())
		}
    }
    
    void setProperty(String name, value) {
		// These are real fields and must skip the redirect, otherwise setting them would throw.
		if (name in ['cacheMethods', 'connected']) {
			super.setProperty(name, value)
		} else if (cachedProperties.containsKey(name) || checkProperty(name,false)) {
			// The value is stored only in the map; the individual's own property stays unchanged.
			cachedProperties[name] = value
		} else {
			throw new MissingPropertyException(name, this.getClass())
		}
    }
	
	def checkProperty(String name, cache) {
		def match=false
		assimilated.each { individual ->
			if (individual.hasProperty(name)) {
				match=true
				if (cache) {
					def property = individual."$name"
					cachedProperties[name] = property
				}
			}
		}
		match
	}
	
	def methodMissing(String name, args) {
		def ret=null
		def match = assimilated.any { individual ->
			individual.metaClass.methods.any { method ->
				if (method.name.equals(name) && checkParameters(method, args)) {
					if (cacheMethods) {
						// When connected, the method is also added to the MultiProxy class
						// metaclass, not just to this instance.
						if (connected) {
							addMethodToClass(MultiProxy.metaClass, individual, method, name)
						}
						addMethodToInstance(this, individual, method, name)
					}
					ret = method.invoke(individual, args)
					return true
				}
			}
		}
		
		if (!match) {
			throw new MissingMethodException(name, this.getClass(), args)
		}
		return ret
	}
	
	static checkParameters(method, args) {
		// Argument classes are collected because CachedMethod checks types rather than values; an
		// IllegalArgumentException below means the method does not match.
		Class[] classes = new Class[args.length]
		for (def i = 0; i < args.length; i++) {
			classes[i] = args[i].class
		}
		if (method instanceof CachedMethod) {
			if (method.getParamsCount() == args.length) {
				try {
					method.checkParameters(classes)
					return true
				} catch (java.lang.IllegalArgumentException e) {
				}
			}
		} else {
			try {
				method.checkParameters(args)
				return true
			} catch (java.lang.IllegalArgumentException e) {
			}
		}
		false
	}
	
	static addMethodToClass(metaClass, object, method, methodName) {
		metaClass."$methodName" = { Object... objects ->
			method.invoke(object, objects)
		}
	}
	
	static addMethodToInstance(instance, object, method, methodName) {
		// The method is added to the instance's own metaclass, which keeps the class's methods.
		instance.metaClass."$methodName" = { Object... objects -> method.invoke(object, objects) }
	}
}
