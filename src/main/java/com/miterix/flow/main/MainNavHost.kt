/*
 * Builds the app's main navigation graph as a full-screen Box holding a NavHost that starts at
 * "main_home" and maps each string route to a page composable supplied by MainPageProvider. Each
 * page's callbacks are wired to MainNavigator methods, and a few back actions call
 * controller.popBackStack directly instead. Some routes also run CardReaderPageEffect keyed by
 * their route string, and some clear static MainNavigator fields once on entry. The web view route
 * takes a url argument, decodes it, and hands provider hooks and exit callbacks to WebViewPage.
 */
package com.miterix.flow.main

import android.net.Uri
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.miterix.domain.utils.EventController
import com.miterix.feature.webview.WebViewPage
import com.miterix.ui_base.utils.view.CardReaderPageEffect

/**
 * Routes are plain string literals, so a navigator method that navigates to a route not declared
 * below finds no destination in this graph, and the Navigation library throws. The parameter order
 * here is controller, navigator, provider, and callers pass all three.
 */
@Composable
fun MainNavHost(
    controller: NavHostController,
    navigator: MainNavigator,
    provider: MainPageProvider,
) {
    // NavHost is the only child, so the Box just gives the host the full size and a top-start
    // anchor.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Forward and pop transitions both fade in over 110 ms and fade out over 80 ms. Because
        // the two run together, the old and new pages overlap for roughly the first 80 ms of a
        // move.
        NavHost(
            navController = controller,
            startDestination = "main_home",
            enterTransition = { fadeIn(animationSpec = tween(110)) },
            exitTransition = { fadeOut(animationSpec = tween(80)) },
            popEnterTransition = { fadeIn(animationSpec = tween(110)) },
            popExitTransition = { fadeOut(animationSpec = tween(80)) },
        ) {
            // Start destination. onOcrUi goes to toOpenCardOnline, while onOcrExtractUi is the
            // callback that reaches toOpenCardWithOcr. The same crossing appears on the
            // select-card-type page.
            composable("main_home") {
                // Only four routes call CardReaderPageEffect: main_home, main_select_card_type,
                // main_id_card_detect and main_write_off_card. Each passes its own route string as
                // pageKey.
                CardReaderPageEffect(pageKey = "main_home")
                // with(provider) brings the provider's page composables into scope, so HomePage
                // and the other pages are called as members of provider.
                with(provider) {
                    HomePage(
                        onNoCard = { navigator.toSelectCardType() },
                        onMjIdCard = { navigator.toIdCardDetect() },
                        onMjCard = { navigator.toOpenCardWithManual() },
                        onFaceCard = { navigator.toOpenCardWithFace() },
                        onOnlineUi = { navigator.toOpenCardSelectOnlineType() },
                        onOcrUi = { navigator.toOpenCardOnline() },
                        onOcrExtractUi = { navigator.toOpenCardWithOcr() },
                        onPassportUi = { navigator.toOpenCardWithPassport() },
                        onMemberQuery = { navigator.toMemberDetail() },
                    )
                }
            }
            // This page offers the same entry choices as home. Its onBack goes to toHome rather
            // than popping, so it returns to home however the page was reached.
            composable("main_select_card_type") {
                CardReaderPageEffect(pageKey = "main_select_card_type")
                with(provider) {
                    SelectCardTypePage(
                        onBack = { navigator.toHome() },
                        onMemberQuery = { navigator.toMemberDetail() },
                        onMjIdCard = { navigator.toIdCardDetect() },
                        onMjCard = { navigator.toOpenCardWithManual() },
                        onFaceCard = { navigator.toOpenCardWithFace() },
                        onOnlineUi = { navigator.toOpenCardSelectOnlineType() },
                        onOcrUi = { navigator.toOpenCardOnline() },
                        onOcrExtractUi = { navigator.toOpenCardWithOcr() },
                        onPassportUi = { navigator.toOpenCardWithPassport() },
                    )
                }
            }
            // Back here uses navigator.popBack, whereas the detect, manual, face and charge pages
            // call controller.popBackStack directly.
            composable("main_open_card_select_online_type") {
                with(provider) {
                    OpenCardSelectOnlineType(
                        onBack = { navigator.popBack() },
                        onOcrUi = { navigator.toOpenCardOnline() },
                    )
                }
            }
            // OpenCardOnline, OpenCardWithOCR and OpenCardWithPassport get no callbacks from this
            // graph, so any navigation away from them has to start inside the pages themselves.
            composable("main_open_card_online") {
                with(provider) {
                    OpenCardOnline()
                }
            }
            composable("main_open_card_ocr") {
                with(provider) {
                    OpenCardWithOCR()
                }
            }
            composable("main_open_card_passport") {
                with(provider) {
                    OpenCardWithPassport()
                }
            }
            // onSuccess receives a memberId but ignores it, since toMemberDetail takes no
            // argument. A successful read with no member goes through failBeforeMemberDetail
            // instead.
            composable("main_id_card_detect") {
                CardReaderPageEffect(pageKey = "main_id_card_detect")
                with(provider) {
                    IdCardDetectPage(
                        onBack = { controller.popBackStack() },
                        onSuccess = { memberId ->
                            navigator.toMemberDetail()
                        },
                        onSuccessNoMember = { navigator.failBeforeMemberDetail() },
                    )
                }
            }
            // The manual and face routes share one shape: success moves on to the open-card charge
            // page, and a module failure goes to failBeforeMemberDetail.
            composable("main_open_card_manual") {
                with(provider) {
                    OpenCardWithManualPage(
                        onBack = { controller.popBackStack() },
                        onSuccess = { navigator.toOpenCardCharge() },
                        onOpenCardModuleReturnToMainFail = { navigator.failBeforeMemberDetail() },
                    )
                }
            }
            composable("main_open_card_face") {
                with(provider) {
                    OpenCardWithFacePage(
                        onBack = { controller.popBackStack() },
                        onSuccess = { navigator.toOpenCardCharge() },
                        onOpenCardModuleReturnToMainFail = { navigator.failBeforeMemberDetail() },
                    )
                }
            }
            // Several places lead here: the manual and face pages, member detail's
            // onTimeCardUpgrade, and the web view's onOpenCardCharge. As with the detect page, the
            // success memberId is dropped. Skipping goes to failBeforeMemberDetail rather than to
            // member detail.
            composable("main_open_card_charge") {
                with(provider) {
                    OpenCardChargePage(
                        onBack = { controller.popBackStack() },
                        onSuccess = { memberId ->
                            navigator.toMemberDetail()
                        },
                        onSkip = { navigator.failBeforeMemberDetail() },
                    )
                }
            }
            // Member detail acts as the hub: most sub-pages below return here through
            // backToMemberDetail. Its own back uses exitMemberDetailToHome. onOpenChargeWebView
            // forwards checkoutUrl to toWebView, which reaches the web_view route further down.
            composable("main_member_detail") {
                with(provider) {
                    MemberDetailPage(
                        onBack = { navigator.exitMemberDetailToHome() },
                        onBindMemberPage = { navigator.toMemberOpenCardBindPhone() },
                        onCreateMemberExtrasPage = { navigator.toCreateMemberInputExtras() },
                        onTimeCardOpen = { navigator.toOpenCardWithTimeSelectPackage() },
                        onRechargePackage = { navigator.toChargeSelectPackage() },
                        onConvertPackage = { navigator.toConvertToPackage() },
                        onChangePassword = { navigator.toChangeMemberPassword() },
                        onQueryFeePage = { navigator.toQueryFeeFlow() },
                        onWriteOffCard = { navigator.toWriteOffCard() },
                        onTimeCardUpgrade = { navigator.toOpenCardCharge() },
                        onOpenChargeWebView = { checkoutUrl -> navigator.toWebView(checkoutUrl) },
                        onReceiptNavigateToBillSuccess = { navigator.toBillSuccess() },
                    )
                }
            }
            // LaunchedEffect(Unit) runs once each time this destination enters composition, not on
            // recompositions. It clears phoneInputResolve after the first frame is composed, so
            // the page's very first composition can still see the old value. All three exits go
            // back to member detail.
            composable("main_member_bind_phone") {
                LaunchedEffect(Unit) { MainNavigator.phoneInputResolve = null }
                with(provider) {
                    MemberOpenCardBindPhonePage(
                        onBack = { navigator.backToMemberDetail() },
                        onSkipBind = { navigator.backToMemberDetail() },
                        onFinishBackToMemberDetail = { navigator.backToMemberDetail() },
                    )
                }
            }
            // This uses the same once-per-entry reset as the bind-phone route, here for
            // memberExtrasResolve.
            composable("main_create_member_input_extras") {
                LaunchedEffect(Unit) { MainNavigator.memberExtrasResolve = null }
                with(provider) {
                    CreateMemberInputExtrasPage(
                        onBack = { navigator.backToMemberDetail() },
                        onFinishToMemberDetail = { navigator.backToMemberDetail() },
                        onBackToMemberDetail = { navigator.backToMemberDetail() },
                    )
                }
            }
            // Opening a time-card package and creating a recharge order both continue to the
            // scan-QR charge page. Failures and skips return to member detail.
            composable("main_open_card_select_package") {
                with(provider) {
                    OpenCardWithTimeSelectPackagePage(
                        onSkip = { navigator.backToMemberDetail() },
                        onOpenSuccess = { navigator.toScanQrCharge() },
                        onCreateOrderFailBackToMemberDetail = { navigator.backToMemberDetail() },
                    )
                }
            }
            composable("main_charge_select_package") {
                with(provider) {
                    ChargeSelectPackagePage(
                        onSkip = { navigator.backToMemberDetail() },
                        onCreateOrderSuccess = { navigator.toScanQrCharge() },
                        onCreateOrderFailBackToMemberDetail = { navigator.backToMemberDetail() },
                    )
                }
            }
            // A successful payment goes to bill success, whose onDone returns home. Both other
            // exits go back to member detail.
            composable("main_scan_qr_charge") {
                with(provider) {
                    ScanQrChargePage(
                        onBack = { navigator.backToMemberDetail() },
                        onPaySuccess = { navigator.toBillSuccess() },
                        onBackToMemberDetail = { navigator.backToMemberDetail() },
                    )
                }
            }
            // Unlike its sibling pages, back here uses navigator.popBack, while success and order
            // failure return to member detail.
            composable("main_CUSTOM_CHARGE") {
                with(provider) {
                    CustomChargePage(
                        onBack = { navigator.popBack() },
                        onSuccess = { navigator.backToMemberDetail() },
                        onCreateOrderFailBackToMemberDetail = { navigator.backToMemberDetail() },
                    )
                }
            }
            composable("main_convert_to_package") {
                with(provider) {
                    ConvertToPackagePage(
                        onSkip = { navigator.backToMemberDetail() },
                        onSuccess = { navigator.backToMemberDetail() },
                        onCreateOrderFailBackToMemberDetail = { navigator.backToMemberDetail() },
                    )
                }
            }
            // An expired state leaves for home instead of member detail. The other two outcomes
            // return to member detail.
            composable("main_change_member_password") {
                with(provider) {
                    ChangeMemberPasswordPage(
                        onBack = { navigator.backToMemberDetail() },
                        onSuccessBackToMemberDetail = { navigator.backToMemberDetail() },
                        onExpiredBackHome = { navigator.toHome() },
                    )
                }
            }
            // The query-fee flow has a single exit, back to member detail.
            composable("main_query_fee_flow") {
                with(provider) {
                    QueryFeeFlowPage(
                        onBackToMemberDetail = { navigator.backToMemberDetail() },
                    )
                }
            }
            // All three outcomes (cancel, confirmed, failed) return to member detail.
            composable("main_write_off_card") {
                CardReaderPageEffect(pageKey = "main_write_off_card")
                with(provider) {
                    WriteOffCardPage(
                        onCancel = { navigator.backToMemberDetail() },
                        onConfirmSuccess = { navigator.backToMemberDetail() },
                        onConfirmFail = { navigator.backToMemberDetail() },
                    )
                }
            }
            composable("main_bill_success") {
                with(provider) {
                    BillSuccessPage(onDone = { navigator.toHome() })
                }
            }
            // The url travels as a query argument of the route. On entry, the unnumbered
            // LaunchedEffect below clears memberDetailReturnRoute once per visit, the same way the
            // bind-phone and extras routes reset their fields.
            composable(
                route = "web_view?url={url}",
                arguments = listOf(
                    navArgument("url") {
                        // The url is read as a string argument.
                        type = NavType.StringType
                        // The argument is declared non-nullable, yet the code below still guards
                        // the read with a safe call.
                        nullable = false
                    },
                ),
            ) { backStackEntry ->
                LaunchedEffect(Unit) { MainNavigator.memberDetailReturnRoute = null }

                // A missing arguments bundle or key yields an empty string rather than null, so
                // raw is never null.
                val raw = backStackEntry.arguments?.getString("url").orEmpty()
                // Uri.decode turns percent-escapes back into characters; for example, raw
                // "a%3Fb%26c" becomes "a?b&c". Any "?" or "&" in the checkout url therefore has to
                // reach this route encoded, or it would break up the route's query string.
                val checkoutUrl = Uri.decode(raw)

                // Every exit from the web view navigates first and then calls
                // EventController.showTecTag(isTecTagShow = true). A new exit callback needs the same
                // pair.
                WebViewPage(
                    checkoutUrl,
                    embeddedChargeEnabled = provider.supportsEmbeddedWebViewCharge(),
                    embeddedOpenCardChargeLayer = { visible, hostRoute, onDismissRequest, onContinueActivate ->
                        provider.EmbeddedWebViewOpenCardChargeLayer(
                            visible,
                            hostRoute,
                            onDismissRequest,
                            onContinueActivate,
                        )
                    },
                    onOpenCardCharge = {
                        navigator.toOpenCardCharge()
                        EventController.showTecTag(isTecTagShow = true)
                    },
                    onMemberDetail = {
                        navigator.toMemberDetail()
                        EventController.showTecTag(isTecTagShow = true)
                    },
                    onClose = {
                        navigator.toHome()
                        EventController.showTecTag(isTecTagShow = true)
                    },
                )
            }
        }
    }
}
