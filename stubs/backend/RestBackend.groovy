/*
 * Stand-in for the REST backend that RestProxy forwards to, a server outside this project. It
 * listens on localhost, port 80 or the port given as the first argument, and answers every
 * request below /rest/backend with a plain-text reply built from the request: its method, path,
 * query and body; the status is 201 for POST and 200 for the other methods.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

class RestBackend {

    static HttpServer start(int port) {
        def server = HttpServer.create(new InetSocketAddress('localhost', port), 0)
        server.createContext('/rest/backend') { HttpExchange exchange ->
            def reply = """method: ${exchange.requestMethod}
path: ${exchange.requestURI.rawPath}
query: ${exchange.requestURI.rawQuery ?: ''}
body: ${exchange.requestBody.getText('UTF-8')}
""".getBytes('UTF-8')
            exchange.responseHeaders.set('Content-Type', 'text/plain; charset=UTF-8')
            exchange.sendResponseHeaders(exchange.requestMethod == 'POST' ? 201 : 200, reply.length)
            exchange.responseBody.withStream { it.write(reply) }
        }
        server.start()
        server
    }

    static void main(String[] args) {
        int port = args ? args[0] as int : 80
        start(port)
        println "REST backend stand-in listening on http://localhost:${port}/rest/backend"
    }
}
