/*
 * Declares one composable slot for each page of the main flow. Pages report their outcomes only by
 * calling the lambdas they are given, and the caller decides where each outcome leads. Two members
 * have default bodies: supportsEmbeddedWebViewCharge returns false and the embedded charge layer
 * draws nothing, so an implementer opts in by overriding both of them. Every other page is
 * abstract and must be implemented. OpenCardOnline, OpenCardWithOCR and OpenCardWithPassport take
 * no callbacks, so they receive no exits from the caller through this interface.
 */
package com.miterix.flow.main

import androidx.compose.runtime.Composable

interface MainPageProvider {
    /**
     * Defaults to false; an override that returns true is expected to pair with a real
     * EmbeddedWebViewOpenCardChargeLayer.
     */
    fun supportsEmbeddedWebViewCharge(): Boolean = false

    /**
     * The default body returns Unit and emits no UI, whatever visible and hostRoute hold.
     */
    @Composable
    fun EmbeddedWebViewOpenCardChargeLayer(
        visible: Boolean,
        hostRoute: String,
        onDismissRequest: () -> Unit,
        onContinueActivate: () -> Unit,
    ) = Unit

    /**
     * Each lambda stands for one entry choice on the page; the page itself performs no navigation.
     */
    @Composable
    fun HomePage(
        onNoCard: () -> Unit,
        onMjIdCard: () -> Unit,
        onMjCard: () -> Unit,
        onFaceCard: () -> Unit,
        onOnlineUi: () -> Unit,
        onOcrUi: () -> Unit,
        onOcrExtractUi: () -> Unit,
        onPassportUi: () -> Unit,
        onMemberQuery: () -> Unit,
    )

    @Composable
    fun SelectCardTypePage(
        onBack: () -> Unit,
        onMemberQuery: () -> Unit,
        onMjIdCard: () -> Unit,
        onMjCard: () -> Unit,
        onFaceCard: () -> Unit,
        onOnlineUi: () -> Unit,
        onOcrUi: () -> Unit,
        onOcrExtractUi: () -> Unit,
        onPassportUi: () -> Unit,
    )

    @Composable
    fun OpenCardWithManualPage(
        onBack: () -> Unit,
        onSuccess: () -> Unit,
        onOpenCardModuleReturnToMainFail: () -> Unit,
    )

    @Composable
    fun OpenCardWithFacePage(
        onBack: () -> Unit,
        onSuccess: () -> Unit,
        onOpenCardModuleReturnToMainFail: () -> Unit,
    )

    @Composable
    fun OpenCardOnline()

    @Composable
    fun OpenCardSelectOnlineType(
        onBack: () -> Unit,
        onOcrUi: () -> Unit,
    )

    @Composable
    fun OpenCardWithOCR()

    @Composable
    fun OpenCardWithPassport()

    /**
     * Unlike its sibling pages, onSuccess here carries a String back to the caller.
     */
    @Composable
    fun OpenCardChargePage(
        onBack: () -> Unit,
        onSuccess: (String) -> Unit,
        onSkip: () -> Unit,
    )

    /**
     * Two separate exits both lead back toward member detail, so the caller can treat a finished
     * form differently from an early return.
     */
    @Composable
    fun CreateMemberInputExtrasPage(
        onBack: () -> Unit,
        onFinishToMemberDetail: () -> Unit,
        onBackToMemberDetail: () -> Unit,
    )

    /**
     * This page, ChargeSelectPackagePage and ConvertToPackagePage share the
     * onCreateOrderFailBackToMemberDetail exit for a failed order.
     */
    @Composable
    fun OpenCardWithTimeSelectPackagePage(
        onSkip: () -> Unit,
        onOpenSuccess: () -> Unit,
        onCreateOrderFailBackToMemberDetail: () -> Unit,
    )

    @Composable
    fun ChargeSelectPackagePage(
        onSkip: () -> Unit,
        onCreateOrderSuccess: () -> Unit,
        onCreateOrderFailBackToMemberDetail: () -> Unit,
    )

    @Composable
    fun ScanQrChargePage(
        onBack: () -> Unit,
        onPaySuccess: () -> Unit,
        onBackToMemberDetail: () -> Unit,
    )

    @Composable
    fun CustomChargePage(
        onBack: () -> Unit,
        onSuccess: () -> Unit,
        onCreateOrderFailBackToMemberDetail: () -> Unit,
    )

    @Composable
    fun ConvertToPackagePage(
        onSkip: () -> Unit,
        onSuccess: () -> Unit,
        onCreateOrderFailBackToMemberDetail: () -> Unit,
    )

    /**
     * A separate onExpiredBackHome exit lets this page leave for home instead of member detail.
     */
    @Composable
    fun ChangeMemberPasswordPage(
        onBack: () -> Unit,
        onSuccessBackToMemberDetail: () -> Unit,
        onExpiredBackHome: () -> Unit,
    )

    /**
     * No onBack is offered; cancel, confirmed success and confirmed failure are the only three
     * exits.
     */
    @Composable
    fun WriteOffCardPage(
        onCancel: () -> Unit,
        onConfirmSuccess: () -> Unit,
        onConfirmFail: () -> Unit,
    )

    /**
     * The single callback makes member detail the only way out of this page.
     */
    @Composable
    fun QueryFeeFlowPage(onBackToMemberDetail: () -> Unit)

    /**
     * onDone is the only exit, so the caller alone decides where the flow goes after a bill
     * succeeds.
     */
    @Composable
    fun BillSuccessPage(onDone: () -> Unit)

    /**
     * onSuccess passes the detected memberId, while onSuccessNoMember carries nothing.
     */
    @Composable
    fun IdCardDetectPage(
        onBack: () -> Unit,
        onSuccess: (memberId: String) -> Unit,
        onSuccessNoMember: () -> Unit,
    )

    /**
     * onSkipBind and onFinishBackToMemberDetail separate skipping the binding from completing it.
     */
    @Composable
    fun MemberOpenCardBindPhonePage(
        onBack: () -> Unit,
        onSkipBind: () -> Unit,
        onFinishBackToMemberDetail: () -> Unit,
    )

    /**
     * onOpenChargeWebView is the only callback that takes a url.
     */
    @Composable
    fun MemberDetailPage(
        onBack: () -> Unit,
        onBindMemberPage: () -> Unit,
        onCreateMemberExtrasPage: () -> Unit,
        onTimeCardOpen: () -> Unit,
        onRechargePackage: () -> Unit,
        onConvertPackage: () -> Unit,
        onChangePassword: () -> Unit,
        onQueryFeePage: () -> Unit,
        onWriteOffCard: () -> Unit,
        onTimeCardUpgrade: () -> Unit,
        onOpenChargeWebView: (url: String) -> Unit,
        onReceiptNavigateToBillSuccess: () -> Unit,
    )
}
