/*
 * Loads member, activation and online records after a delay, merges them into one UserModel, runs
 * gating checks, then publishes state and may speak a prompt. Online data is applied after
 * activation data, so its balance wins. The three checks run in fixed order only while open-card
 * info has not been posted to the bar, and any non-Continue result ends the flow. State is written
 * only when isLatestUserDataRequest accepts requestVersion. Any exception dismisses loading and
 * emits CommonError.
 */
package com.miterix.mvi.member

import com.valvora.alogx.ALog
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.UserModel
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.UserIntent
import com.miterix.ui_base.utils.voice.VoiceUtil
import kotlinx.coroutines.delay

internal suspend fun MemberViewModel.getUserDataFlow(
    delayTime: Long,
    requestVersion: Long,
    contentBroadCast: Boolean
) {
    try {
        delay(delayTime)
        val info = queryService.queryMemberInfo()
        currentVendor
        val listActivate = queryService.queryActivateInfo()
        val listOnLine = queryService.queryOnlineInfo()
        // Set only after all three queries return; a failing query leaves the flag untouched and
        // jumps to the catch.
        initialMemberInfoReady = true
        // A null member info still yields a default UserModel, so later steps never see null.
        var userModel = info?.let { MemberInfoMapper.toUserModel(it) } ?: UserModel()
        ALog.i("卡状态:" + userModel.card_status)
        if (!listActivate.isNullOrEmpty()) {
            // Only the first activation record is used.
            val model = listActivate[0]
            userModel.activationTime =
                TimeUtils.dateFormatToDateFormat("yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm", model.activeTime)
            if (!userModel.isMember) {
                // Members keep the balance from member info; others show the deposit, e.g. deposit
                // 12.5 gives "12.50元".
                userModel.balance = java.lang.String.format("%.2f元", model.deposit)
            }
        }
        if (!listOnLine.isNullOrEmpty()) {
            // An online record updates the model above, keeping member info and activation time.
            val model = listOnLine[0]
            userModel.onlineTime =
                TimeUtils.dateFormatToDateFormat("yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm", model.upTime)
            // Overwrites the balance for members too, e.g. remainFee 3.456 gives "3.46元".
            userModel.balance = java.lang.String.format("%.2f元", model.remainFee)
            userModel.memberLevel = model.userLevel
            userModel.billMoney = model.consumeFee.toString()
            // upTimestamp is treated as seconds: 750 seconds since going online gives 750 / 60 =
            // 12 by integer division, so "12分钟".
            userModel.timeOn = ((System.currentTimeMillis() / 1000 - model.upTimestamp) / 60).toString() + "分钟"
        }

        // 天柏：按绑定手机号配置查询会员是否需要绑定手机
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            // A missing config or any value other than "0" skips the bind-phone query.
            val isBoundPhone = MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone
            if ("0" == isBoundPhone) {
                queryService.queryMemberNeedBindPhone()
            }
        }
        // 开卡信息已提交吧台时跳过后续检查
        if (!userInfo().hasPostOpenCardInfoToBar) {
            // Continue moves to the next check; FinishAndDismissLoading hides loading and stops;
            // FinishKeepLoading stops with loading still shown, leaving state and voice untouched.
            when (checkActiveIfNeeded()) {
                MemberViewModel.UserDataFlowResult.Continue -> Unit
                MemberViewModel.UserDataFlowResult.FinishAndDismissLoading -> {
                    dismissLoadingIfLatest(requestVersion)
                    return
                }
                MemberViewModel.UserDataFlowResult.FinishKeepLoading -> return
            }
            when (checkCreateMember()) {
                MemberViewModel.UserDataFlowResult.Continue -> Unit
                MemberViewModel.UserDataFlowResult.FinishAndDismissLoading -> {
                    dismissLoadingIfLatest(requestVersion)
                    return
                }
                MemberViewModel.UserDataFlowResult.FinishKeepLoading -> return
            }
            when (checkOpenCardWithTime()) {
                MemberViewModel.UserDataFlowResult.Continue -> Unit
                MemberViewModel.UserDataFlowResult.FinishAndDismissLoading -> {
                    dismissLoadingIfLatest(requestVersion)
                    return
                }
                MemberViewModel.UserDataFlowResult.FinishKeepLoading -> return
            }
        }
        // A stale request skips the state write but still goes on to the voice prompt and loading
        // dismissal below.
        if (isLatestUserDataRequest(requestVersion)) {
            setState {
                copy(
                    userModel = userModel,
                    userInfo = this@getUserDataFlow.userInfo(),
                    isHuoYanBillingLoggedIn = configService.isBillingLoggedIn()
                )
            }
        }
        if (contentBroadCast) {
            var showContent = "当前余额" + userModel.balance
            val needNotitySpeech = arrayOf(
                OpenCardCertMode.FACE,
                OpenCardCertMode.NO_CERT
            ).any { certMode ->
                certMode == userInfo().openCardCertMode
            }
            if (needNotitySpeech
                && userInfo().userIntent.isNotEmpty()
                && userInfo().userIntent.peek() == UserIntent.OPEN_CARD
            ) {//刷脸开卡
                // Any value other than "-1" announces waiting for bar confirmation; "-1" announces
                // the card is already open.
                if ("-1" != machineModel.storeConfList!![0].isTollShowConfirm) {
                    showContent += ",刷脸开卡信息提交成功等待吧台确认"
                } else {
                    showContent += ",刷脸开卡已经成功"
                }
            } else {
                // Activatable users get the open-card choice, paired with recharge for members or
                // new membership otherwise.
                if (userModel.canActive()) {
                    if (userModel.isMember) {
                        //可激活会员卡
                        showContent += ",请选择开卡或充值"
                    } else {
                        //可激活会员卡
                        showContent += ",请选择开卡或新办会员"
                    }
                } else {
                    //不可激活会员卡
                    showContent += ",请选择充值或结账"
                }
            }
            // Vendors in thirdAuditVendor get no speech, though the text is still built.
            if (!thirdAuditVendor.contains(currentVendor)) {
                VoiceUtil.getInstance().speech(showContent, "6")
            }
        }
        dismissLoadingIfLatest(requestVersion)

        // firstOrNull lets a null or empty store list skip the reset.
        val isDefaultCange = MainDataModel.mainData.storeConfList?.firstOrNull()?.isTollShowConfirm
        if (isDefaultCange == "-1") {
            trySendEvent(MemberUiEvent.ResetHasPostOpenCardInfoToBar)
        }
    } catch (error: Exception) {
        ALog.e("getUserData exception,错误信息=======>${error}")
        dismissLoadingIfLatest(requestVersion)
        // A null exception message falls back to a generic load-failure text.
        trySendEvent(MemberUiEvent.CommonError(error.message ?: "获取用户数据失败"))
    }
}
