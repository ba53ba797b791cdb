/*
 * Supplies the self-service card app's screens to a shared main navigation flow by implementing
 * MainPageProvider. Some pages are native Compose screens that receive the host's navigation
 * callbacks unchanged. Other pages wrap an existing Fragment through ComposeFragmentPage, each
 * under its own fixed page key. One method draws a modal open-card-and-charge layer over a web
 * page. That layer hosts a fragment and listens for that fragment's result through the activity's
 * FragmentManager, keyed by the host route.
 */
package com.miterix.selfopencard.features.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import com.miterix.flow.main.MainPageProvider
import com.miterix.selfopencard.features.bill.BillFinishFragment
import com.miterix.selfopencard.features.charge.ChargeCustomNumFragment
import com.miterix.selfopencard.features.charge.ChargePageFragment
import com.miterix.selfopencard.features.charge.ChargeSelectFragment
import com.miterix.selfopencard.features.detectidcard.DetectIDCardFragment
import com.miterix.selfopencard.features.main.page.HomeScreen
import com.miterix.selfopencard.features.main.page.MemberDetailScreen
import com.miterix.selfopencard.features.main.page.OpenCardSelectOnlineTypeScreen
import com.miterix.selfopencard.features.main.page.QueryFeeFlowScreen
import com.miterix.selfopencard.features.main.page.SelectCardTypeScreen
import com.miterix.selfopencard.features.member.BindPhoneFragment
import com.miterix.selfopencard.features.newmember.InputPasswordPhoneFragment
import com.miterix.selfopencard.features.ocr_opencard.OcrOpenCardFragment
import com.miterix.selfopencard.features.open_card_manual.NoCardChargePageFragment
import com.miterix.selfopencard.features.open_card_manual.NoCardOpenFragment
import com.miterix.selfopencard.features.open_card_with_face.OpenCardWithFaceFragment
import com.miterix.selfopencard.features.open_card_with_time.OpenCardWithTimeFragment
import com.miterix.selfopencard.features.passport_open.PassportOpenCardFragment
import com.miterix.selfopencard.features.qrcodeopen.QRCodeOpenFragment
import com.miterix.selfopencard.features.transfer_consumption.TransferConsumptionSelectAreaFragment
import com.miterix.selfopencard.features.updatemember.UpdateMemberFragment
import com.miterix.selfopencard.features.writeoffcard.NewWriteOffCardFragment

/**
 * Holds no state: every page is rebuilt from its parameters on each composition, so the class can
 * be shared across routes.
 */
class SelfOpenCardMainPageProvider : MainPageProvider {

    /**
     * Returns a constant true, matching the working EmbeddedWebViewOpenCardChargeLayer
     * implementation further down.
     */
    override fun supportsEmbeddedWebViewCharge(): Boolean = true

    // 主页
    @Composable
    override fun HomePage(
        onSelectCardType: () -> Unit,
        onIdCardDetect: () -> Unit,
        onOpenCardWithManual: () -> Unit,
        onOpenCardWithFace: () -> Unit,
        onOpenCardSelectOnlineType: () -> Unit,
        onOpenCardOnline: () -> Unit,
        onOpenCardWithOcr: () -> Unit,
        onOpenCardWithPassport: () -> Unit,
        onMemberDetail: () -> Unit
    ) {
        // Pure pass-through: the host's callbacks go to HomeScreen by name, so this screen decides
        // which tile fires which callback.
        HomeScreen(
            onSelectCardType = onSelectCardType,
            onIdCardDetect = onIdCardDetect,
            onOpenCardWithManual = onOpenCardWithManual,
            onOpenCardWithFace = onOpenCardWithFace,
            onOpenCardSelectOnlineType = onOpenCardSelectOnlineType,
            onOpenCardOnline = onOpenCardOnline,
            onOpenCardWithOcr = onOpenCardWithOcr,
            onOpenCardWithPassport = onOpenCardWithPassport,
            onMemberDetail = onMemberDetail
        )
    }

