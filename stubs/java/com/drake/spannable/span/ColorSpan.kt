// Stand-in for com.github.liangjingkanji:spannable (JitPack only, not served here): a span colouring the text it covers with the given colour int.
package com.drake.spannable.span

import android.text.style.ForegroundColorSpan

class ColorSpan(color: Int) : ForegroundColorSpan(color)
