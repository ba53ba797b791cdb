/*
 * Decides, per route, whether an auto-close countdown is shown, how long it runs, and which route
 * to return to when it fires. shouldShow and resolveSeconds are pure lookups, with resolveSeconds
 * falling back to defaultSeconds. resolveTargetRoute also dismisses four global dialog controllers
 * before returning its route, so calling it has side effects. default() builds the standard route
 * tables.
 */
package com.miterix.selfopencard.features.main

import com.miterix.ui_base.components.GlobalAdLoadingManager
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.components.GlobalFeatureDialogController
import com.miterix.ui_base.components.HZCodeGuidDialogController

data class MainAutoCloseConfig(
    val enabled: Boolean,
    val defaultSeconds: Int,
    val hideOnRoutes: Set<String>,
    val routeToTargetRoute: Map<String, String>,
    val routeToSeconds: Map<String, Int> = emptyMap()
) {
    /**
     * Returns false when disabled, for a null or blank route, or for a route in hideOnRoutes;
     * matching is exact, so "web_view?url={url}" must appear literally.
     */
    fun shouldShow(route: String?): Boolean {
        if (!enabled) return false
        if (route.isNullOrBlank()) return false
        return !hideOnRoutes.contains(route)
    }

    /**
     * Uses the per-route override, else defaultSeconds; in the default config,
     * main_open_card_manual gives 120 and an unlisted route gives 80.
     */
    fun resolveSeconds(route: String?): Int {
        if (route.isNullOrBlank()) return defaultSeconds
        return routeToSeconds[route] ?: defaultSeconds
    }

    /**
     * Returns null for a blank route without touching any dialogs; otherwise it dismisses the
     * dialogs, then maps the route, falling back to main_home.
     */
    fun resolveTargetRoute(route: String?): String? {
        if (route.isNullOrBlank()) return null
        // 自动关闭时，先关闭所有全局弹窗
        GlobalAdLoadingManager.dismiss()
        GlobalCommonDialogController.dismiss()
        GlobalFeatureDialogController.dismiss()
        HZCodeGuidDialogController.dismiss()

        return routeToTargetRoute[route] ?: "main_home"
    }

    companion object {
        fun default(): MainAutoCloseConfig {
            val hideRoutes = setOf(
                "main_home",
                "web_view",
                "web_view?url={url}"
            )
            // main_open_card_charge returns to main_open_card_manual rather than home; unlisted
            // routes such as main_member_detail fall back to main_home in resolveTargetRoute.
            val autoCloseMap = mapOf(
                "main_select_card_type" to "main_home",
                "main_id_card_detect" to "main_home",
                "main_open_card_online" to "main_home",
                "main_open_card_charge" to "main_open_card_manual",
                "main_open_card_ocr" to "main_home",
                "main_open_card_face" to "main_home",
                "main_open_card_passport" to "main_home",
                "main_open_card_manual" to "main_home",
                "main_bill_success" to "main_home",
                // 以下为其他卡余额自动跳转卡余额界面
                "main_open_card_select_package" to "main_member_detail",
                "main_member_bind_phone" to "main_member_detail",
                "main_create_member_input_extras" to "main_member_detail",
                "main_charge_select_package" to "main_member_detail",
                "main_scan_qr_charge" to "main_member_detail",
                "main_CUSTOM_CHARGE" to "main_member_detail",
                "main_convert_to_package" to "main_member_detail",
                "main_change_member_password" to "main_member_detail",
                "main_query_fee_flow" to "main_member_detail",
                "main_write_off_card" to "main_member_detail",
            )
            // Routes absent here, such as main_open_card_online, use defaultSeconds of 80.
            val routeToSeconds = mapOf(
                "main_select_card_type" to 20,
                "main_id_card_detect" to 20,
                "main_open_card_select_online_type" to 20,
                "main_open_card_manual" to 120,
                "main_open_card_charge" to 60,
                "main_member_detail" to 20,
                "main_bill_success" to 20,
            )
            return MainAutoCloseConfig(
                enabled = true,
                defaultSeconds = 80,
                hideOnRoutes = hideRoutes,
                routeToTargetRoute = autoCloseMap,
                routeToSeconds = routeToSeconds
            )
        }
    }
}