    // 选择卡类型
    @Composable
    override fun SelectCardTypePage(
        onBack: () -> Unit,
        onMemberDetail: () -> Unit,
        onIdCardDetect: () -> Unit,
        onOpenCardWithManual: () -> Unit,
        onOpenCardWithFace: () -> Unit,
        onOpenCardSelectOnlineType: () -> Unit,
        onOpenCardOnline: () -> Unit,
        onOpenCardWithOcr: () -> Unit,
        onOpenCardWithPassport: () -> Unit
    ) {
        // The arguments are listed in a different order from the parameters, but they are passed
        // by name, so each callback still reaches the slot of the same name.
        SelectCardTypeScreen(
            onBack = onBack,
            onIdCardDetect = onIdCardDetect,
            onMemberDetail = onMemberDetail,
            onOpenCardWithManual = onOpenCardWithManual,
            onOpenCardWithFace = onOpenCardWithFace,
            onOpenCardSelectOnlineType = onOpenCardSelectOnlineType,
            onOpenCardOnline = onOpenCardOnline,
            onOpenCardWithOcr = onOpenCardWithOcr,
            onOpenCardWithPassport = onOpenCardWithPassport
        )
    }

    // 选择在线开卡类型
    @Composable
    override fun OpenCardSelectOnlineType(
        onBack: () -> Unit,
        onOpenCardOnline: () -> Unit
    ) {
        // Only back and the online open path are offered from this screen.
        OpenCardSelectOnlineTypeScreen(
            onBack = onBack,
            onOpenCardOnline = onOpenCardOnline
        )
    }

    // 二代证识别
    @Composable
    override fun IdCardDetectPage(
        onBack: () -> Unit,
        onSuccessToMemberDetail: (String) -> Unit,
        onFailToHome: () -> Unit
    ) {
        // Fragment-backed pages pass only a key string and a fragment class; the key must stay
        // distinct from the other pages' keys, such as "main_open_card_manual" below.
        ComposeFragmentPage(
            pageKey = "main_id_card_detect",
            fragmentClass = DetectIDCardFragment::class.java
        )
    }

    // 输入信息开卡
    @Composable
    override fun OpenCardWithManualPage(
        onBack: () -> Unit,
        onNextToCharge: () -> Unit,
        onFailToHome: () -> Unit
    ) {
        // Manual-entry opening is shown by NoCardOpenFragment, the same feature package as the
        // charge fragment used in OpenCardChargePage.
        ComposeFragmentPage(
            pageKey = "main_open_card_manual",
            fragmentClass = NoCardOpenFragment::class.java
        )
    }

    // 人证核验开卡
    @Composable
    override fun OpenCardWithFacePage(
        onBack: () -> Unit,
        onNextToCharge: () -> Unit,
        onFailToHome: () -> Unit
    ) {
        // Face-verified opening uses its own fragment and key, separate from the manual path even
        // though the callback shapes match.
        ComposeFragmentPage(
            pageKey = "main_open_card_face",
            fragmentClass = OpenCardWithFaceFragment::class.java
        )
    }

    // 开卡充值
    @Composable
    override fun OpenCardChargePage(
        onBack: () -> Unit,
        onSuccessToMemberDetail: (String) -> Unit,
        onFailToHome: () -> Unit
    ) {
        // As a full page, NoCardChargePageFragment is shown with no embedded arguments; the
        // overlay below reuses the same class with them.
        ComposeFragmentPage(
            pageKey = "main_open_card_charge",
            fragmentClass = NoCardChargePageFragment::class.java
        )
    }

