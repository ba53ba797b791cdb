/*
 * Handles a finished no-certificate payment step. For both SUCCESS and FAILED states it sends an
 * upload of the result, including identity fields, live photo, outcome text and timestamp, to the
 * repository through ThreadUtils.runOnIO. On SUCCESS with the user already gone, it confirms
 * activation itself using the stored request. The caller's onUpdate always receives the session
 * last.
 */
package com.miterix.service.impl

import com.valvora.alogx.ALog
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.domain.audit.realname.nocert.NoCertFlowState
import com.miterix.domain.audit.realname.nocert.NoCertSession
import com.miterix.domain.common.error.toDisplayMessage
import com.miterix.domain.cwdr.model.req.CwdrNoCardResultReq

internal suspend fun QueryServiceImpl.handleNoCertPayStatus(
    sess: NoCertSession,
    onUpdate: suspend (NoCertSession)->Unit
) {
    ALog.i("付款结果:${sess.state.name}")
    if(sess.state==NoCertFlowState.SUCCESS || sess.state==NoCertFlowState.FAILED){
        ThreadUtils.runOnIO {  //无证核验成功或失败都要将信息传递给服务器
            val req= CwdrNoCardResultReq().apply {
                idd=sess.idCard
                name=sess.name

                // A missing live photo is sent as an empty string.
                livePhoto=sessionStore.current.livePhotoBase64 ?: ""

                isSuccess=if(sess.state==NoCertFlowState.SUCCESS){
                    "无证核验成功"
                }else{
                    "无证核验失败"
                }
                msg=if(sess.state==NoCertFlowState.SUCCESS){
                    "无证支付成功"
                }else{
                    // On failure, the message comes from the session's last error.
                    sess.lastError.toDisplayMessage()
                }
                time= TimeUtils.nowString("yyyy-MM-dd HH:mm:ss")
            }
            cwdrRepository.uploadNoCardResult(req)
        }
    }
    if(sess.state == NoCertFlowState.SUCCESS){  //无证支付成功
        if(sess.isLeave){
            ALog.i("无证付款成功但是用户已经离开，所以自动确认激活")
            // If no confirmActivateReq is stored, activation is skipped silently.
            sess.confirmActivateReq?.let {
                val resp=auditRealNameSelector.confirmActivate(it)
                ALog.i("确认激活结果===>${resp}")
            }
        }
    }
    // Runs for every state, including those that trigger no upload.
    onUpdate(sess)
}
