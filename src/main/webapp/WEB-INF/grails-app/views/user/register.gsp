<html>
<head>
    <meta http-equiv="Content-Type" content="text/html; charset=UTF-8" />
    <title>Register</title>
</head>
<body style="background: #333; color: #eee">
${render(template: '/menu', model: [style: [register: 'text-decoration: none;']])}
<% if (binding.variables.message) { %>
<p style="color: ${color}">${message}</p>
<% } %>
<% if (binding.variables.invalidUser) { %>
<ul class="errors" style="color: red">
<% invalidUser.errors.each { error -> %>
    <li>${error.encodeAsHTML()}</li>
<% } %>
</ul>
<% } %>
<form action="${request.contextPath}/user/register" method="post">
    <label>Name <input type="text" name="login" /></label>
    <label>Password <input type="password" name="password" /></label>
    <label>Confirm <input type="password" name="passwordConfirmation" /></label>
    <input type="submit" value="Register" />
</form>
</body>
</html>
