/*
 * Enumerates the five button styles, from Primary through Danger.
 */
package com.miterix.ui_base.components

enum class KioskButtonType {
    Primary,

    Secondary,

    Outline,

    OutlineNormal,

    Danger
}
