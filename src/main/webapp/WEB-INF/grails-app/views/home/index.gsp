<html>
<head>
    <meta http-equiv="Content-Type" content="text/html; charset=UTF-8" />
    <title>WebShell</title>
</head>
<body style="background: #333; color: #eee">
${render(template: '/menu', model: [style: [home: 'text-decoration: none;']])}
<form action="${request.contextPath}/" method="post">
    <textarea name="script" rows="12" cols="80">${params.script?.encodeAsHTML() ?: ''}</textarea><br />
    <label><input type="checkbox" name="append" ${params.append ? 'checked="checked"' : ''} /> Append</label>
    <input type="submit" value="Run" />
</form>
<h3>Result</h3>
<pre class="result">${result?.toString()?.encodeAsHTML() ?: ''}</pre>
<h3>Output</h3>
<pre class="output">${shell.outputBuffer.toString().encodeAsHTML()}</pre>
<h3>Page</h3>
<div class="page">${shell.page}</div>
<% if (shell.exception) { %>
<h3>Error</h3>
<pre class="exception" style="color: red">${shell.exception.toString().encodeAsHTML()}</pre>
<% } %>
</body>
</html>
