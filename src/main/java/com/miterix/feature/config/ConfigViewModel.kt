/*
 * Keeps the configuration screen's form in ConfigUiState and turns edits, saves and a login check
 * into state changes, toasts and ConfigUiEvents. The alreadyCheckAuditVendor flag is shared by the
 * vendor, server and login paths: it is true when the chosen vendor is exempt or when loginOnce
 * passes, and each server edit recomputes it from exemption alone. saveConfig validates, sends the
 * form to configService off the main thread, and only on success copies the values into Config,
 * refreshes HTTP headers and host, then emits SaveConfigRsp.
 */
package com.miterix.feature.config

import androidx.lifecycle.viewModelScope
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.model.req.SaveConfigReq
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.startup.AppBaseCore
import com.miterix.ui_base.R
import com.miterix.ui_base.realname.RealNameBaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * <b> 配置界面的ViewModel </b>
 * @className : ConfigViewModel
 */
class ConfigViewModel @Inject constructor(
    configService: ConfigService,
    operationService: OperationService,
    cwdrRecordService: CwdrRecordService,
    sessionStore: RealNameSessionStore
):RealNameBaseViewModel<ConfigUiState,ConfigUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    ConfigUiState(),
    sessionStore
) {

    /**
     * Vendors in this list count as already checked, so picking one sets alreadyCheckAuditVendor
     * to true without calling loginOnce.
     */
    private val auditVendorNoNeedCheckInterface=listOf("网盾","5866")

    fun onAuditVendorChange(value: String){
        setState {
            copy(auditVendor = value, alreadyCheckAuditVendor = auditVendorNoNeedCheckInterface.contains(value))
        }
    }

    fun onBarCodeChange(value:String){
        setState {
            copy(barCode = value)
        }
    }

    fun onServerChange(value:String){
        setState {
            // Editing the server clears an earlier successful check unless the current vendor is
            // exempt, so a new address must be checked again.
            copy(server = value, alreadyCheckAuditVendor = auditVendorNoNeedCheckInterface.contains(auditVendor))
        }
    }

    fun onQuitPasswdChange(value:String){
        setState {
            copy(quitPasswd = value)
        }
    }

    fun selectVendor(auditVendor: AuditRealNameVendor){
        configService.selectVendor(auditVendor)
    }

    // 保存配置
    fun saveConfig(){
        val state=state.value
        // The exit password must be exactly 6 characters; otherwise a toast is shown and nothing
        // is sent.
        if(state.quitPasswd.length!= 6){
            toast(R.string.quit_password_error)
            return
        }
        viewModelScope.launch(Dispatchers.IO){
            val saveConfigReq=SaveConfigReq(
                barCode = state.barCode,
                barIp = state.server.replace(" ", "").trim(),
                machinePsd = state.quitPasswd,
                pubwinProduct = state.auditVendor
            )
            val msg=configService.saveConfig(saveConfigReq)
            // A null or empty message from saveConfig means success; any text is a failure reason
            // shown to the user.
            if(!msg.isNullOrEmpty()){
                sendEvent(ConfigUiEvent.SaveConfigRsp(false,msg))
            }else{
                // 保存成功后，更新Config
                Config.tollSystem=saveConfigReq.pubwinProduct
                // Config is written before the header refresh and host update below are called.
                Config.registerNum=saveConfigReq.barCode
                Config.quitPasswd=saveConfigReq.machinePsd
                Config.tollSystemServer=saveConfigReq.barIp
                Config.setConfig=true
                Config.inConfig=false
                Config.input=false
                Config.openEnter=false
                // 更新 header 和 params
                AppBaseCore.updateDefaultHttpHeaderAndParams()
                // 更新host
                updateHost()
                sendEvent(ConfigUiEvent.SaveConfigRsp(true,getString(R.string.save_config_success)))
            }
        }
    }

    // 更新host
    fun updateHost(){
        configService.updateHost()
    }

    fun quitApp(){
        trySendEvent(ConfigUiEvent.QuitApp)
    }

    suspend fun loginOnce(){
        val state=state.value
        // Config.tollSystemServer is overwritten before the empty check, so a blank entry still
        // leaves it empty in Config.
        Config.tollSystemServer=state.server.replace(" ", "").trim()
        // 判断实名服务IP是否为空
        if(
            Config.tollSystemServer.isNullOrEmpty()
        ) {
            toast("请先填写实名服务IP")
            return
        }
        // 更新header 和 params
        AppBaseCore.updateDefaultHttpHeaderAndParams()
        // 更新host
        updateHost()
        val checkDesc=configService.checkAndLogin()
        setState {
            // An empty result from checkAndLogin means the check passed, and only then does the
            // flag become true.
            copy(alreadyCheckAuditVendor = checkDesc.isNullOrEmpty())
        }
        if(!checkDesc.isNullOrEmpty()){
            toast(checkDesc)
        }else{
            toast("实名接口正常")
        }
    }

}
