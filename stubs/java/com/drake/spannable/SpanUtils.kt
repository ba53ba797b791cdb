// Stand-in for com.github.liangjingkanji:spannable (JitPack only, not served here): setSpan on any text, returning a spannable copy with the span over [start, end).
package com.drake.spannable

import android.text.SpannableStringBuilder
import android.text.Spanned

fun CharSequence.setSpan(
    what: Any?,
    start: Int,
    end: Int,
    flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
): CharSequence {
    val builder = SpannableStringBuilder(this)
    if (what != null) {
        builder.setSpan(what, start, end, flags)
    }
    return builder
}
