/*
 * Lists the two button size variants, Medium and Large.
 */
package com.miterix.ui_base.components

enum class KioskButtonSize {
    Medium,
    Large
}
