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
}
