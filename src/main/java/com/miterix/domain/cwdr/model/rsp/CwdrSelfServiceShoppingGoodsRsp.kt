/*
 * Holds one goods entry whose two Double prices the getters format as two-decimal strings. Only
 * goodsNum, goodsPosition and isSelected are var and marked @Expose, so they are the fields Gson
 * keeps when built with excludeFieldsWithoutExposeAnnotation.
 */
package com.miterix.domain.cwdr.model.rsp

import com.google.gson.annotations.Expose

data class CwdrSelfServiceShoppingGoodsRsp(val goodsId: String = "",
                                           val goodsImgUrl: String = "",
                                           val goodsName: String = "",
                                           @Expose
                                           var goodsNum: Int = 0,
                                           @Expose
                                           var goodsPosition: Int = 0,
                                           val payCardMoney: Double = 0.0,
                                           val payMoney: Double = 0.0,
                                           @Expose
                                           var isSelected: Boolean = false,
                                           val category: String = "全部") {
    fun getGoodsCardPayPriceForYuan(): String {
        // Narrows to Float, then rounds half-up to two places in the default locale, e.g. 3.456
        // gives "3.46" and 5.0 gives "5.00".
        return String.format("%.2f", payCardMoney.toFloat())
    }

    fun getGoodsPriceForYuan(): String {
        return String.format("%.2f", payMoney.toFloat())
    }
}
