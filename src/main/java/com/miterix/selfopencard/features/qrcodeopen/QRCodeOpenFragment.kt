/*
 * Turns a scanned online ID QR code into a verified session and then routes the user onward. Scan
 * results arrive through handleEvent, which reshapes the code according to qrType. It then either
 * calls checkQRCode directly or first runs face capture through startFace. On success, checkQRCode
 * checks the age rule, stores the ID data in QrCertViewModel and calls detectedSuccess, which
 * navigates by the pending user intent. onResume and onPause post EventBus messages that resume
 * and pause scanner delivery. isGetData keeps a second scan from starting while one is being
 * handled.
 */
package com.miterix.selfopencard.features.qrcodeopen

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.qr.QrActivateReq
import com.miterix.domain.audit.realname.utils.isAdult
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.PushModel
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.domain.xiongsy.XiongShiYeApiUrils
import com.miterix.feature.qrcert.QrCertViewModel
import com.miterix.feature.realname.session.UserIntent
import com.miterix.flow.main.MainRoutes
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentQrcodeOpenBinding
import com.miterix.selfopencard.features.open_card_manual.ClearDialog
import com.miterix.selfopencard.features.open_card_manual.NoCardNoSuccessDialog
import com.miterix.selfopencard.utils.scan.ScanUtils
import com.miterix.shared.utils.ImageUtils
import com.miterix.ui_base.utils.encrypt.xButlerEncrypt
import com.miterix.ui_base.utils.encrypt.xiongSYEncrypt
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.voice.VoiceUtil
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Hilt injects this fragment, which gives the viewModels() delegate its QrCertViewModel; that
 * model holds the user info read and updated throughout the flow.
 */
@AndroidEntryPoint
class QRCodeOpenFragment : HiltBaseFragment() {

    // 声明ViewModel
    private val viewModel: QrCertViewModel by viewModels()

    /**
     * Bound in initView, so it must not be touched before the view exists.
     */
    private lateinit var binding: FragmentQrcodeOpenBinding
    /**
     * Holds the raw scan at first, then the reshaped value that checkQRCode sends as qrContent.
     */
    private var qrcode = ""
    /**
     * Read from onlineCertInfo.qrType in initView; it stays -1 when that info is missing, and then
     * handleEvent leaves the scanned text unchanged.
     */
    private var qrType = -1

    /**
     * noSuccessMsg is static, so it outlives this fragment instance; any non-empty value is shown
     * as a dialog on the next onResume.
     */
    companion object {
        /**
         * Cleared in initView and in detectedSuccess, so an old message does not reappear after a
         * fresh start or a successful check.
         */
        var noSuccessMsg = ""
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_qrcode_open
    }

    /**
     * Sets up the binding and qrType, clears any leftover failure message, then plays the
     * place-card voice prompt.
     */
    override fun initView(view: View) {
        binding = FragmentQrcodeOpenBinding.bind(view)
        qrType = viewModel.userInfo().onlineCertInfo?.qrType ?: -1
        noSuccessMsg = ""
        // Stops speech that is still playing before the new prompt, so two prompts never overlap.
        if (VoiceUtil.getInstance().isSpeeching) {
            VoiceUtil.getInstance().stopSpeech()
        }
        VoiceUtil.getInstance().speech("请放置网证", "5")
        binding.cancel.setOnClickListener(this)
    }

