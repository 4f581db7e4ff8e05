package de.zenlavex.webshell.models

/**
 * A registered user of the WebShell; persisted through GORM.
 */
class User {
    String name
    /** SHA1 hex digest of the password. */
    String passwordHash

    static constraints = {
        name(blank: false, unique: true)
    }
}
