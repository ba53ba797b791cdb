/*
 * Shows a QR code that the user scans with Alipay to read an identity document, then acts on the
 * recognised result when an "ocrActive" push event arrives. initView loads the QR image from
 * OcrCertViewModel with Coil. handleEvent parses the push payload, prepares a cropped avatar and
 * passes it to checkResult. checkResult stores the ID data in the view model and observes the
 * member lookup. detectedSuccess then routes by the session's UserIntent, sometimes through a face
 * check in startFace, to the member detail screen or to a web page. The companion's noSuccessMsg
 * is shared by all instances and is shown as a dialog by onResume when it is set.
 */
package com.miterix.selfopencard.features.ocr_opencard

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.OcrResultData
import com.miterix.domain.entity.PushModel
import com.miterix.domain.entity.UserModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.domain.xiongsy.XiongShiYeApiUrils
import com.miterix.feature.ocrcert.OcrCertViewModel
import com.miterix.feature.realname.session.UserIntent
import com.miterix.flow.main.MainRoutes
import com.miterix.selfopencard.R
import com.miterix.selfopencard.databinding.FragmentOcrOpenCardBinding
import com.miterix.selfopencard.features.open_card_manual.NoCardNoSuccessDialog
import com.miterix.shared.utils.ImageUtils
import com.miterix.shared.utils.cropIdFaceAndCompressToBase64
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.encrypt.xButlerEncrypt
import com.miterix.ui_base.utils.encrypt.xiongSYEncrypt
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.view.setDebouncedClickListener
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class OcrOpenCardFragment : Hilt_OcrOpenCardFragment() {
    companion object {
        /**
         * Lives in the companion, so it outlives any one fragment instance; a non-empty value is
         * shown once by onResume and then cleared.
         */
        var noSuccessMsg = ""
    }
    /**
     * Scoped to this fragment, so ID data set in checkResult and the live photo stored by
     * startFace sit in the same view-model instance that detectedSuccess and the URL builders read
     * back.
     */
    private val viewModel: OcrCertViewModel by viewModels()
    override fun getLayoutId(): Int = R.layout.fragment_ocr_open_card

    private lateinit var binding: FragmentOcrOpenCardBinding

    override fun initView(view: View) {
        binding = FragmentOcrOpenCardBinding.bind(view)
        // Cleared on view creation so a message left over from an earlier visit is not shown by
        // the next onResume.
        noSuccessMsg = ""
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append("请使用支付宝扫码")
        // Indices 3 to 6 colour characters 3, 4 and 5 of the prompt, which are the Alipay name;
        // editing the prompt text means moving these indices too.
        stringBuilder.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_ff7979)),3,6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.back.setDebouncedClickListener { popComposeBack() }
        binding.title.text = stringBuilder
        // Observed with viewLifecycleOwner, so a new Coil request is built and queued for each QR
        // value emitted while the view exists.
        viewModel.getOCRMiniQr().observe(viewLifecycleOwner) { qrCode ->
            val imageLoader = Coil.imageLoader(binding.qrCodeIv.context)
            val request = ImageRequest.Builder(binding.qrCodeIv.context)
                .data(qrCode)
                .target(binding.qrCodeIv)
                .listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {

                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {

                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        // The loading indicator is hidden only here, on a successful load; the
                        // start, error and cancel callbacks leave it as it is.
                        binding.loading.visibility = View.GONE
                    }

                    override fun onCancel(request: ImageRequest) {

                    }

                }).build()
            // enqueue loads asynchronously and writes the image straight into qrCodeIv through the
            // target set on the request.
            imageLoader.enqueue(request)
        }

    }

    /**
     * Only the "ocrActive" event type is handled here; every other type goes only to the base
     * class.
     */
    override fun handleEvent(data: PushModel<*>) {
        super.handleEvent(data)
        when(data.type) {
            "ocrActive" -> {
                val raw = data.data.toString()
                // The payload is turned into a string and parsed by Gson, using a TypeToken to
                // give the target type.
                val ocrResultData = globalGson.fromJson<OcrResultData>(raw, object : TypeToken<OcrResultData>() {}.type)
                // An empty OCR result is only logged: no loading indicator, no lookup and no
                // navigation follow.
                if(ocrResultData.isEmpty()){
                    LogUtils.i("数据异常:${ocrResultData.toJson()}")
                }else{
                    // The indicator shown here is hidden only when the member lookup in
                    // checkResult returns a non-null user.
                    showLoading()
                    viewLifecycleOwner.lifecycleScope.launch {
                        val idNo = ocrResultData.number
                        // Spaces are removed from the recognised name, so "Zhang San" is sent on
                        // as "ZhangSan".
                        val name = ocrResultData.name.replace(" ", "")
                        val avatar = ocrResultData.avatar
                        // Fall back to the locally stored avatar when OCR returned none
                        val cropAvatar = if(avatar.isEmpty()){
                            // Reads a fixed file on external storage and Base64-encodes it when
                            // the OCR result carries no avatar.
                            ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
                        }else{
                            avatar
                        }
                        // Either avatar source is cropped and compressed before use.
                        // lifecycleScope.launch with no dispatcher runs on the main thread, so
                        // this image work also runs there.
                        checkResult(idNo,name, cropAvatar.cropIdFaceAndCompressToBase64(), ocrResultData.type)
                    }

                }


            }
        }
    }

    /**
     * The PASSPORT default applies only when no type is passed; handleEvent always passes the OCR
     * result's type. The live photo starts as null and is filled in later by startFace.
     */
    private fun checkResult(idNo: String, name: String, licenseImage: String, type: Int = IdType.PASSPORT.code) {
        viewModel.setIdCardInfo(
            idCardPlain = idNo,
            namePlain = name,
            idPhotoBase64 = licenseImage,
            livePhotoBase64 = null
        )
        viewModel.updateCertType(idType = type)
        // Logs a masked name and only the last four characters of the ID number.
        LogUtils.i("证件","获取成功${viewModel.userInfo().namePlain?.logEncrypt()}${viewModel.userInfo().idCardPlain?.takeLast(4)}")
        LogUtils.i("现场照片数据:${MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch}:${viewModel.userInfo().livePhotoBase64}")
        // A null user is handled as a system error. For a non-null user, a CREATE_MEMBER intent
        // for someone who is already a member ends with a toast instead of moving on to
        // detectedSuccess.
        viewModel.getUserData().observe(viewLifecycleOwner) {
            if (it != null) {
                hideLoading()
                LogUtils.d("会员信息", it.toString().logEncrypt())
                if(viewModel.userInfo().userIntent.peek() == UserIntent.CREATE_MEMBER && it.isMember) {
                    ToastUtils.toast("您已经是会员")
                    return@observe
                }
                detectedSuccess(it)
            } else {
                //系统异常
                showTollSystemDisConnect()
            }
        }
    }

    /**
     * Branches on the intent peeked from the session. In the face-gated branches, an ocrFaceSwitch
     * of "-1" skips the face check and navigates at once; any other value navigates only from
     * startFace's success callback.
     */
    private fun detectedSuccess(detectedData: UserModel) {
        val userIntent = viewModel.userInfo().userIntent.peek()
        when (userIntent) {
            UserIntent.OPEN_CARD -> {
                if(!detectedData.isMember) {
                    // Non-members are stopped with an error dialog when the first store config's
                    // userAccount is "-1". The two non-null assertions require storeConfList to be
                    // non-empty and userAccount to be set.
                    if (MainDataModel.mainData.storeConfList!![0].userAccount!! == "-1") {
                        showCommonErrorDialog("临时卡暂不支持此功能"){
                            commonErrorDialog?.dismiss()
                        }
                        return
                    }
                }
                // Users who can be activated go on to the face check or detail screen; all others
                // get a toast and still reach the detail screen.
                if (detectedData.canActive()) {
                    if(MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                        navigateComposeToRoute("main_member_detail")
                    }else {
                        startFace {
                            navigateComposeToRoute("main_member_detail")
                        }
                    }
                } else {
                    ToastUtils.toast("您已开卡，无需重复开卡")
                    navigateComposeToRoute("main_member_detail")
                }
            }

            UserIntent.CHARGE -> {
                //充值
                if(MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                    navigateComposeToRoute("main_member_detail")
                }else {
                    startFace {
                        navigateComposeToRoute("main_member_detail")
                    }
                }
            }

            UserIntent.BILL -> {
                //账单
                if(MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                    navigateComposeToRoute("main_member_detail")
                }else {
                    startFace {
                        navigateComposeToRoute("main_member_detail")
                    }
                }
            }

            // Goes straight to the detail screen with no face check.
            UserIntent.VERIFY_PASSWORD_QUERY -> {
                //验证后查询
                navigateComposeToRoute("main_member_detail")
            }

            // Also navigates directly, with no face check.
            UserIntent.TRANSFER_FEE_MODE -> {
                navigateComposeToRoute("main_member_detail")
            }

            UserIntent.CHANGE_PASSWORD -> {
                //修改密码
                if(MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                    navigateComposeToRoute("main_member_detail")
                }else {
                    startFace {
                        navigateComposeToRoute("main_member_detail")
                    }
                }
            }

            UserIntent.CREATE_MEMBER -> {
                //创建会员
                if (!detectedData.canActive()) {
                    // Users who cannot be activated are shown a dialog instead of the member form,
                    // and the branch ends here.
                    val dialog = NoCardNoSuccessDialog()
                    dialog.show(childFragmentManager,"NoCardNoSuccessDialog", msg = "请先下机再新办会员")
                    return
                }
                if (detectedData.canActive()) {
                    if(MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                        navigateComposeToRoute("main_member_detail")
                    }else {
                        startFace {
                            navigateComposeToRoute("main_member_detail")
                        }
                    }
                } else {
                    ToastUtils.toast("您已开卡，无需重复开卡")
                    navigateComposeToRoute("main_member_detail")
                }

            }

            // When thirdPayment is "8", the URL is the XiongShiYe new-member address plus an
            // xiongSYEncrypt payload that includes card_type, which falls back to ID_CARD when
            // certType is null. Otherwise it is the portal's newMember page with an xButlerEncrypt
            // payload that has no card_type. Either URL opens in the web-view route.
            UserIntent.X_CREATE_MEMBER -> {
                val url = if(MainDataModel.mainData.thirdPayment == "8"){
                    //使用熊师爷
                    XiongShiYeApiUrils.NEW_MEMBER_URL + xiongSYEncrypt(hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson())
                }else{
                    "https://portal.example/selfscreen/#/newMember?envInfo=${xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )}"
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            // Builds the shopping page URL from the same inputs in the same two ways; the portal
            // variant points at the supermarket page.
            UserIntent.X_SHOPPING -> {
                val url = if(MainDataModel.mainData.thirdPayment == "8"){
                    //使用熊师爷
                    XiongShiYeApiUrils.SHOPPING_URL + xiongSYEncrypt(hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson())
                }else{
                    "https://portal.example/selfscreen/#/supermarket?envInfo=${xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )}"
                }

                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            // Same two-way build for the package page; the portal variant uses the selfPackage
            // path.
            UserIntent.CHANGE_PACKAGE -> {
                val url = if(MainDataModel.mainData.thirdPayment == "8"){
                    //使用熊师爷
                    XiongShiYeApiUrils.SELF_PACKAGE_URL + xiongSYEncrypt(hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson())
                }else{
                    "https://portal.example/selfscreen/#/selfPackage?envInfo=${xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )}"
                }

                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            // Same two-way build for the recharge page.
            UserIntent.X_CARD_CHARGE -> {
                val url = if(MainDataModel.mainData.thirdPayment == "8"){
                    //使用熊师爷
                    XiongShiYeApiUrils.RECHARGE_URL + xiongSYEncrypt(hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson())
                }else{
                    "https://portal.example/selfscreen/#/recharge?envInfo=${xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )}"
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            // Same two-way build for the write-off page; the portal variant uses the
            // ota/selfChargeOff path.
            UserIntent.X_CARD_WRITE_OFF -> {
                val url = if(MainDataModel.mainData.thirdPayment == "8"){
                    //使用熊师爷
                    XiongShiYeApiUrils.OTA_URL + xiongSYEncrypt(hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson())
                }else{
                    "https://portal.example/selfscreen/#/ota/selfChargeOff?envInfo=${xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )}"
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            else -> {
                // Intents with no branch above are only logged, and the screen stays where it is.
                ALog.i("意图跳转未实现:${viewModel.userInfo().userIntent}")
            }
        }
    }

    /**
     * Shows the pending failure message once and clears it, so later resumes do not show it again.
     */
    override fun onResume() {
        super.onResume()
        //显示失败界面
        if (noSuccessMsg.isNotEmpty()) {
            showNoSuccessMsg()
            noSuccessMsg = ""
        }
    }

    private fun showNoSuccessMsg() {
        val dialog = NoCardNoSuccessDialog()
        // The callback dismisses the dialog, and noSuccessMsg is passed in before onResume clears
        // it.
        dialog.show(childFragmentManager,"nocardnosuccess",{
            dialog.dismiss()
        },noSuccessMsg)
    }

    /**
     * Runs the face check only when AlipayFaceUtils.useAlipay is set; otherwise nothing runs and
     * onSuccess is not called. On success, the live photo is stored in the view model before
     * onSuccess runs, so it is already there when navigation happens. On failure, the error dialog
     * is shown after a 500 ms delay. Both callbacks are moved onto the main thread through the
     * fragment's lifecycleScope.
     */
    private fun startFace(onSuccess: () -> Unit) {
        if (AlipayFaceUtils.useAlipay) {
            AlipayFaceUtils.startAlipayFace(viewModel.userInfo().idCardPlain,viewModel.userInfo().namePlain,viewModel.userInfo().idPhotoBase64,{
                lifecycleScope.launch(Dispatchers.Main) {
                    viewModel.updateLivePhoto(it)
                    onSuccess()
                }
            },{
                lifecycleScope.launch(Dispatchers.Main) {
                    delay(500)
                    showCommonErrorDialog(it)
                }
            })
        }
    }

}
