/*
 * Implements MainNavigator by turning each call into one NavHostController operation on a route
 * string from MainRoutes. Most forward methods push a single route. A few of them set
 * launchSingleTop so that a repeated call does not stack a second copy of a page that is already
 * on top. The three exits to home all go through navigateToHomePreserveState. That helper and
 * backToMemberDetail both follow the same order: first try to pop back to an existing entry, and
 * navigate only when that entry is not on the back stack. The home path reads navController.graph,
 * so the graph must be set before these methods are called.
 */
package com.miterix.flow.main

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class MainNavigatorImpl(
    private val navController: NavHostController,
) : MainNavigator {
    override fun popBack() {
        // The Boolean result is ignored, so a call that finds nothing to pop returns silently.
        navController.popBackStack()
    }

    override fun toHome() {
        navigateToHomePreserveState()
    }

    override fun toSelectCardType() {
        // With launchSingleTop, calling this while SELECT_CARD_TYPE is already on top reuses that
        // entry instead of pushing a duplicate.
        navController.navigate(MainRoutes.SELECT_CARD_TYPE) {
            launchSingleTop = true
        }
    }

    override fun toIdCardDetect() {
        navController.navigate(MainRoutes.ID_CARD_DETECT)
    }

    override fun toOpenCardWithManual() {
        navController.navigate(MainRoutes.OPEN_CARD_WITH_MANUAL)
    }

    override fun toOpenCardWithFace() {
        navController.navigate(MainRoutes.OPEN_CARD_WITH_FACE)
    }

    override fun toOpenCardOnline() {
        navController.navigate(MainRoutes.OPEN_CARD_ONLINE)
    }

    override fun toOpenCardSelectOnlineType() {
        navController.navigate(MainRoutes.OPEN_CARD_SELECT_ONLINE_TYPE)
    }

    override fun toOpenCardWithOcr() {
        navController.navigate(MainRoutes.OPEN_CARD_WITH_OCR)
    }

    override fun toOpenCardWithPassport() {
        navController.navigate(MainRoutes.OPEN_CARD_WITH_PASSPORT)
    }

    override fun toOpenCardCharge() {
        navController.navigate(MainRoutes.OPEN_CARD_CHARGE)
    }

    override fun toMemberDetail() {
        navController.navigate(MainRoutes.MEMBER_DETAIL) {
            launchSingleTop = true
        }
    }

    override fun toMemberOpenCardBindPhone() {
        navController.navigate(MainRoutes.MEMBER_OPEN_CARD_BIND_PHONE)
    }

    override fun toCreateMemberInputExtras() {
        navController.navigate(MainRoutes.CREATE_MEMBER_INPUT_EXTRAS) {
            launchSingleTop = true
        }
    }

    override fun toOpenCardWithTimeSelectPackage() {
        navController.navigate(MainRoutes.OPEN_CARD_WITH_TIME_SELECT_PACKAGE)
    }

    override fun toChargeSelectPackage() {
        navController.navigate(MainRoutes.CHARGE_SELECT_PACKAGE)
    }

    override fun toScanQrCharge() {
        navController.navigate(MainRoutes.SCAN_QR_CHARGE)
    }

    override fun toCustomCharge() {
        navController.navigate(MainRoutes.CUSTOM_CHARGE)
    }

    override fun toConvertToPackage() {
        navController.navigate(MainRoutes.CONVERT_TO_PACKAGE)
    }

    override fun toChangeMemberPassword() {
        navController.navigate(MainRoutes.CHANGE_MEMBER_PASSWORD)
    }

    override fun toQueryFeeFlow() {
        navController.navigate(MainRoutes.QUERY_FEE_FLOW)
    }

    override fun toWriteOffCard() {
        navController.navigate(MainRoutes.WRITE_OFF_CARD)
    }

    override fun toBillSuccess() {
        navController.navigate(MainRoutes.BILL_SUCCESS)
    }

    override fun failBeforeMemberDetail() {
        navigateToHomePreserveState()
    }

    override fun backToMemberDetail() {
        // With inclusive = false, MEMBER_DETAIL stays and every entry above it is removed. For
        // example, the stack [HOME, MEMBER_DETAIL, CHARGE_SELECT_PACKAGE] becomes [HOME,
        // MEMBER_DETAIL]. The call returns false when MEMBER_DETAIL is not on the back stack at
        // all.
        val popped = navController.popBackStack(
            route = MainRoutes.MEMBER_DETAIL,
            inclusive = false,
            saveState = false,
        )
        // Only reached when no MEMBER_DETAIL entry exists, so a fresh one is pushed on top of the
        // current stack.
        if (!popped) {
            navController.navigate(MainRoutes.MEMBER_DETAIL) {
                launchSingleTop = true
            }
        }
    }

    override fun exitMemberDetailToHome() {
        navigateToHomePreserveState()
    }

    /**
     * 若首页已在返回栈中则直接 pop 回首页，否则 navigate 到首页：
     * popUpTo 起始目的地并保存状态，同时恢复已保存状态。
     */
    private fun navigateToHomePreserveState() {
        val popped = navController.popBackStack(
            route = MainRoutes.HOME,
            inclusive = false,
            saveState = false,
        )
        // A successful pop already leaves HOME on top, so navigating again would add a second HOME
        // entry.
        if (popped) return

        navController.navigate(MainRoutes.HOME) {
            launchSingleTop = true
            restoreState = true
            // Clears everything above the graph's start destination before HOME is pushed.
            // saveState keeps the cleared entries' state so that a later navigate with
            // restoreState can bring it back.
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
        }
    }

    override fun toWebView(url: String) {
        // The URL passes through webViewRoute, which encodes it into the query argument; a raw URL
        // is never concatenated here.
        navController.navigate(MainRoutes.webViewRoute(url))
    }
}
