/*
 * Reads a second-generation ID card on a self-service screen and routes the holder onward by their
 * chosen intent. Resuming the fragment shows a scan animation, plays a voice prompt and, if the
 * machine's apiSource is listed in needDetectIdCardAuditRealName, starts a one-shot reader job
 * with a 10-second timeout. A read card passes age and expiry checks, is stored in the view model,
 * and then selects a native route or a web view. A timeout shows the failure layout, and its scan
 * button starts detection again. The isDetecting flag and idCardJob are the shared state;
 * stopDetectInternal resets both and optionally clears the reader.
 */
package com.miterix.selfopencard.features.detectidcard

import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.valvora.sikimage.ImageConvertUtils
import com.zenridex.tps550.api.idcard.IdentityMsg
import com.miterix.domain.audit.realname.utils.isAdult
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.Constants
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.domain.xiongsy.XiongShiYeApiUrils
import com.miterix.feature.detect.idcard.DetectIdCardViewModel
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.UserIntent
import com.miterix.flow.main.MainRoutes
import com.miterix.id_card_reader.CardReaderUtils
import com.miterix.id_card_reader.startIdCardConsumeOnce
import com.miterix.selfopencard.R
import com.miterix.selfopencard.databinding.FragmentDetectIdcardBinding
import com.miterix.ui_base.components.DetectIDCardView
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.encrypt.xButlerEncrypt
import com.miterix.ui_base.utils.encrypt.xiongSYEncrypt
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.voice.VoiceUtil
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat

/**
 * Hilt generates the Hilt_DetectIDCardFragment base class used here, so viewModels() can supply a
 * Hilt-injected DetectIdCardViewModel.
 */
@AndroidEntryPoint
class DetectIDCardFragment : Hilt_DetectIDCardFragment() {

    /**
     * Holds the reader's result (userInfo) that detectedSuccess reads after handleIdCard writes to
     * it.
     */
    private val viewModel: DetectIdCardViewModel by viewModels()

