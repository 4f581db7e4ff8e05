package de.zenlavex.webshell

import org.junit.After
import org.junit.Test

import static org.junit.Assert.*

/**
 * Jobs 7 and 8: a Borg standing in for its individuals.
 */
class BorgTest {

    static class Drone {
        def name = 'seven'
        def greet(String who) { "hi " + who }
    }

    static class Queen {
        def name = 'queen'
        def rank = 1
    }

    static class Counter {
        static int calls = 0
        def count() { ++calls }
    }

    @After
    void forgetMultiProxyMethods() {
        GroovySystem.metaClassRegistry.removeMetaClass(MultiProxy)
    }

    @Test
    void propertiesComeFromTheIndividualsAndWritesStayInTheCache() {
        def borg = new Borg()
        borg.assimilate(new Drone())
        assertEquals(2, (borg << new Queen()).size())
        assertEquals('queen', borg.name)
        def drone = borg.assimilated[0]
        borg.name = 'one'
        assertEquals('one', borg.name)
        assertEquals('seven', drone.name)
        assertThrows(MissingPropertyException) { borg.unknown }
        assertThrows(MissingPropertyException) { borg.unknown = 1 }
    }

    @Test
    void methodsAreFoundCachedAndConnected() {
        def borg = new Borg(connected: true)
        borg << new Drone()
        assertEquals('hi a', borg.greet('a'))
        assertEquals('hi b', borg.greet('b'))
        assertEquals('seven', borg.name)
        assertThrows(MissingPropertyException) { borg.unknown }
        assertEquals('hi c', new MultiProxy().greet('c'))
        assertThrows(MissingMethodException) { borg.fly() }
        borg << new Counter() << new Counter()
        assertEquals(1, borg.count())
        assertEquals(1, Counter.calls)
    }

    @Test
    void uncachedMethodsStayOffTheInstance() {
        def borg = new Borg(cacheMethods: false)
        borg << new Drone()
        assertEquals('hi a', borg.greet('a'))
        assertFalse(borg.metaClass.respondsTo(borg, 'greet').any())
        assertThrows(MissingMethodException) { new MultiProxy().greet('c') }
    }
}
