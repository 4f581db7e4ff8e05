package de.zenlavex.webshell.controllers

import de.zenlavex.webshell.WebShell

/**
 * The home page: the WebShell console, one shell per session.
 */
class HomeController {

    def index = {
        def shell = session.webShell
        if (!shell) {
            shell = new WebShell()
            session.webShell = shell
        }
        def result = params.script ? shell.run(params.script, params.append as boolean) : null
        [shell: shell, result: result]
    }
}
