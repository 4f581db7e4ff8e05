/*
 * Servlet filter that forwards requests whose context-relative path starts with /rest to a fixed
 * backend URL on localhost and streams the backend reply back; all other requests continue down
 * the chain. doFilter strips the prefix, and proxy builds the target URL from the remainder plus
 * the request parameters. It checks that URL with isBelowBackend, then opens an HttpURLConnection,
 * copies the status and a few headers via applyToResponse, and pipes the body through the write
 * helpers. init must run before log, since log reads the stored FilterConfig.
 */
package de.zenlavex.webshell

import javax.servlet.Filter
import javax.servlet.FilterChain
import javax.servlet.FilterConfig
import javax.servlet.ServletException
import javax.servlet.ServletRequest
import javax.servlet.ServletResponse
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

class RestProxy implements Filter {

  /**
   * Base for every forwarded URL; isBelowBackend compares each target against its scheme, host,
   * port and path.
   */
  private static final String BACKEND_URL = "http://localhost/rest/backend"
  FilterConfig filterConfig = null

  void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
  throws IOException, ServletException {
    if (!(request instanceof HttpServletRequest)) {
      chain.doFilter(request, response)
      return
    }

    HttpServletRequest httpRequest = request
    // Strips the context path, so request URI /app/rest/users under context /app gives
    // /rest/users.
    String uri = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length())
    uri = uri.trim()
    // requests below /rest are forwarded to the backend
    if (uri.length() > 1 && uri.toLowerCase().startsWith("/rest")) {
      final String remoteUri = uri.substring("/rest".length())
      proxy(remoteUri, request, response)
      return
    }
    chain.doFilter(request, response)
  }

  private void proxy(final String remoteUri, final HttpServletRequest request, final HttpServletResponse response)
  throws IOException {
    String url = BACKEND_URL + remoteUri
    final String data = constructData(request.getParameterMap())
    final String method = request.getMethod()
    // The method name is compared case-insensitively, and only POST and PUT send the parameters as
    // a body.
    final Boolean postOrPut = method.toLowerCase().equals("post") || method.toLowerCase().equals("put")
    // parameters go into the query string unless they are sent as the request body
    if (!postOrPut && data.length() > 0) {
      url = url + ("?" + data)
    }
    // The check runs after the query string is appended, so the whole final URL is validated; a
    // rejected URL gets 400 and no connection is opened.
    if (!isBelowBackend(url)) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST)
      return
    }
    HttpURLConnection connection = new URL(url).openConnection()
    connection.setRequestMethod(method)
    if (postOrPut) {
      connection.setDoOutput(true)
      // The body is written before applyToResponse reads the response code, because
      // HttpURLConnection sends the request when the response is first read.
      write(data, connection.getOutputStream())
    }
    try {
      // Status and headers are copied before any body bytes so they are set before the servlet
      // response is committed.
      applyToResponse(connection, response)
      // A 4xx or 5xx answer has its body in the error stream, which is null when there is none.
      def input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()
      if (input != null) write(input, response.getOutputStream())
    } catch(Throwable e) {
      connection.disconnect()
      response.getOutputStream().flush()
      throw e
    }
    connection.disconnect()
    response.getOutputStream().flush()
  }
  
  private static boolean isBelowBackend(final String url) {
    try {
      final URI base = new URI(BACKEND_URL)
      final URI target = new URI(url)
      // Groovy != calls equals; a base with no port reports -1, so an explicit :80 in the target
      // is rejected.
      if (target.getRawUserInfo() != null || target.getHost() != base.getHost()
          || target.getPort() != base.getPort() || target.getScheme() != base.getScheme()) {
        return false
      }
      final String basePath = base.getPath()
      // Both the raw and decoded paths must pass: /rest/backend/%2e%2e/x passes raw, but decodes
      // to /rest/backend/../x, which normalizes to /rest/x and fails.
      final String rawPath = target.normalize().getRawPath()
      final String decodedPath = new URI(null, null, target.getPath(), null).normalize().getPath()
      return isWithin(rawPath, basePath) && isWithin(decodedPath, basePath)
    } catch (URISyntaxException e) {
      return false
    }
  }

  private static boolean isWithin(final String path, final String basePath) {
    // Requiring a slash after the base keeps /rest/backendX from counting as inside /rest/backend.
    return path != null && (path == basePath || path.startsWith(basePath + "/"))
  }

  private void write(final String data, final OutputStream output)
  throws IOException {
    // Uses the platform default charset and leaves the stream open for the caller.
    def writer = new OutputStreamWriter(output)
    writer.write(data)
    writer.flush()
  }

  private void write(final InputStream input, final OutputStream output)
  throws IOException {
    def bufferedInput = new BufferedInputStream(input)
    def bufferedOutput = new BufferedOutputStream(output)
    // Copies in 4096-byte chunks until read returns -1; neither stream is closed here.
    byte[] buffer = new byte[4096]
    Integer read = -1
    while ((read = bufferedInput.read(buffer)) != -1) {
      bufferedOutput.write(buffer, 0, read)
    }
    bufferedOutput.flush()
  }

  private void applyToResponse(final HttpURLConnection connection,
                       final HttpServletResponse response) {
    response.setStatus(connection.getResponseCode(), connection.getResponseMessage())
    response.setContentLength(connection.getContentLength())
    // Groovy truth skips a null or empty content type or encoding, leaving the servlet defaults in
    // place.
    if (connection.getContentType()) {
      response.setContentType(connection.getContentType())
    }
    if (connection.getContentEncoding()) {
      response.setHeader("Content-Encoding", connection.getContentEncoding())
    }
  }

  /**
   * Joins pairs with & only between them; an empty map gives an empty string, so no ? is added.
   * Only the first value of each parameter is sent, and keys and values are URL-encoded as UTF-8.
   */
  private String constructData(final Map<String, String> params) {
    final StringBuilder sb = new StringBuilder()
    Boolean first = true
    params.each {key, value ->
      if (first) {
        first = false
      } else {
        sb.append("&")
      }
      appendParam(key, value[0], sb)
    }
    return sb.toString()
  }

  private void appendParam(final String key, final String value,
                            final StringBuilder data) {
    data.append(URLEncoder.encode(key, "UTF-8"))
    data.append("=")
    data.append(URLEncoder.encode(value, "UTF-8"))
  }

  void destroy() {}

  void init(FilterConfig filterConfig) {
    // log reads this field.
    this.filterConfig = filterConfig
    if (filterConfig == null) {
      log("SpeakingURLFilter: Initialization failed")
    }
  }

  String toString() {
    if (filterConfig == null) {
      return "RestProxy()"
    } else {
      def sb = new StringBuffer("RestProxy(")
      sb.append(filterConfig)
      sb.append(")")
      return sb.toString()
    }
  }

  /**
   * Writes an HTML page containing the stack trace, or prints the trace raw if no text was
   * produced; any exception while writing is swallowed.
   */
  private void sendProcessingError(Throwable t, ServletResponse response) {
    String stackTrace = getStackTrace(t)
    if (stackTrace != null && !stackTrace.equals("")) {
      try {
        response.setContentType("text/html")
        def ps = new PrintStream(response.getOutputStream())
        def pw = new PrintWriter(ps)
        pw.print("<html>\n<head>\n<title>Error</title>\n</head>\n<body>\n") //NOI18N
        pw.print("<h1>The resource did not process correctly</h1>\n<pre>\n")
        pw.print(stackTrace)
        pw.print("</pre></body>\n</html>") //NOI18N
        pw.close()
        ps.close()
        response.getOutputStream().close()
      } catch (Exception ex) {}
    } else {
      try {
        def ps = new PrintStream(response.getOutputStream())
        t.printStackTrace(ps)
        ps.close()
        response.getOutputStream().close()
      } catch (Exception ex) {}
    }
  }

  /**
   * Returns null if printing the trace throws.
   */
  static String getStackTrace(Throwable t) {
    String stackTrace = null
    try {
      def sw = new StringWriter()
      def pw = new PrintWriter(sw)
      t.printStackTrace(pw)
      pw.close()
      sw.close()
      stackTrace = sw.getBuffer().toString()
    } catch (Exception ex) {}
    return stackTrace
  }

  void log(String msg) {
    filterConfig.getServletContext().log(msg)
  }
}
