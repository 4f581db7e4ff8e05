package de.zenlavex.webshell

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static org.junit.Assert.*

/**
 * Jobs 1 to 6: the WebShell console.
 */
class WebShellTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    /** Runs the closure and returns what it prints to System.out. */
    static String printed(Closure work) {
        def old = System.out
        def bytes = new ByteArrayOutputStream()
        System.out = new PrintStream(bytes, true)
        try {
            work()
        } finally {
            System.out = old
        }
        bytes.toString()
    }

    @Test
    void runKeepsResultOutputVariablesAndFailures() {
        def shell = new WebShell()
        assertEquals(42, shell.run('x = 6 * 7; print "a"; println x; x'))
        assertEquals('a42\n', shell.outputBuffer.toString())
        assertEquals(42, shell.variables.x)
        assertEquals('x = 6 * 7; print "a"; println x; x\n', shell.scriptBuffer.toString())

        assertNull(shell.run('1 / 0'))
        assertTrue(shell.exception instanceof ArithmeticException)
        assertEquals('1 / 0', shell.failedScript)
        assertEquals(1, shell.run('1'))
        assertNull(shell.exception)
        assertEquals('1\n', shell.scriptBuffer.toString())
        assertEquals(1, shell.run(null))
        assertEquals('1\n', shell.scriptBuffer.toString())
    }

    @Test
    void appendInjectsVariablesAndPage() {
        def shell = new WebShell()
        shell.run('x = 2')
        assertEquals(3, shell.run('page.print("<b>"); x + 1', true))
        assertEquals('<b>', shell.page.toString())
        assertEquals('x = 2\npage.print("<b>"); x + 1\n', shell.scriptBuffer.toString())
        assertFalse(shell.variables.containsKey('page'))
        shell.run('zero = 0')
        assertEquals(1, shell.run('zero + 1', true))
    }

    @Test
    void scriptsReachEachOtherThroughTheBorg() {
        def shell = new WebShell()
        shell.run('def twice(n) { n * 2 }')
        assertEquals(42, shell.run('twice(21)'))
        assertEquals(4, shell.run('twice(2)'))
        assertNull(shell.run('unknownName'))
        assertTrue(shell.exception instanceof MissingPropertyException)
    }

    @Test
    void testRunsLikeRun() {
        def shell = new WebShell()
        assertEquals(2, shell.test('1 + 1'))
        assertNull(shell.test('throw new IllegalStateException("boom")'))
        assertEquals('boom', shell.exception.message)
    }

    @Test
    void compileClassRunsGroovycAndAddClasspathLoadsTheClass() {
        def shell = new WebShell()
        def dir = tmp.newFolder().path + '/'
        assertTrue(shell.compileClass(dir, 'Greeter', 'class Greeter { def hi() { "hi" } }'))
        shell.addClasspath(dir)
        assertEquals('hi', shell.run('new Greeter().hi()'))

        def out = printed { assertFalse(shell.compileClass(dir, 'Broken', 'class Broken {')) }
        assertTrue(out.startsWith('ERROR'))
        assertTrue(out.contains('Broken.groovy'))
    }

    @Test
    void saveAndLoadShellsAndOtherObjects() {
        def savePath = tmp.newFolder().path + '/'
        def shell = new WebShell(savePath: savePath)
        shell.run('def twice(n) { n * 2 }; x = 5')
        shell.run('y = twice(x)', true)
        assertEquals('s', shell.save('s'))

        def loaded = shell.load('s')
        assertEquals(shell.scriptBuffer.toString(), loaded.scriptBuffer.toString())
        assertEquals([x: 5, y: 10], loaded.variables)
        assertEquals(11, loaded.run('y + 1', true))

        assertEquals('list', shell.save('list', [1, 'a']))
        assertEquals([1, 'a'], shell.load('list'))
        assertTrue(printed { assertNull(shell.load('missing')) }.contains('FileNotFoundException'))
    }

    @Test
    void getInstanceLoadsFromTheDefaultSavePath() {
        def shell = new WebShell()
        shell.run('z = 3')
        def name = shell.save('instance')
        assertEquals(4, WebShell.getInstance(name).run('z + 1', true))
    }
}
