<div class="submenu">
    <span>${path}</span>
<% commands.each { command -> %>
    <span>${command}</span>
<% } %>
</div>