    /**
     * Set once a scan is accepted; it is reset on every failure path and in onResume, so later
     * scans are ignored until the current one has finished.
     */
    private var isGetData = false
    /**
     * Reacts only to "scan_input" pushes, and only while no scan is being handled; other push
     * types go to the base class alone.
     */
    override fun handleEvent(data: PushModel<*>) {
        super.handleEvent(data)
        if (data.type == "scan_input" && !isGetData) {
            LogUtils.d("收到二维码扫码结果", data.data.toString() + "扫码类型:" + qrType)
            // Set before validation, so a second scan that lands meanwhile is dropped; the
            // early-return paths set it back to false.
            isGetData = true
            qrcode = data.data.toString()
            // Anything shorter than 5 characters is rejected with a dialog before any reshaping or
            // network call.
            if (qrcode.length < 5) {
                isGetData = false
                val noCardOpenNoSuccessDialog = QRCodeNoSuccessDialog()
                noCardOpenNoSuccessDialog.show(
                    childFragmentManager, "nocardnosuccess", {
                        noCardOpenNoSuccessDialog.dismiss()
                    }, "二维码长度过短，请确认二维码"
                )
                return
            }
            ALog.i("网证类型:$qrType,$qrcode")
            // Only types 1 and 3 change the text; every other type is sent exactly as scanned.
            when(qrType) {
                1->{
                    // For type 1 with the TIAN_BO vendor, a code starting with "FL01" is split on
                    // ";" and its second field is kept, e.g. "FL01;abc;x" becomes "abc"; any other
                    // vendor or prefix keeps the code as it is.
                    qrcode = if(viewModel.currentVendor==AuditRealNameVendor.TIAN_BO){
                        if(qrcode.startsWith("FL01")) {
                            ALog.i("检测到金陵网证进行处理")
                            val parts = qrcode.split(";")
                            // With no ";" after the prefix there is no second field, so a format
                            // error is shown and processing stops.
                            if (parts.size < 2) {
                                showQrFormatError()
                                return
                            }
                            parts[1]
                        }else{
                            qrcode
                        }
                    }else{
                        qrcode
                    }
                }
                // For type 3 the code is split on ":" and fields 2 and 3 are joined with "|=|",
                // e.g. "a:b:c:d" becomes "c|=|d"; fewer than four fields is a format error.
                3->{
                    //二维码转义
                    val parts = qrcode.split(":")
                    if (parts.size < 4) {
                        showQrFormatError()
                        return
                    }
                    qrcode = parts[2] + "|=|" + parts[3]
                }
            }
            // The loading overlay stays up until checkQRCode or detectedSuccess hides it.
            showLoading("正在处理数据")
            LogUtils.d("传输数据", qrcode)
            //判断开启人脸识别
            if (TollSystemDevModel.getDevSync().QRNeedPhoto == 0) {
                checkQRCode()
            } else startFace()
        }
    }

    /**
     * Releases the scan guard and shows the format-error dialog; the callers return right after
     * calling it.
     */
    private fun showQrFormatError() {
        isGetData = false
        val noCardOpenNoSuccessDialog = QRCodeNoSuccessDialog()
        noCardOpenNoSuccessDialog.show(
            childFragmentManager, "nocardnosuccess", {
                noCardOpenNoSuccessDialog.dismiss()
            }, "二维码格式错误，请确认二维码"
        )
    }

    /**
     * On success the face image is stored as the live photo after a 500 ms delay on the main
     * thread, and only then is checkQRCode run, so the request carries the new photo; on failure
     * only an error dialog is shown.
     */
    private fun startFace() {
        AlipayFaceUtils.startAlipayFace(
            onSuccessCodes = { _, faceBase64 -> //人脸识别成功
                lifecycleScope.launch(Dispatchers.Main) {
                    //延时后再提交
                    delay(500)
                    // 更新用户信息中的头像
                    viewModel.updateLivePhoto(faceBase64)
                    checkQRCode()  //验证二维码,保存用户信息，去到默认界面
                }
            }, onFailed = { msg ->
                //人脸失败后显示错误弹框
                showCommonErrorDialog(msg)
            })
    }

