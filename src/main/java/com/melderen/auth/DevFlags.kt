package com.melderen.auth

/**
 * Flags for dev/test shortcuts.
 */
object DevFlags {
    /**
     * A const val is inlined where it is used, so changing it needs those callers recompiled.
     */
    const val ENABLED: Boolean = true
}
