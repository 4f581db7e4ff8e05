<div class="menu">
    <a href="${request.contextPath}/" style="${style.home ?: ''}">WebShell</a>
    <a href="${request.contextPath}/user/index" style="${style.users ?: ''}">Users</a>
<% if (session.user) { %>
    <span>${session.user.name.encodeAsHTML()}</span>
    <a href="${request.contextPath}/user/logout">Logout</a>
<% } else { %>
    <a href="${request.contextPath}/user/login" style="${style.login ?: ''}">Login</a>
    <a href="${request.contextPath}/user/register" style="${style.register ?: ''}">Register</a>
<% } %>
</div>
