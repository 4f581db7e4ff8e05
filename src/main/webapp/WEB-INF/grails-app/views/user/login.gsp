<html>
<head>
    <meta http-equiv="Content-Type" content="text/html; charset=UTF-8" />
    <title>Login</title>
</head>
<body style="background: #333; color: #eee">
${render(template: '/menu', model: [style: [login: 'text-decoration: none;']])}
<% if (binding.variables.message) { %>
<p style="color: ${color}">${message}</p>
<% } %>
<form action="${request.contextPath}/user/login" method="post">
    <label>Name <input type="text" name="login" /></label>
    <label>Password <input type="password" name="password" /></label>
    <input type="submit" value="Login" />
</form>
</body>
</html>
