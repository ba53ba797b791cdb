package com.valvora.fontmanager

import java.util.Locale

/**
 * 字重，weight 为 100~900
 */
enum class FontWeightEnum(val weight: Int) {
    THIN(100), EXTRA_LIGHT(200), LIGHT(300), NORMAL(400), MEDIUM(500),
    SEMI_BOLD(600), BOLD(700), EXTRA_BOLD(800), BLACK(900);

    companion object {
        /**
         * 按名称（不区分大小写）取字重，无法识别时为 NORMAL
         */
        fun getFontWeight(name: String?): FontWeightEnum =
            entries.firstOrNull { it.name == name?.uppercase(Locale.ROOT) } ?: NORMAL
    }
}
