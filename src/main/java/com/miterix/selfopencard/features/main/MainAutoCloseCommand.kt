/*
 * Closed set of commands that drive an auto-close countdown; Reset may carry an explicit seconds
 * value.
 */
package com.miterix.selfopencard.features.main

sealed interface MainAutoCloseCommand {
    data class Reset(val seconds: Int? = null) : MainAutoCloseCommand

    data object Resume : MainAutoCloseCommand

    data object Pause : MainAutoCloseCommand

    data object CloseNow : MainAutoCloseCommand
}
