// Stand-in for com.github.liangjingkanji:BRV (JitPack only, not served here): direction of the space a divider puts between items.
package com.drake.brv.annotaion

enum class DividerOrientation {
    /** space below each item but the last */
    HORIZONTAL,

    /** space after each item but the last */
    VERTICAL,

    /** space below and after each item */
    GRID
}