    /**
     * Set only in initView, so touching it before the view is bound throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentDetectIdcardBinding

    var detectFailedLayout: LinearLayout? = null

    var detectIDCardView: DetectIDCardView? = null

    /**
     * Guards startDetect so onResume and the scan button cannot start a second reader job while
     * one is pending; handleIdCard and stopDetectInternal set it back to false.
     */
    var isDetecting = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_detect_idcard
    }

    /**
     * Both buttons use the fragment itself as listener, and onClick tells them apart by view id.
     */
    override fun initView(view: View) {
        binding = FragmentDetectIdcardBinding.bind(view)
        binding.cancel.setOnClickListener(this)
        binding.scan.setOnClickListener(this)
        detectIDCardView = binding.detectIdCard
        detectFailedLayout = binding.detectFailedLayout
    }

    override fun onResume() {
        super.onResume()
        detectIDCardView?.start()
        startDetect()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page ends the read and clears the reader's pending state, so a card placed
        // while paused is not consumed here.
        stopDetectInternal(true)
        idCardJob?.cancel()
    }

    //检查身份证是否可以进行之后的操作
    private fun checkIdCard(idCardNo: String, birthString: String): Boolean {
        //检测未成年
        if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.canJuveniles) {
            // The characters at indexes 6 to 13 of the ID number are read as the birth date; for
            // example, a number with "20100315" there parses to 15 March 2010, which isAdult then
            // tests.
            val sdf = SimpleDateFormat("yyyyMMdd")
            val date = sdf.parse(idCardNo.substring(6, 14))
            if (!date.isAdult()) {
                // The dialog's callback returns to the main screen; checkIdCard returns false
                // right away without waiting for the user.
                showCommonErrorDialog("当前身份证用户未成年,请校对时间和身份证") {
                    toMain()
                    hideLoading()
                }
                return false
            }
        }
        //检测用户是否在身份证有效期
        if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.canPastCarded) {
            LogUtils.d("身份证使用期限", birthString)
            //长期不用验证
            if (birthString.contains("长期")) {
                return true
            }
            val formatter = SimpleDateFormat("yyyy.MM.dd")
            // Takes the end date after the dash; for "2015.06.01-2035.06.01" it parses
            // "2035.06.01" at midnight.
            val periodTo = formatter.parse(birthString.split("-")[1])
            // This is current time minus end time, so a value of zero or more means the end date's
            // midnight has already passed and the card counts as expired.
            val remainDay = (System.currentTimeMillis() - periodTo.time)
            if (remainDay >= 0) {
                showCommonErrorDialog("当前身份证已过期") {
                    toMain()
                    hideLoading()
                }
                return false
            }
        }
        return true
    }

    private fun detectedSuccess() {
        // The intent is read with peek(), so this branch does not change it.
        ALog.i("意图=====>" + viewModel.userInfo().userIntent)

        // 根据用户意向决定下一步
        when (viewModel.userInfo().userIntent.peek()) {
            UserIntent.OPEN_CARD -> navigateComposeToRoute("main_member_detail")
            UserIntent.CHARGE -> navigateComposeToRoute("main_member_detail")
            UserIntent.BILL -> navigateComposeToRoute("main_member_detail")

            UserIntent.CREATE_MEMBER -> navigateComposeToRoute("main_member_detail")
            UserIntent.CHANGE_PASSWORD -> navigateComposeToRoute("main_member_detail")
            UserIntent.TRANSFER_FEE_MODE -> navigateComposeToRoute("main_member_detail")
            UserIntent.VERIFY_PASSWORD_QUERY -> navigateComposeToRoute("main_member_detail")
            UserIntent.CANCEL_CARD -> {
                // 核销优惠券 - 暂时未实现
                ALog.i("意图核销优惠券未实现")
            }
            UserIntent.SELF_SHOPPING -> {
                ALog.i("意图自助购物未实现")
            }
            UserIntent.X_CARD_WRITE_OFF -> {
                // When thirdPayment equals "8", the URL uses XiongShiYeApiUrils bases, adds
                // card_type (falling back to ID_CARD's code when certType is null) and encrypts
                // with xiongSYEncrypt. Otherwise it uses a fixed self-screen path without
                // card_type and encrypts with xButlerEncrypt. The same pattern repeats in each X_
                // branch and in CHANGE_PACKAGE.
                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.OTA_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://selfscreen-host.example/selfscreen/#/ota/selfChargeOff?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                // The encrypted JSON is appended straight onto the base URL, as the envInfo query
                // value on the non-"8" path.
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.X_CARD_CHARGE -> {
                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.RECHARGE_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://selfscreen-host.example/selfscreen/#/recharge?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.X_CREATE_MEMBER -> {
                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.NEW_MEMBER_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://selfscreen-host.example/selfscreen/#/newMember?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.X_SHOPPING -> {
                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.SHOPPING_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://selfscreen-host.example/selfscreen/#/supermarket?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.CHANGE_PACKAGE -> {
                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.SELF_PACKAGE_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://selfscreen-host.example/selfscreen/#/selfPackage?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            // Reached when no intent was set before this screen; nothing is navigated.
            null -> {
                ALog.i("意图不明")
            }
        }
    }

    private fun startDetect() {
        if (isDetecting) {
            return
        }
        // Hides any earlier failure layout so a retry from the scan button shows the animation
        // again.
        detectFailedLayout?.visibility = View.INVISIBLE
        detectIDCardView?.visibility = View.VISIBLE
        detectIDCardView?.start()
        isDetecting = true
        // Stops any prompt still playing so the placement prompt is not queued behind it.
        if (VoiceUtil.getInstance().isSpeeching) {
            VoiceUtil.getInstance().stopSpeech()
        }
        VoiceUtil.getInstance().speech("请放置二代身份证", "5")

        // Only listed API sources start the hardware reader; for others this method only shows the
        // animation and plays the prompt.
        if (Constants.needDetectIdCardAuditRealName.contains(MainDataModel.mainData.machineConfModel?.selfServiceSet?.apiSource)) {
            startDetectIdCard()
        }

    }

    /**
     * 开启身份证读取
     */
    private fun startDetectIdCard() {
        // The previous job is passed in, and the returned job replaces it in idCardJob so
        // stopDetectInternal and onPause can cancel it. onTimeout fires after 10,000 ms with no
        // card.
        val job = startIdCardConsumeOnce(
            job = idCardJob,
            timeoutMs = 10_000L,
            onConsumed = { msg ->
                handleIdCard(msg)
            },
            onTimeout = {
                detectedFailed()
            }
        )
        idCardJob = job
    }

    /**
     * 处理身份证识别结果
     */
    private suspend fun handleIdCard(msg: IdentityMsg) {
        // Cleared first so that, if the checks fail, a later scan tap can start detection again.
        isDetecting = false
        LogUtils.i(
            "身份证",
            "获取成功" + msg.name.logEncrypt() + msg.no.takeLast(4)
        )
        val bitmap: Bitmap? =
            CardReaderUtils.instance.getHeadPhoto(msg.head_photo)
        // All view-model writes come before detectedSuccess, because its web-view branches read
        // idCardPlain, namePlain and certType back from userInfo. livePhotoBase64 stays null
        // because this path has only the card's head photo.
        if (checkIdCard(msg.no, msg.period)) {
            viewModel.setIdCardInfo(
                idCardPlain = msg.no,
                namePlain = msg.name.replace(" ", ""),
                nation = msg.nation,
                idPhotoBase64 = ImageConvertUtils.bitmapToBase64(bitmap),
                livePhotoBase64 = null
            )
            viewModel.updateIdCardExtras(
                sex = msg.sex,
                birth = msg.born,
                address = msg.address,
                apartment = msg.apartment,
                term = msg.period
            )
            viewModel.updateCertType(IdType.ID_CARD.code)
            viewModel.withSceneType(RealNameSceneType.YZ)
            detectedSuccess()
            return
        }
        // Reached only after checkIdCard has shown its error dialog; the reader is cleared so the
        // next page starts clean.
        stopDetectInternal(clearReader = true)
    }

    private fun detectedFailed() {
        // Swaps the animation for the failure layout, whose scan button calls startDetect again.
        detectIDCardView?.visibility = View.INVISIBLE
        detectFailedLayout?.visibility = View.VISIBLE
        LogUtils.d("读卡失败", "无法找到身份证")
        stopDetectInternal(clearReader = true)
    }

    /**
     * Cancels the job, resets the flag and stops the animation. clearReader also drops pending
     * reader data and notifies the reader of a page change. Every caller in this fragment passes
     * true.
     */
    private fun stopDetectInternal(clearReader: Boolean = false) {
        idCardJob?.cancel()
        idCardJob = null
        isDetecting = false
        detectIDCardView?.stop()

        // 只在确实要结束整个读卡流程时才清理设备状态
        if (clearReader) {
            CardReaderUtils.instance.clearPending()
            CardReaderUtils.instance.notifyPageChanged()
        }
    }

    override fun onDestroyView() {
        // Drops the custom view reference so the destroyed view hierarchy is not held past
        // onDestroyView.
        detectIDCardView = null
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.cancel -> {
                // Clears the reader before popping so no read completes after leaving.
                stopDetectInternal(clearReader = true)
                popComposeBack()
            }

            R.id.scan -> {
                // Does nothing while a detection is already running, because startDetect checks
                // isDetecting.
                startDetect()
            }
        }
    }
}
