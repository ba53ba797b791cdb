package com.miterix.flow.main

import androidx.compose.runtime.Composable

/**
 * Supplies each screen's composable. Navigation is handed in as callbacks, so pages never touch
 * the NavHostController themselves.
 */
interface MainPageProvider {
    /**
     * Defaults to false. The matching EmbeddedWebViewOpenCardChargeLayer default below also
     * renders nothing.
     */
    fun supportsEmbeddedWebViewCharge(): Boolean = false

    /**
     * The default emits no UI and ignores visible, hostRoute and both callbacks.
     */
    @Composable
    fun EmbeddedWebViewOpenCardChargeLayer(
        visible: Boolean,
        hostRoute: String,
        onDismissRequest: () -> Unit,
        onContinueActivate: () -> Unit,
    ) = Unit

    /**
     * HomePage and the pages after it have no default, so every implementation must provide them.
     */
    @Composable
    fun HomePage(
        onOpenCard: () -> Unit,
        onMemberDetail: () -> Unit,
        onCharge: () -> Unit,
        onQueryFee: () -> Unit,
        onWriteOffCard: () -> Unit,
        onScanQrCharge: () -> Unit,
        onConvertToPackage: () -> Unit,
        onChangePassword: () -> Unit,
        onBillSuccess: () -> Unit,
    )

    @Composable
    fun SelectCardTypePage(
        onBack: () -> Unit,
        onIdCardDetect: () -> Unit,
        onOpenCardWithManual: () -> Unit,
        onOpenCardWithFace: () -> Unit,
        onOpenCardOnline: () -> Unit,
        onOpenCardSelectOnlineType: () -> Unit,
        onOpenCardWithOcr: () -> Unit,
        onOpenCardWithPassport: () -> Unit,
        onOpenCardWithTimeSelectPackage: () -> Unit,
    )

    @Composable
    fun OpenCardWithManualPage(
        onBack: () -> Unit,
        onConfirm: () -> Unit,
        onSuccess: () -> Unit,
    )

    @Composable
    fun OpenCardWithFacePage(
        onBack: () -> Unit,
        onConfirm: () -> Unit,
        onSuccess: () -> Unit,
    )

    /**
     * Takes no callbacks, so this page gets no back or completion handler from the host.
     */
    @Composable
    fun OpenCardOnline()

    @Composable
    fun OpenCardSelectOnlineType(
        onBack: () -> Unit,
        onSelect: () -> Unit,
    )

    /**
     * Takes no callbacks, so back and completion cannot be routed through the host.
     */
    @Composable
    fun OpenCardWithOCR()

    @Composable
    fun OpenCardWithPassport()

    /**
     * onSuccess is the only success callback here that carries a String.
     */
    @Composable
    fun OpenCardChargePage(
        onBack: () -> Unit,
        onSuccess: (String) -> Unit,
        onNext: () -> Unit,
    )

    @Composable
    fun CreateMemberInputExtrasPage(
        onBack: () -> Unit,
        onNext: () -> Unit,
        onSkip: () -> Unit,
    )

    @Composable
    fun OpenCardWithTimeSelectPackagePage(
        onBack: () -> Unit,
        onSelectPackage: () -> Unit,
        onNext: () -> Unit,
    )

    @Composable
    fun ChargeSelectPackagePage(
        onBack: () -> Unit,
        onSelectPackage: () -> Unit,
        onNext: () -> Unit,
    )

    @Composable
    fun ScanQrChargePage(
        onBack: () -> Unit,
        onConfirm: () -> Unit,
        onSuccess: () -> Unit,
    )

    @Composable
    fun CustomChargePage(
        onBack: () -> Unit,
        onConfirm: () -> Unit,
        onSuccess: () -> Unit,
    )

    @Composable
    fun ConvertToPackagePage(
        onBack: () -> Unit,
        onConfirm: () -> Unit,
        onComplete: () -> Unit,
    )

    @Composable
    fun ChangeMemberPasswordPage(
        onBack: () -> Unit,
        onConfirm: () -> Unit,
        onComplete: () -> Unit,
    )

    @Composable
    fun WriteOffCardPage(
        onBack: () -> Unit,
        onConfirm: () -> Unit,
        onSuccess: () -> Unit,
    )

    @Composable
    fun QueryFeeFlowPage(onBack: () -> Unit)

    @Composable
    fun BillSuccessPage(onBack: () -> Unit)

    /**
     * onDetected passes the detected idCardId, while onRetry carries nothing.
     */
    @Composable
    fun IdCardDetectPage(
        onBack: () -> Unit,
        onDetected: (idCardId: String) -> Unit,
        onRetry: () -> Unit,
    )

    @Composable
    fun MemberOpenCardBindPhonePage(
        onBack: () -> Unit,
        onNext: () -> Unit,
        onSuccess: () -> Unit,
    )

    /**
     * Has both onBack and onExit, and onOpenWebView is the only callback that takes a url.
     */
    @Composable
    fun MemberDetailPage(
        onBack: () -> Unit,
        onCharge: () -> Unit,
        onChangePassword: () -> Unit,
        onConvertToPackage: () -> Unit,
        onWriteOffCard: () -> Unit,
        onQueryFee: () -> Unit,
        onScanQrCharge: () -> Unit,
        onCustomCharge: () -> Unit,
        onBindPhone: () -> Unit,
        onChargeSelectPackage: () -> Unit,
        onOpenWebView: (url: String) -> Unit,
        onExit: () -> Unit,
    )
}
