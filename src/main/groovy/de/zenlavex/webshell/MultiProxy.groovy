package de.zenlavex.webshell

/**
 * Receives on its metaclass the methods that a connected $Borg caches, so that
 * <code>new MultiProxy().method(...)</code> reaches them.
 */
class MultiProxy {
}
