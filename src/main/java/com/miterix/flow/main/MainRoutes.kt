/*
 * Holds the route strings that the main navigation graph registers and MainNavigatorImpl navigates
 * to. Each route is a fixed string except the web view. The web view registers a pattern with a
 * url query placeholder and is reached through webViewRoute, which fills that placeholder with an
 * encoded URL.
 */
package com.miterix.flow.main

import android.net.Uri

object MainRoutes {
    const val HOME = "main_home"
    const val SELF_SHOPPING = "main_self_shopping"
    const val SELECT_CARD_TYPE = "main_select_card_type"
    const val ID_CARD_DETECT = "main_id_card_detect"
    const val OPEN_CARD_WITH_MANUAL = "main_open_card_manual"
    const val OPEN_CARD_WITH_FACE = "main_open_card_face"
    const val OPEN_CARD_ONLINE = "main_open_card_online"
    const val OPEN_CARD_SELECT_ONLINE_TYPE = "main_open_card_select_online_type"
    const val OPEN_CARD_WITH_OCR = "main_open_card_ocr"
    const val OPEN_CARD_WITH_PASSPORT = "main_open_card_passport"
    const val OPEN_CARD_CHARGE = "main_open_card_charge"
    const val MEMBER_DETAIL = "main_member_detail"
    const val CREATE_MEMBER_INPUT_EXTRAS = "main_create_member_input_extras"
    const val OPEN_CARD_WITH_TIME_SELECT_PACKAGE = "main_open_card_select_package"
    const val CHARGE_SELECT_PACKAGE = "main_charge_select_package"
    /** 母路徑，仍須指定 [WEB_VIEW_ARG_URL]；參數須經 URL 編碼後放進佔位，勿重複拼接 `url=`。 */
    const val WEB_VIEW = "web_view"
    /**
     * This placeholder pattern registers the destination, and webViewRoute fills it in. WEB_VIEW_ARG_URL
     * is declared first: Kotlin does not allow the forward reference.
     */
    const val WEB_VIEW_ARG_URL = "url"
    /**
     * This evaluates to "web_view?url={url}", and the braces mark the argument the graph extracts.
     */
    const val WEB_VIEW_ROUTE = "$WEB_VIEW?$WEB_VIEW_ARG_URL={$WEB_VIEW_ARG_URL}"

    /**
     * Uri.encode escapes reserved characters so that the target's own query survives intact. For
     * example, "a?b=c" becomes "web_view?url=a%3Fb%3Dc".
     */
    fun webViewRoute(url: String): String = "$WEB_VIEW?$WEB_VIEW_ARG_URL=${Uri.encode(url)}"
    const val SCAN_QR_CHARGE = "main_scan_qr_charge"
    const val CUSTOM_CHARGE = "main_CUSTOM_CHARGE"
    const val CONVERT_TO_PACKAGE = "main_convert_to_package"
    const val CHANGE_MEMBER_PASSWORD = "main_change_member_password"
    const val QUERY_FEE_FLOW = "main_query_fee_flow"
    const val WRITE_OFF_CARD = "main_write_off_card"
    const val BILL_SUCCESS = "main_bill_success"
    const val MEMBER_OPEN_CARD_BIND_PHONE = "main_member_bind_phone"
}
