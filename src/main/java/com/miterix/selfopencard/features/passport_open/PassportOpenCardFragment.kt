/*
 * Drives a passport-reading screen. It preloads an animated GIF, shows a dialog when the view
 * model reports that the reader is not initialised, and queries the reader on every resume. A
 * successful read is stored in OcrCertViewModel, then the member record is fetched and
 * detectedSuccess routes on the user intent: to the member-detail route, sometimes after face
 * verification, or to a web view whose URL carries encrypted identity JSON. The binding, cached
 * GIF drawable and companion noSuccessMsg are shared state, and initView must run before onResume
 * because the reader callback uses the binding.
 */
package com.miterix.selfopencard.features.passport_open

import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import coil.Coil
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.request.ImageRequest
import coil.target.Target
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.UserModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.domain.xiongsy.XiongShiYeApiUrils
import com.miterix.feature.ocrcert.OcrCertUiEvent
import com.miterix.feature.ocrcert.OcrCertViewModel
import com.miterix.feature.realname.session.UserIntent
import com.miterix.flow.main.MainRoutes
import com.miterix.selfopencard.R
import com.miterix.selfopencard.databinding.FragmentPassportOpenCardBinding
import com.miterix.selfopencard.features.open_card_manual.NoCardNoSuccessDialog
import com.miterix.shared.utils.ImageUtils
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.encrypt.xButlerEncrypt
import com.miterix.ui_base.utils.encrypt.xiongSYEncrypt
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.view.replayGif
import com.miterix.ui_base.utils.view.setDebouncedClickListener
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class PassportOpenCardFragment : Hilt_PassportOpenCardFragment() {

    /**
     * Static, so any code can set noSuccessMsg before this screen resumes; onResume shows it once
     * in a dialog and then clears it, and initView also clears it when a new view is built.
     */
    companion object {
        var noSuccessMsg = ""
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_passport_open_card
    }

    /**
     * Assigned only in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentPassportOpenCardBinding
    /**
     * Scoped to this fragment by viewModels(), so the reader query, user data and face callbacks
     * all share one OcrCertViewModel instance.
     */
    internal val viewModel: OcrCertViewModel by viewModels()
    /**
     * Lazy, so requireContext is first called when initPassportGif runs, after the fragment is
     * attached.
     */
    private val imageLoader: ImageLoader by lazy { Coil.imageLoader(requireContext()) }
    /**
     * Filled asynchronously by initPassportGif and stays null until loading succeeds or after
     * onDestroyView; replayGif receives whatever value it holds at that moment.
     */
    private var passportGifDrawable: Drawable? = null

    override fun initView(view: View) {
        binding = FragmentPassportOpenCardBinding.bind(view)
        noSuccessMsg = ""
        binding.back.setDebouncedClickListener {
            popComposeBack()
        }

        // Tied to the view lifecycle; repeatOnLifecycle cancels this collector whenever the
        // fragment drops below RESUMED and starts it again on the next resume.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.event.collect { event ->
                    when (event) {
                        is OcrCertUiEvent.PassportReaderNotInit -> {
                            withContext(Dispatchers.Main) {
                                // Uses the message carried by the event, or the localized fallback
                                // string when it is null.
                                val msg = event.msg ?: getString(R.string.please_launch_passport_reader)
                                showCommonErrorDialog(msg)
                            }
                        }
                    }
                }
            }
        }

        initPassportGif()
    }

    /**
     * Loading is skipped once a drawable is cached; because onDestroyView clears the cache, each
     * new view loads it again.
     */
    private fun initPassportGif() {
        if (passportGifDrawable != null) {
            return
        }
        // GifDecoder.Factory keeps the resource animated, and the custom Target stores the result
        // instead of drawing it into a view, so it can be replayed later when the reader starts.
        val request = ImageRequest.Builder(requireContext())
            .data(com.miterix.ui_base.R.drawable.icon_passport_load)
            .allowHardware(true)
            .decoderFactory(GifDecoder.Factory())
            .target(object : Target {
                override fun onStart(placeholder: Drawable?) {}
                override fun onSuccess(result: Drawable) {
                    // Only success is recorded; on error the field stays null.
                    passportGifDrawable = result
                }
                override fun onError(error: Drawable?) {}
            })
            .build()
        imageLoader.enqueue(request)
    }

    /**
     * The same avatar string is passed for both of the last two setIdCardInfo arguments, and
     * certType defaults to the passport code when the reader gives no type. The log shows only the
     * masked name and the last four characters of the ID number.
     */
    private fun checkResult(idNo: String, name: String, avatar: String, certType: Int = IdType.PASSPORT.code) {
        viewModel.setIdCardInfo(idNo, name, null, avatar, avatar)
        viewModel.updateCertType(certType)
        LogUtils.i("证件","获取成功${viewModel.userInfo().namePlain?.logEncrypt()}${viewModel.userInfo().idCardPlain?.takeLast(4)}")
        LogUtils.i("现场照片数据:${MainDataModel.mainData.machineConfModel?.accountSafeSet?.passportFaceSwitch}:${viewModel.userInfo().livePhotoBase64?.length}")

        // The observer is bound to viewLifecycleOwner, so it is removed with the view; a null user
        // model is treated as lost contact with the billing system and no routing happens.
        viewModel.getUserData().observe(viewLifecycleOwner) { userModel ->
            if (userModel != null) {
                hideLoading()
                LogUtils.d("会员信息", userModel.toString().logEncrypt())
                // Someone who is already a member and asked to create a membership gets only a
                // toast and stays on this screen.
                if (viewModel.userInfo().userIntent.peek() == UserIntent.CREATE_MEMBER && userModel.isMember) {
                    ToastUtils.toast("您已经是会员")
                    return@observe
                }
                detectedSuccess(userModel)
            } else {
                showTollSystemDisConnect()
            }
        }
    }

    /**
     * Every branch ends in a dialog, a toast, a navigation, or a face check that navigates on
     * success. The member-detail route is shared by most intents, and the X_ and CHANGE_PACKAGE
     * intents open web pages instead.
     */
    private fun detectedSuccess(userModel: UserModel) {
        when (viewModel.userInfo().userIntent.peek()) {
            UserIntent.OPEN_CARD -> {
                // The `!!` and `[0]` throw if storeConfList is null or empty. Non-members whose
                // first store config has userAccount "-1" get an error dialog that closes the
                // existing commonErrorDialog.
                if (!userModel.isMember && MainDataModel.mainData.storeConfList!![0].userAccount == "-1") {
                    showCommonErrorDialog("临时卡暂不支持此功能") {
                        commonErrorDialog?.dismiss()
                    }
                    return
                }
                // When canActive() is false, the card counts as already open, and the user goes
                // straight to member detail without a face check.
                if (!userModel.canActive()) {
                    ToastUtils.toast("您已开卡，无需重复开卡")
                    navigateComposeToRoute("main_member_detail")
                    return
                }
                // Only the exact string "-1" skips face verification; null or any other value runs
                // startFace, and navigation then waits for its success callback.
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                    navigateComposeToRoute("main_member_detail")
                } else {
                    startFace {
                        navigateComposeToRoute("main_member_detail")
                    }
                }
            }

            UserIntent.CREATE_MEMBER -> {
                // For member creation, a false canActive() shows a dialog asking the user to log
                // off first and stops here.
                if (!userModel.canActive()) {
                    NoCardNoSuccessDialog().show(childFragmentManager, "NoCardNoSuccessDialog", msg = "请先下机再新办会员")
                    return
                }
                if (!userModel.canActive()) {
                    ToastUtils.toast("您已开卡，无需重复开卡")
                    navigateComposeToRoute("main_member_detail")
                    return
                }
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                    navigateComposeToRoute("main_member_detail")
                } else {
                    startFace {
                        navigateComposeToRoute("main_member_detail")
                    }
                }
            }

            // Charge, bill and password change share the same face gate as opening a card, with no
            // membership checks.
            UserIntent.CHARGE -> {
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                    navigateComposeToRoute("main_member_detail")
                } else {
                    startFace {
                        navigateComposeToRoute("main_member_detail")
                    }
                }
            }

            UserIntent.BILL -> {
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                    navigateComposeToRoute("main_member_detail")
                } else {
                    startFace {
                        navigateComposeToRoute("main_member_detail")
                    }
                }
            }

            UserIntent.CHANGE_PASSWORD -> {
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrFaceSwitch == "-1") {
                    navigateComposeToRoute("main_member_detail")
                } else {
                    startFace {
                        navigateComposeToRoute("main_member_detail")
                    }
                }
            }

            // Password query and fee-mode transfer go to member detail with no face check.
            UserIntent.VERIFY_PASSWORD_QUERY -> {
                navigateComposeToRoute("main_member_detail")
            }

            UserIntent.TRANSFER_FEE_MODE -> {
                navigateComposeToRoute("main_member_detail")
            }

            // thirdPayment "8" picks the XiongShiYe page, adds card_type to the JSON and uses
            // xiongSYEncrypt. Any other value uses the butler page with four fields and
            // xButlerEncrypt. For example, a null certType sends IdType.ID_CARD's code as
            // card_type.
            UserIntent.X_CARD_WRITE_OFF -> {
                val webUrl = if ("8" == MainDataModel.mainData.thirdPayment) {
                    XiongShiYeApiUrils.OTA_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://butler.vendor.example/selfscreen/#/ota/selfChargeOff?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(webUrl))
            }

            // Same URL-building pattern as above, pointing at the recharge pages.
            UserIntent.X_CARD_CHARGE -> {
                val webUrl = if ("8" == MainDataModel.mainData.thirdPayment) {
                    XiongShiYeApiUrils.RECHARGE_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://butler.vendor.example/selfscreen/#/recharge?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(webUrl))
            }

            // Same pattern, pointing at the new-member pages.
            UserIntent.X_CREATE_MEMBER -> {
                val webUrl = if ("8" == MainDataModel.mainData.thirdPayment) {
                    XiongShiYeApiUrils.NEW_MEMBER_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://butler.vendor.example/selfscreen/#/newMember?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(webUrl))
            }

            // Same pattern, pointing at the shopping or supermarket pages.
            UserIntent.X_SHOPPING -> {
                val webUrl = if ("8" == MainDataModel.mainData.thirdPayment) {
                    XiongShiYeApiUrils.SHOPPING_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://butler.vendor.example/selfscreen/#/supermarket?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(webUrl))
            }

            // Same pattern, pointing at the self-package pages.
            UserIntent.CHANGE_PACKAGE -> {
                val webUrl = if ("8" == MainDataModel.mainData.thirdPayment) {
                    XiongShiYeApiUrils.SELF_PACKAGE_URL + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code
                    ).toJson().xiongSYEncrypt()
                } else {
                    "https://butler.vendor.example/selfscreen/#/selfPackage?envInfo=" + hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain
                    ).toJson().xButlerEncrypt()
                }
                navigateComposeToRoute(MainRoutes.webViewRoute(webUrl))
            }

            else -> {
                // Any intent not listed above is only logged, and the screen stays where it is.
                ALog.i("意图跳转未实现:${viewModel.userInfo().userIntent}")
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The pending message is cleared right after its dialog is shown, so it appears at most
        // once per message that is set.
        if (noSuccessMsg.isNotEmpty()) {
            showNoSuccessMsg()
            noSuccessMsg = ""
        }

        // The status lambda runs for reader state changes. Any status other than "idle" replays
        // the cached GIF and switches the tip text to the recognising prompt, and the LiveData
        // returned by the query delivers the final read result.
        viewModel.queryPassportReaderResult { status ->
            if (status != "idle") {
                binding.iconPassportIv.replayGif(passportGifDrawable)
                binding.tip.text = getString(R.string.passport_recognize_tip)
            }
        }.observe(viewLifecycleOwner) {
            // A null result or one whose success() is false shows a generic passport-failure
            // dialog and never reaches checkResult.
            if (it != null && it.success()) {
                val idNo = it.idNo
                val name = it.name
                val avaFront = it.avatarData ?: ""
                val ava: String
                // When the reader returns no avatar data, the photo is read as Base64 from a fixed
                // file on shared storage.
                if (avaFront.isEmpty()) {
                    ava = ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
                } else {
                    ava = avaFront
                }
                // When the reader reports no ID type, the certificate type falls back to the
                // passport code.
                checkResult(idNo, name, ava,it.idType?.code?:IdType.PASSPORT.code)
            } else {
                showCommonErrorDialog("护照识别失败")
            }
        }
    }

    private fun showNoSuccessMsg() {
        val dialog = NoCardNoSuccessDialog()
        // The lambda is the dialog's dismiss action, and noSuccessMsg is read at call time, so
        // onResume must call this before clearing the message.
        dialog.show(childFragmentManager, "nocardnosuccess", {
            dialog.dismiss()
        }, noSuccessMsg)
    }

    override fun onDestroyView() {
        // Releases the drawable with the view, so the next initView loads a fresh copy instead of
        // reusing one tied to the old view.
        passportGifDrawable = null
        super.onDestroyView()
    }

    private fun startFace(onSuccess: () -> Unit) {
        // When useAlipay is false, neither callback is registered, so onSuccess never runs and the
        // caller does not navigate.
        if (AlipayFaceUtils.useAlipay) {
            // Passes the plain ID number, plain name and ID photo from the view model to the face
            // check.
            AlipayFaceUtils.startAlipayFace(viewModel.userInfo().idCardPlain,viewModel.userInfo().namePlain,viewModel.userInfo().idPhotoBase64,{
                // Switches to the main dispatcher on the fragment's lifecycleScope, so the live
                // photo is stored and navigation happens on the UI thread.
                lifecycleScope.launch(Dispatchers.Main) {
                    viewModel.updateLivePhoto(it)
                    onSuccess.invoke()
                }
            },
                {
                    lifecycleScope.launch(Dispatchers.Main) {
                        // Waits half a second before showing the face-check error message in the
                        // common error dialog.
                        delay(500L)
                        showCommonErrorDialog(it)
                    }
                }
            )
        }
    }

}
