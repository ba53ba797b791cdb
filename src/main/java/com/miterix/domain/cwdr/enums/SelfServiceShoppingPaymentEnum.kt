package com.miterix.domain.cwdr.enums

/**
 * 自助购物支付方式
 */
enum class SelfServiceShoppingPaymentEnum {
	/**
	 * This is a separate type from ShoppingPayModeEnum, so values can't be assigned across them.
	 */
	QRCODE, //二维码支付
	CARD //刷卡支付
}
