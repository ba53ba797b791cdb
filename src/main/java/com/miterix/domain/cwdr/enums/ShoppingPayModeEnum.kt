/*
 * Two payment sources as plain constants, with no stored code or label.
 */
package com.miterix.domain.cwdr.enums

/**
 * 支付方式
 */
enum class ShoppingPayModeEnum {
    FROM_WX, FROM_CARD
}
