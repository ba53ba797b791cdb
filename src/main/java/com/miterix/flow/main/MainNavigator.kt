package com.miterix.flow.main

/**
 * Navigation actions for the main flow. In MainNavigatorImpl, toHome, failBeforeMemberDetail and
 * exitMemberDetailToHome behave the same.
 */
interface MainNavigator {
    fun popBack()
    fun toHome()
    fun toSelectCardType()
    fun toIdCardDetect()
    fun toOpenCardWithManual()
    fun toOpenCardWithFace()
    fun toOpenCardOnline()
    fun toOpenCardSelectOnlineType()
    fun toOpenCardWithOcr()
    fun toOpenCardWithPassport()
    fun toOpenCardCharge()
    fun toMemberOpenCardBindPhone()
    fun toMemberDetail()
    fun failBeforeMemberDetail()
    fun backToMemberDetail()
    fun exitMemberDetailToHome()
    fun toCreateMemberInputExtras()
    fun toOpenCardWithTimeSelectPackage()
    fun toChargeSelectPackage()
    fun toWebView(url: String)
    fun toScanQrCharge()
    fun toCustomCharge()
    fun toConvertToPackage()
    fun toChangeMemberPassword()
    fun toQueryFeeFlow()
    fun toWriteOffCard()
    fun toBillSuccess()

    /**
     * Shared across the main flow. MainNavHost clears each one on entering the page it belongs to.
     */
    companion object {
        // Called with the phone number when the bind-phone page finishes.
        var phoneInputResolve: ((String) -> Unit)? = null
        // Called when the member extras page finishes.
        var memberExtrasResolve: (() -> Unit)? = null
        // Route to return to when leaving member detail after the web view.
        var memberDetailReturnRoute: String? = null
    }
}
