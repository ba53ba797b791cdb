/*
 * Commands sent on the bridge's navigation flow. Navigate carries a route with back-stack options,
 * PopTo names a target route with a fallback flag, and Back carries no data.
 */
package com.miterix.selfopencard.features.main

sealed interface MainComposeNavCommand {
    data class Navigate(
        val route: String,
        val singleTop: Boolean = true,
        val restoreState: Boolean = false,
        val popUpToRoute: String? = null,
        val inclusive: Boolean = false,
        val clearBackStack: Boolean = false
    ) : MainComposeNavCommand

    data class PopTo(
        val route: String,
        val inclusive: Boolean = false,
        val fallbackNavigate: Boolean = true
    ) : MainComposeNavCommand

    data object Back : MainComposeNavCommand
}
