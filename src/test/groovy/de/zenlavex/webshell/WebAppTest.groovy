package de.zenlavex.webshell

import backend.RestBackend
import de.zenlavex.webshell.models.User
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.webapp.WebAppContext
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

import static org.junit.Assert.*

/**
 * Jobs 9 to 16 through the web application as web.xml joins it, on an embedded Jetty, with the
 * REST backend stand-in on port 80.
 */
class WebAppTest {

    static Server server
    static backend
    static String base

    @BeforeClass
    static void start() {
        backend = RestBackend.start(80)
        server = new Server(0)
        server.handler = new WebAppContext(System.getProperty('basedir') + '/src/main/webapp', '/')
        server.handler.parentLoaderPriority = true
        server.start()
        base = "http://localhost:${server.URI.port}"
        CookieHandler.default = new CookieManager()
    }

    @AfterClass
    static void stop() {
        server.stop()
        backend.stop(0)
    }

    /** Sends the request without following redirects and returns status, content type, location and body. */
    static Map call(String method, String path, String form = null) {
        HttpURLConnection connection = new URL(base + path).openConnection()
        connection.instanceFollowRedirects = false
        connection.requestMethod = method
        if (form != null) {
            connection.doOutput = true
            connection.setRequestProperty('Content-Type', 'application/x-www-form-urlencoded')
            connection.outputStream.withWriter { it << form }
        }
        int status = connection.responseCode
        def stream = status < 400 ? connection.inputStream : connection.errorStream
        [status: status, type: connection.contentType, location: connection.getHeaderField('Location'),
         body: stream?.getText('UTF-8')]
    }

    static Map register(String login, String password = 'pw', String confirmation = password) {
        call('POST', '/user/register', "login=${URLEncoder.encode(login, 'UTF-8')}&password=${password}&passwordConfirmation=${confirmation}")
    }

    @Test
    void getIsAnsweredByTheBackend() {
        def reply = call('GET', '/rest/items?a=1&b=x%20y')
        assertEquals(200, reply.status)
        assertTrue(reply.type.startsWith('text/plain'))
        assertEquals('method: GET\npath: /rest/backend/items\nquery: a=1&b=x+y\nbody: \n', reply.body)
    }

    @Test
    void postAndPutSendTheParametersAsBody() {
        def reply = call('POST', '/rest/items', 'a=1&b=2')
        assertEquals(201, reply.status)
        assertEquals('method: POST\npath: /rest/backend/items\nquery: \nbody: a=1&b=2\n', reply.body)
        reply = call('PUT', '/rest/items/5', 'c=3')
        assertEquals(200, reply.status)
        assertTrue(reply.body.startsWith('method: PUT\npath: /rest/backend/items/5\n'))
        assertTrue(reply.body.endsWith('body: c=3\n'))
    }

    @Test
    void errorAnswersOfTheBackendAreRelayed() {
        backend.createContext('/rest/backend/missing') { exchange ->
            exchange.sendResponseHeaders(404, 7)
            exchange.responseBody.withStream { it.write('no item'.bytes) }
        }
        def reply = call('GET', '/rest/missing')
        assertEquals(404, reply.status)
        assertEquals('no item', reply.body)
    }

    @Test
    void otherPathsReachTheApplicationAndTargetsOutsideTheBackendAreRefused() {
        assertTrue(call('GET', '/user/login').body.contains('<title>Login</title>'))
        def refused = call('GET', '/restricted')
        assertEquals(400, refused.status)
        assertFalse(refused.body.contains('method: GET'))
    }

    @Test
    void registerChecksPasswordsAndName() {
        assertTrue(call('GET', '/user/register').body.contains('name="passwordConfirmation"'))
        assertTrue(register('ann', '+').body.contains("Password can't be blank"))
        assertTrue(register('ann', 'a', 'b').body.contains("Passwords don't match"))
        assertTrue(register('').body.contains('cannot be blank'))
        assertTrue(register('ann').body.contains('User successfully created'))
        assertTrue(register('ann').body.contains('must be unique'))
        register('amy')
        assertNotEquals(User.findByName('ann').passwordHash, User.findByName('amy').passwordHash)
    }

    @Test
    void loginRedirectsToTheDestinationOrHome() {
        register('bob', 'secret')
        assertEquals(200, call('GET', '/user/login?destination=/user/index').status)
        assertEquals(base + "/user/index", call('POST', '/user/login', 'login=bob&password=secret').location)
        assertEquals(base + "/", call('POST', '/user/login', 'login=bob&password=secret').location)
        assertTrue(call('GET', '/user/index').body.contains('bob'))
        assertTrue(call('POST', '/user/login', 'login=bob&password=wrong').body.contains('Password incorrect'))
        assertTrue(call('POST', '/user/login', 'login=nobody&password=x').body.contains('User not found'))
    }

    @Test
    void logoutClearsTheUserAndGoesHome() {
        register('cid')
        call('POST', '/user/login', 'login=cid&password=pw')
        assertFalse(call('GET', '/user/index').body.contains('/user/register'))
        def reply = call('GET', '/user/logout')
        assertEquals(302, reply.status)
        assertEquals(base + "/home", reply.location)
        assertTrue(call('GET', '/user/index').body.contains('/user/register'))
    }

    @Test
    void indexPagesTenEscapedNames() {
        (1..11).each { register("page$it") }
        register('<i>mark</i>')
        def first = call('GET', '/user/index').body
        assertEquals(10, first.count('<li>'))
        assertTrue(first.contains('class="menu"') && first.contains('class="submenu"'))
        assertTrue(first.contains('href="/user/index?offset=10&amp;max=10" class="nextLink"'))
        def all = call('GET', '/user/index?max=100').body
        assertTrue(all.contains('<li>&lt;i&gt;mark&lt;/i&gt;</li>'))
        assertFalse(all.contains('<i>mark'))
        def second = call('GET', '/user/index?offset=10').body
        assertTrue(second.contains('class="prevLink"') && second.contains('<span class="currentStep">2</span>'))
    }

    @Test
    void homeRunsScriptsThroughTheSessionsShell() {
        def reply = call('POST', '/', 'script=x+%3D+6*7%3B+println+%22hi%22%3B+x')
        assertTrue(reply.body.contains('<pre class="result">42</pre>'))
        assertTrue(reply.body.contains('<pre class="output">hi\n</pre>'))
        reply = call('POST', '/', 'append=on&script=page.print(%22%3Cb%3E%22)%3B+x+%2B+1')
        assertTrue(reply.body.contains('<pre class="result">43</pre>'))
        assertTrue(reply.body.contains('<div class="page"><b></div>'))
        assertTrue(call('POST', '/', 'script=1%2F0').body.contains('java.lang.ArithmeticException'))
    }
}
