package de.zenlavex.webshell.models

/**
 * A registered user of the WebShell; persisted through GORM.
 */
class User {
    String name
    /** BCrypt hash of the password, with its salt. */
    String passwordHash

    static constraints = {
        name(blank: false, unique: true)
    }
}
