/*
 * Holds two process-wide flags, loggedIn and connected, which reset clears together.
 */
package com.miterix.data.billing.handle

object JfBillingState {
    @Volatile
    var loggedIn: Boolean = false
        @Synchronized set

    @Volatile
    var connected: Boolean = false
        @Synchronized set

    fun reset() {
        loggedIn = false
        connected = false
    }
}