    /**
     * Sends the QR content, type and current live photo for activation, then handles the result on
     * the main thread through LiveData tied to the view lifecycle.
     */
    private fun checkQRCode() {
        val qrData = QrActivateReq(
            qrType = qrType,
            qrContent = qrcode,
            livePhotoBase64 = viewModel.userInfo().livePhotoBase64,
        )
        viewModel.qrActiveRequest(qrData).observe(viewLifecycleOwner) {
            LogUtils.d("扫码激活", it.toString())
            // Code "0" is success; any other code resets the scan guard and shows the returned
            // message.
            if ("0" == it.code) {
                LogUtils.d("扫码激活", "开始匹配")
                // When the server returns no live photo, the avatar file on local storage is
                // encoded and used in its place.
                if (it.livePhoto.isNullOrEmpty()) {
                    it.livePhoto = ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
                }
                //判断在开启未成年才能上网的情况下，扫码能否通过
                val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
                // Characters 6 to 13 of idno are parsed as yyyyMMdd, e.g. a number whose digits at
                // those places read 20100315 gives 15 March 2010, and that date is passed to
                // isAdult.
                val date: Date = simpleDateFormat.parse(it.idno?.substring(6, 14))
                val canJuveniles =
                    MainDataModel.mainData.machineConfModel?.accountSafeSet?.canJuveniles
                LogUtils.i("扫码开卡", "是否开启未成年人上网:$canJuveniles")
                LogUtils.i("扫码开卡", "是否成年:" + date.isAdult())
                // A minor is rejected only when canJuveniles is "-1"; with any other value, or no
                // value, the age check is skipped.
                if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.canJuveniles) {
                    if (!date.isAdult()) {
                        showCommonErrorDialog("当前身份证用户未成年,请校对时间和身份证") {
                            toMain()
                            hideLoading()
                        }
                        return@observe
                    }
                }
                // Stores the plaintext ID number, name and live photo and sets the cert type to ID
                // card; the detectedSuccess branches later read these through userInfo().
                viewModel.setIdCardInfo(
                    idCardPlain = it.idno ?: "",
                    namePlain = it.name ?: "",
                    idPhotoBase64 = null,
                    livePhotoBase64 = it.livePhoto.toString()
                )
                viewModel.updateCertType(IdType.ID_CARD.code)
                // Both branches go on to detectedSuccess, and a null userData also hides the
                // loading overlay; because this is an observer, each new userData value triggers
                // navigation again.
                viewModel.userData.observe(viewLifecycleOwner) { userData ->
                    if (userData != null) {
                        detectedSuccess()
                    } else {
                        hideLoading()
                        detectedSuccess()
                    }
                }
            } else {
                // Resets the guard so the user can scan again after closing the dialog.
                isGetData = false
                hideLoading()
                // Passes true only when qrType is 5.
                ScanUtils.getInstance().setHZCitizenStatus(qrType == 5)
                LogUtils.i("扫码激活", it.msg)
                val noCardOpenNoSuccessDialog = QRCodeNoSuccessDialog()
                noCardOpenNoSuccessDialog.show(childFragmentManager, "nocardnosuccess", {
                    noCardOpenNoSuccessDialog.dismiss()
                }, it.msg.toString())
            }
        }
    }

    /**
     * Clears the scanning flag whenever the fragment is no longer visible; onResume sets it again.
     */
    override fun onStop() {
        super.onStop()
        Config.inScan = false
    }

    /**
     * Asks the scanner to resume delivering data, shows any pending static failure message, and
     * re-arms the scan guard.
     */
    override fun onResume() {
        super.onResume()
        //打开扫码头
        val pushModel = PushModel<Any>()
        pushModel.type = "resumeScanReceiverData"
        EventBus.getDefault().post(pushModel)
        //有失败信息时弹出失败弹框
        if (!TextUtils.isEmpty(noSuccessMsg)) {
            val noCardOpenNoSuccessDialog = NoCardNoSuccessDialog()
            noCardOpenNoSuccessDialog.show(
                childFragmentManager, "nocardnosuccess", {
                    noCardOpenNoSuccessDialog.dismiss()
                }, noSuccessMsg
            )
        }
        isGetData = false
        Config.inScan = true
    }

    //检测成功后按用户意图跳转
    private fun detectedSuccess() {
        // Clears the shared failure message so that returning to this screen later shows no stale
        // error.
        noSuccessMsg = ""
        LogUtils.i("扫码激活", "检测类型:" + viewModel.userInfo().userIntent)
        // peek reads the pending intent without removing it, so the next screen can still see it.
        when (viewModel.userInfo().userIntent.peek()) {
            UserIntent.OPEN_CARD -> {
                //办理新卡
                hideLoading()
                //qrFaceDetect 为 -1 时使用本地头像作为活体照片
                if ("-1" == MainDataModel.mainData.machineConfModel!!
                        .accountSafeSet!!.qrFaceDetect
                ) {
                    // When qrFaceDetect is "-1", the live photo is replaced by the encoded local
                    // avatar; the !! calls assume the config and its accountSafeSet are loaded.
                    viewModel.updateLivePhoto(ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png"))
                }
                navigateComposeToRoute("main_member_detail")
            }

            UserIntent.CREATE_MEMBER -> {
                //选择网吧
                hideLoading()
                //qrFaceDetect 为 -1 时使用本地头像作为活体照片
                if ("-1" == MainDataModel.mainData.machineConfModel!!
                        .accountSafeSet!!.qrFaceDetect
                ) {
                    viewModel.updateLivePhoto(ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png"))
                }
                // The CREATE_MEMBER intent is pushed again before the member detail route opens.
                viewModel.pushUserIntent(UserIntent.CREATE_MEMBER)
                navigateComposeToRoute("main_member_detail")
            }

            UserIntent.CHARGE -> {
                //充值
                hideLoading()
                navigateComposeToRoute("main_member_detail")
            }

            UserIntent.BILL -> {
                //消费明细
                hideLoading()
                navigateComposeToRoute("main_member_detail")
            }

            UserIntent.CHANGE_PASSWORD -> {
                //修改密码
                hideLoading()
                navigateComposeToRoute("main_member_detail")
            }

            UserIntent.TRANSFER_FEE_MODE -> {
                //修改扣费方式
                hideLoading()
                navigateComposeToRoute("main_member_detail")
            }

            // Each X_* and CHANGE_PACKAGE branch builds a web page URL. When thirdPayment is "8",
            // it is a XiongShiYeApiUrils base joined with xiongSYEncrypt of a JSON map that
            // includes card_type, falling back to the ID card code when certType is null.
            // Otherwise it is a fixed page whose envInfo query holds xButlerEncrypt of the same
            // map without card_type.
            UserIntent.X_CARD_WRITE_OFF -> {
                //xx注销
                val url: String
                if (MainDataModel.mainData.thirdPayment == "8") {
                    url = XiongShiYeApiUrils.OTA_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                        ).toJson()
                    )
                } else {
                    //xx管家
                    url = "https://kiosk.example/selfscreen/#/ota/selfChargeOff" +
                            "?envInfo=${
                                xButlerEncrypt(
                                    hashMapOf(
                                        "netBarCode" to Config.registerNum,
                                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                                        "idCard" to viewModel.userInfo().idCardPlain,
                                        "name" to viewModel.userInfo().namePlain
                                    ).toJson()
                                )
                            }"
                }
                // Unlike the member-detail branches, the web view branches do not call hideLoading
                // here.
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.X_CARD_CHARGE -> {
                //xx充值
                val url: String
                // Same URL scheme as the write-off branch, but using the recharge base or page.
                if (MainDataModel.mainData.thirdPayment == "8") {
                    url = XiongShiYeApiUrils.RECHARGE_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                        ).toJson()
                    )
                } else {
                    //xx管家
                    url = "https://kiosk.example/selfscreen/#/recharge" +
                            "?envInfo=${
                                xButlerEncrypt(
                                    hashMapOf(
                                        "netBarCode" to Config.registerNum,
                                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                                        "idCard" to viewModel.userInfo().idCardPlain,
                                        "name" to viewModel.userInfo().namePlain
                                    ).toJson()
                                )
                            }"
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.X_CREATE_MEMBER -> {
                //xx选择网吧
                val url: String
                // Same URL scheme, using the new-member base or page.
                if (MainDataModel.mainData.thirdPayment == "8") {
                    url = XiongShiYeApiUrils.NEW_MEMBER_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                        ).toJson()
                    )
                } else {
                    //xx管家
                    url = "https://kiosk.example/selfscreen/#/newMember" +
                            "?envInfo=${
                                xButlerEncrypt(
                                    hashMapOf(
                                        "netBarCode" to Config.registerNum,
                                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                                        "idCard" to viewModel.userInfo().idCardPlain,
                                        "name" to viewModel.userInfo().namePlain
                                    ).toJson()
                                )
                            }"
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.X_SHOPPING -> {
                //xx商城
                val url: String
                // Same URL scheme, using the shopping base or supermarket page.
                if (MainDataModel.mainData.thirdPayment == "8") {
                    url = XiongShiYeApiUrils.SHOPPING_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                        ).toJson()
                    )
                } else {
                    url = "https://kiosk.example/selfscreen/#/supermarket" +
                            "?envInfo=${
                                xButlerEncrypt(
                                    hashMapOf(
                                        "netBarCode" to Config.registerNum,
                                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                                        "idCard" to viewModel.userInfo().idCardPlain,
                                        "name" to viewModel.userInfo().namePlain
                                    ).toJson()
                                )
                            }"
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.CHANGE_PACKAGE -> {
                //套餐变更
                val url: String
                // Same URL scheme, using the self-package base or page.
                if (MainDataModel.mainData.thirdPayment == "8") {
                    url = XiongShiYeApiUrils.SELF_PACKAGE_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                        ).toJson()
                    )
                } else {
                    //xx管家
                    url = "https://kiosk.example/selfscreen/#/selfPackage" +
                            "?envInfo=${
                                xButlerEncrypt(
                                    hashMapOf(
                                        "netBarCode" to Config.registerNum,
                                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                                        "idCard" to viewModel.userInfo().idCardPlain,
                                        "name" to viewModel.userInfo().namePlain
                                    ).toJson()
                                )
                            }"
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            else -> ALog.i("意图跳转未实现:" + viewModel.userInfo().userIntent)
        }
    }

    /**
     * Handles only the cancel button, which shows ClearDialog and then pops back at once.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.cancel -> {
                binding.cancel.isEnabled = true
                //返回上一页
                val clearDialog = ClearDialog()
                clearDialog.show(childFragmentManager, "NoCardOpenFragment")
                popComposeBack()
            }
        }
    }

    /**
     * Stops scanner delivery while the fragment is paused, the counterpart to the resume message
     * in onResume.
     */
    override fun onPause() {
        super.onPause()
        //暂停扫码数据接收
        val pushModel = PushModel<Any>()
        pushModel.type = "pauseScanReceiverData"
        EventBus.getDefault().post(pushModel)
    }
}