    // 网页之上的开卡充值浮层
    @Composable
    override fun EmbeddedWebViewOpenCardChargeLayer(
        visible: Boolean,
        hostRoute: String,
        onDismissRequest: () -> Unit,
        onContinueActivate: () -> Unit
    ) {
        // The cast requires the composition to be hosted in a FragmentActivity; any other Context
        // type throws ClassCastException here.
        val activity = LocalContext.current as FragmentActivity
        val fragmentManager = activity.supportFragmentManager
        // The key is scoped per route, for example hostRoute "member_detail" gives
        // "embedded_open_card_charge:member_detail". This way two web pages never share a
        // listener, and the string is rebuilt only when hostRoute changes.
        val resultKey = remember(hostRoute) {
            "embedded_open_card_charge:$hostRoute"
        }
        // The effect is registered before the visibility check, so the result listener stays
        // attached while the layer is hidden. It re-registers whenever the manager, activity or
        // key changes.
        DisposableEffect(fragmentManager, activity, resultKey) {
            // The activity is the lifecycle owner, so results are delivered only while it is at
            // least started. A "result_action" of "continue_activate" calls onContinueActivate.
            // Any other value, including a missing key for which getString yields null, falls
            // through to onDismissRequest.
            fragmentManager.setFragmentResultListener(resultKey, activity) { _, bundle ->
                when (bundle.getString("result_action")) {
                    "continue_activate" -> onContinueActivate()
                    else -> onDismissRequest()
                }
            }
            // Clearing on dispose stops this layer's callbacks from firing after it leaves
            // composition or after its key changes.
            onDispose {
                fragmentManager.clearFragmentResultListener(resultKey)
            }
        }
        // Returning here drops the remembered values below from composition. Showing the layer
        // again creates a fresh interaction source and argument bundle.
        if (!visible) return

        // Paired with indication = null on the scrim, so taps on the dimmed area produce no
        // ripple.
        val blockerInteractionSource = remember { MutableInteractionSource() }
        // Gives the fragment the same resultKey the listener above watches, which links the
        // fragment's result to this layer's callbacks. It is rebuilt only when the route or key
        // changes.
        val embeddedArgs = remember(hostRoute, resultKey) {
            NoCardChargePageFragment.buildEmbeddedArgs(
                hostRoute = hostRoute,
                resultKey = resultKey
            )
        }

        // Children stack in order: the scrim is drawn first and the fragment overlay on top. The
        // scrim's empty onClick consumes taps that would otherwise reach the web page underneath.
        Box(modifier = Modifier.fillMaxSize()) {
            // 半透明遮罩，拦截下层点击
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.38f))
                    .clickable(
                        interactionSource = blockerInteractionSource,
                        indication = null,
                        onClick = {}
                    )
            )
            // visible is hard-coded to true because the hidden case has already returned. The
            // pageKeyPrefix uses the same prefix as resultKey, and hostRoute is passed as well.
            ComposeFragmentOverlay(
                visible = true,
                hostRoute = hostRoute,
                fragmentClass = NoCardChargePageFragment::class.java,
                modifier = Modifier.fillMaxSize(),
                pageKeyPrefix = "embedded_open_card_charge",
                embeddedArgs = embeddedArgs
            )
        }
    }

    // 在线扫码开卡
    @Composable
    override fun OpenCardOnline() {
        // Online opening takes no callbacks, so any navigation after scanning is handled through
        // the fragment and not through this provider.
        ComposeFragmentPage(
            pageKey = "main_open_card_online",
            fragmentClass = QRCodeOpenFragment::class.java
        )
    }

    // OCR 识别开卡
    @Composable
    override fun OpenCardWithOCR() {
        // Like OpenCardOnline, this page takes no parameters and shows only its fragment.
        ComposeFragmentPage(
            pageKey = "main_open_card_ocr",
            fragmentClass = OcrOpenCardFragment::class.java
        )
    }

    // 通行证开卡
    @Composable
    override fun OpenCardWithPassport() {
        // The passport opening path follows the same parameterless fragment pattern.
        ComposeFragmentPage(
            pageKey = "main_open_card_passport",
            fragmentClass = PassportOpenCardFragment::class.java
        )
    }

    // 会员详情
    @Composable
    override fun MemberDetailPage(
        onBackToHome: () -> Unit,
        onBindPhone: () -> Unit,
        onCreateMemberInputExtras: () -> Unit,
        onOpenCardWithTimeSelectPackage: () -> Unit,
        onChargeSelectPackage: () -> Unit,
        onConvertToPackage: () -> Unit,
        onChangeMemberPassword: () -> Unit,
        onQueryFeeFlow: () -> Unit,
        onWriteOffCard: () -> Unit,
        onOpenCardCharge: () -> Unit,
        onOpenWebview: (String) -> Unit,
        onBillFinish: () -> Unit
    ) {
        // Another pass-through; onOpenWebview is the only callback here that carries a value (a
        // String), and it is forwarded as is.
        MemberDetailScreen(
            onBackToHome = onBackToHome,
            onBindPhone = onBindPhone,
            onCreateMemberInputExtras = onCreateMemberInputExtras,
            onOpenCardWithTimeSelectPackage = onOpenCardWithTimeSelectPackage,
            onChargeSelectPackage = onChargeSelectPackage,
            onConvertToPackage = onConvertToPackage,
            onChangeMemberPassword = onChangeMemberPassword,
            onQueryFeeFlow = onQueryFeeFlow,
            onWriteOffCard = onWriteOffCard,
            onOpenCardCharge = onOpenCardCharge,
            onOpenWebview = onOpenWebview,
            onBillFinish = onBillFinish
        )
    }

    // 绑定手机号
    @Composable
    override fun MemberOpenCardBindPhonePage(
        onBackToMemberDetail: () -> Unit,
        onFinishToMemberDetail: () -> Unit,
        onFailToMemberDetail: () -> Unit
    ) {
        // Phone binding from member detail shows BindPhoneFragment under its own key.
        ComposeFragmentPage(
            pageKey = "main_member_bind_phone",
            fragmentClass = BindPhoneFragment::class.java
        )
    }

    // 密码流程
    @Composable
    override fun CreateMemberInputExtrasPage(
        onBackToMemberDetail: () -> Unit,
        onFinishToMemberDetail: () -> Unit,
        onFailToMemberDetail: () -> Unit
    ) {
        // Extra member input (password and phone) is handled by InputPasswordPhoneFragment.
        ComposeFragmentPage(
            pageKey = "main_create_member_input_extras",
            fragmentClass = InputPasswordPhoneFragment::class.java
        )
    }

    // 计时开卡选择套餐
    @Composable
    override fun OpenCardWithTimeSelectPackagePage(
        onBackToMemberDetail: () -> Unit,
        onNextToScanQrCharge: () -> Unit,
        onFailToMemberDetail: () -> Unit
    ) {
        // Package selection for timed opening uses OpenCardWithTimeFragment, which is distinct
        // from the recharge selection below.
        ComposeFragmentPage(
            pageKey = "main_open_card_select_package",
            fragmentClass = OpenCardWithTimeFragment::class.java
        )
    }

    // 充值选择套餐
    @Composable
    override fun ChargeSelectPackagePage(
        onBackToMemberDetail: () -> Unit,
        onNextToScanQrCharge: () -> Unit,
        onFailToMemberDetail: () -> Unit
    ) {
        // Recharge package selection; its callbacks have the same shape as the timed-opening page
        // but lead to a different fragment.
        ComposeFragmentPage(
            pageKey = "main_charge_select_package",
            fragmentClass = ChargeSelectFragment::class.java
        )
    }

    // 二维码扫码充值
    @Composable
    override fun ScanQrChargePage(
        onBackToMemberDetail: () -> Unit,
        onSuccessToBillSuccess: () -> Unit,
        onFailToMemberDetail: () -> Unit
    ) {
        // QR payment for a charge is shown by ChargePageFragment.
        ComposeFragmentPage(
            pageKey = "main_scan_qr_charge",
            fragmentClass = ChargePageFragment::class.java
        )
    }

    // 自定义充值
    @Composable
    override fun CustomChargePage(
        onBackToChargePackage: () -> Unit,
        onSuccessToMemberDetail: () -> Unit,
        onFailToMemberDetail: () -> Unit
    ) {
        // Keys are compared as exact strings, so this key's upper-case part must match wherever
        // the same page key is used.
        ComposeFragmentPage(
            pageKey = "main_CUSTOM_CHARGE",
            fragmentClass = ChargeCustomNumFragment::class.java
        )
    }

    // 转包
    @Composable
    override fun ConvertToPackagePage(
        onBackToMemberDetail: () -> Unit,
        onFinishToMemberDetail: () -> Unit,
        onFailToMemberDetail: () -> Unit
    ) {
        // Package conversion opens the area-selection fragment of the transfer-consumption
        // feature.
        ComposeFragmentPage(
            pageKey = "main_convert_to_package",
            fragmentClass = TransferConsumptionSelectAreaFragment::class.java
        )
    }

    // 修改密码
    @Composable
    override fun ChangeMemberPasswordPage(
        onBackToMemberDetail: () -> Unit,
        onFinishToMemberDetail: () -> Unit,
        onFailToMemberDetail: () -> Unit
    ) {
        // Password change reuses UpdateMemberFragment under its own key.
        ComposeFragmentPage(
            pageKey = "main_change_member_password",
            fragmentClass = UpdateMemberFragment::class.java
        )
    }

    // 查询费用流水
    @Composable
    override fun QueryFeeFlowPage(
        onBackToMemberDetail: () -> Unit
    ) {
        // One of the few member pages drawn natively; it needs only a way back to member detail.
        QueryFeeFlowScreen(
            onBackToMemberDetail = onBackToMemberDetail
        )
    }

    // 注销会员
    @Composable
    override fun WriteOffCardPage(
        onBackToMemberDetail: () -> Unit,
        onFinishToMemberDetail: () -> Unit,
        onFailToMemberDetail: () -> Unit
    ) {
        // Write-off uses NewWriteOffCardFragment and not an older write-off screen class.
        ComposeFragmentPage(
            pageKey = "main_write_off_card",
            fragmentClass = NewWriteOffCardFragment::class.java
        )
    }

    // 账单完成
    @Composable
    override fun BillSuccessPage(
        onBackToHome: () -> Unit
    ) {
        // The final page after a bill is paid; it shows BillFinishFragment under its own key.
        ComposeFragmentPage(
            pageKey = "main_bill_success",
            fragmentClass = BillFinishFragment::class.java
        )
    }
}
