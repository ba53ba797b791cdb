/*
 * Runs the payment step for a chosen charge package: it reads the package from the arguments,
 * fills in the user's details and the amount, and builds a ChargeDataModel from the view model's
 * user info. When the MQTT push link is up and the charge way is not b2c, it asks the view model
 * for a charge order and shows the returned URL as a QR code. The order reply is kept in
 * chargeInfoModel, and handleEvent uses its orderId to filter payment pushes. A scanned payment
 * code starts a new order, and the lifecycle callbacks post EventBus messages that switch scan
 * input on and off.
 */
package com.miterix.selfopencard.features.charge

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import coil.load
import com.blankj.utilcode.util.KeyboardUtils
import com.drake.spannable.setSpan
import com.drake.spannable.span.ColorSpan
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.file.FileStorageUtils
import com.valvora.sikimage.QRCodeUtils
import com.valvora.siknet.mqtt.EMQXHelper
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.cwdr.model.rsp.CwdrChargeQrRsp
import com.miterix.domain.entity.ChargeDataModel
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.PushModel
import com.miterix.domain.entity.TempActiveModel
import com.miterix.feature.charge.ChargeViewModel
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentChargePageBinding
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.components.GlobalFeatureDialogController
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.voice.VoiceUtil
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.EventBus

@AndroidEntryPoint
class ChargePageFragment : HiltBaseFragment() {
    private lateinit var binding: FragmentChargePageBinding
    private val viewModel by viewModels<ChargeViewModel>()
    /**
     * Package read from the "data" argument in initView; its id and style are passed to every
     * getChargeQr call.
     */
    private var chargeData: ChargePackageModel? = null
    /**
     * Left uninitialized when initView returns early on a lost MQTT connection, which is why the
     * scan_input branch checks isInitialized first.
     */
    private lateinit var chargeDataModel: ChargeDataModel
    /**
     * Both start at 0.0 but are replaced by the package's rechargeMoney and rewardMoney, which may
     * be null.
     */
    private var amount: Double? = 0.0
    private var reward: Double? = 0.0

    /**
     * Last order reply from getChargeQr; its orderId decides whether a paySuccess or payFailed
     * push belongs to this screen.
     */
    var chargeInfoModel: CwdrChargeQrRsp? = null
    private var isCanceling: Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_charge_page

    override fun initView(view: View) {
        binding = FragmentChargePageBinding.bind(view)

        // The second argument is passed to VoiceUtil unchanged.
        VoiceUtil.getInstance().speech("充值前请确认用户信息", "5")
        binding.apply {
            cancel.setOnClickListener(this@ChargePageFragment)
            chargeQrTips.setOnClickListener(this@ChargePageFragment)
        }
        chargeData = arguments?.getSerializable("data") as ChargePackageModel
        amount = chargeData?.rechargeMoney
        reward = chargeData?.rewardMoney
        ALog.i("奖励金额:$reward")
        // The same name and ID card text, run through getDealName and getDealIdCard, fills both
        // the b2c card and the QR card, because only one of them is shown later.
        binding.name.text =
            getDealName(viewModel.userInfo().namePlain ?: "")
        binding.idcard.text =
            getDealIdCard(viewModel.userInfo().idCardPlain ?: "")

        binding.b2cName.text =
            getDealName(viewModel.userInfo().namePlain ?: "")
        binding.b2cIdcard.text =
            getDealIdCard(viewModel.userInfo().idCardPlain ?: "")


        // The label before the amount is five characters long, so a span from 5 to the end colours
        // only the number and unit. For example, with an amount of 50.0 the text has 10 characters
        // and "50.0元" turns red.
        val text = "支付金额：${amount}元"
        binding.chargeNum.text = text.setSpan(ColorSpan(resources.getColor(R.color.color_hint_red)), 5, text.length)
        binding.b2cChargeNum.text = text.setSpan(ColorSpan(resources.getColor(R.color.color_hint_red)), 5, text.length)
        // Without a push connection no payment result could arrive, so a dialog is shown whose
        // action returns to main_member_detail, and no order is created.
        if (!EMQXHelper.getInstance().isMqttConnect) {
            GlobalCommonDialogController.show(
                "推送服务器连接失败"
            ) {
                popComposeToRoute("main_member_detail")
            }

            return
        }

        chargeDataModel = ChargeDataModel()
        chargeDataModel.name = viewModel.userInfo().namePlain ?: ""
        chargeDataModel.idCard = viewModel.userInfo().idCardPlain ?: ""
        // Both photos are saved as Base64 text under selfOpenCard/Photo, in files named by the
        // plain ID card number plus a fixed suffix. A missing photo writes an empty file.
        FileStorageUtils.writeText(
            "selfOpenCard/Photo", "${viewModel.userInfo().idCardPlain}idPhoto.txt",
            viewModel.userInfo().idPhotoBase64 ?: ""
        )
        FileStorageUtils.writeText(
            "selfOpenCard/Photo", "${viewModel.userInfo().idCardPlain}livePhoto.txt",
            viewModel.userInfo().livePhotoBase64 ?: ""
        )
        // Stores the enum name of the sub-intent returned by peek, not its code.
        chargeDataModel.chargeType = viewModel.userInfo().userSubIntent.peek().name
        // Null modes fall back to NORMAL and ID_CARD, so cardType and certType always hold a code.
        chargeDataModel.cardType =
            (viewModel.userInfo().openCardCertMode ?: OpenCardCertMode.NORMAL).code
        chargeDataModel.certType =
            (viewModel.userInfo().certType ?: IdType.ID_CARD).code
        chargeDataModel.amount = amount!!
        chargeDataModel.reward = reward!!
        chargeDataModel.fixedId = viewModel.userInfo().fixedId
        chargeDataModel.areaDesc = viewModel.userInfo().areaDesc

        chargeDataModel.isMember = viewModel.userInfo().memberInfo != null
        chargeDataModel.password = viewModel.userInfo().password
        chargeDataModel.phone = viewModel.userInfo().phone
        chargeDataModel.memLevel = viewModel.userInfo().memberInfo?.memberLevel


        // With b2c no QR order is requested here; any other value shows the QR card and creates
        // the order at once.
        if (MainDataModel.mainData.chargeWay == "b2c") {
            binding.b2cInfoCardView.visibility = View.VISIBLE
            binding.infoCardView.visibility = View.GONE
        } else {
            binding.b2cInfoCardView.visibility = View.GONE
            binding.infoCardView.visibility = View.VISIBLE
            //b2b或 其他
            viewModel.getChargeQr(
                chargeData?.id!!,
                chargeData?.style!!,
                amount,
                reward, globalGson.toJson(chargeDataModel)
            ).observe(viewLifecycleOwner) {
                // A null reply leaves chargeInfoModel as it was, so later pushes are compared
                // against the old orderId, or against null.
                if (it != null) {
                    // A temporary record keyed by the new orderId is stored only for non-members
                    // in NORMAL mode.
                    if (!viewModel.userInfo().isMember && viewModel.userInfo().openCardCertMode == OpenCardCertMode.NORMAL) {
                        TempActiveModel.add(
                            TempActiveModel(
                                it.orderId, viewModel.userInfo().idCardPlain ?: "",
                                viewModel.userInfo().namePlain ?: "",
                                viewModel.userInfo().idPhotoBase64.toString(),
                                viewModel.userInfo().livePhotoBase64.toString()
                            )
                        )
                    }


                    chargeInfoModel = it
                    binding.chargeQr.load(QRCodeUtils.createQRCode(it.url.toString(), 98))
                }
            }
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.cancel -> {
                //退出支付
                if (viewModel.userInfo().isOpenCardWithTime && !DomainConfig.fromMember && viewModel.userInfo().userSubIntent.peek() != UserSubIntent.TRANSFER_FEE_MODE_CHARGE) {
                    popComposeToRoute("main_open_card_select_package")
                } else {
                    // A confirmation is asked for only when the user is not a member, is not
                    // creating one, has a zero deposit fee and is not online; every other case
                    // leaves at once.
                    if (!viewModel.userInfo().isMember && viewModel.userInfo().userIntent.peek() != UserIntent.CREATE_MEMBER && viewModel.userInfo().depositFee == 0.0 && !viewModel.userInfo().isOnline) {
                        GlobalFeatureDialogController.showConfirm(
                            message = "如果退出，本次充值将会失败!",
                            onConfirm = { popComposeBack() }
                        )
                    } else {
                        popComposeBack()
                    }
                }


            }
        }
    }

    override fun handleEvent(data: PushModel<*>) {
        super.handleEvent(data)
        // The bundle carries the push code and message, but only the toBindPhonePage branch passes
        // it on.
        val bundle = Bundle()
        bundle.putInt("code", data.code)
        bundle.putString("msg", data.msg)
        when (data.type) {
            "paySuccess" -> {
                // Pushes for other orders are logged and dropped. Before any order exists,
                // chargeInfoModel is null, so any push that has an orderId is dropped.
                if (data.orderId != chargeInfoModel?.orderId) {
                    ALog.i("paySuccess订单号不一致:${data.orderId},${chargeInfoModel?.orderId}")

                    return
                }

                LogUtils.d("push", "充值成功")
                // Every branch, whatever the cert mode or sub-intent, pops back to
                // main_member_detail.
                if (arrayOf(
                        OpenCardCertMode.NO_CERT,
                        OpenCardCertMode.FACE
                    ).contains(viewModel.userInfo().openCardCertMode) && arrayOf(
                        UserSubIntent.OPEN_CARD_WITH_TIME_CHARGE
                    ).contains(viewModel.userInfo().userSubIntent.peek())
                ) {
                    popComposeToRoute("main_member_detail")
                } else {
                    if (viewModel.userInfo().userSubIntent.peek() == UserSubIntent.TRANSFER_FEE_MODE_CHARGE) {
                        popComposeToRoute("main_member_detail")
                    } else {
                        popComposeToRoute("main_member_detail")
                    }

                }

            }

            "payFailed" -> {
                if (data.orderId != chargeInfoModel?.orderId) {
                    ALog.i("payFailed订单号不一致:${data.orderId},${chargeInfoModel?.orderId}")

                    return
                }
                LogUtils.d("push", "充值失败")
                // An empty message goes to showTollSystemDisConnect. Otherwise the message appears
                // in a ChargeCheckDialog whose callback calls toMain.
                if (TextUtils.isEmpty(data.msg)) {
                    showTollSystemDisConnect()
                } else {
                    ChargeCheckDialog().show(
                        childFragmentManager,
                        "ChargeFail",
                        { toMain() }, data.msg
                    )
                }
            }

            "scan_input" -> {
                // Scanned payment codes are ignored in c2b mode or before the charge data is set
                // up. Otherwise the scanned code goes into a new order request.
                if (MainDataModel.mainData.noCardPayWay != "c2b" && ::chargeDataModel.isInitialized) {//非扫码支付
                    LogUtils.d("支付码", data.data.toString().logEncrypt())
                    isCanceling = true
                    KeyboardUtils.hideSoftInput(requireActivity())

                    // Same request as in initView, with the scanned code passed as an extra
                    // argument before the JSON form of chargeDataModel.
                    viewModel.getChargeQr(
                        chargeData?.id!!, chargeData?.style!!, amount, reward,
                        data.data.toString(), globalGson.toJson(chargeDataModel)
                    ).observe(viewLifecycleOwner) {
                        if (it != null) {
                            if (!viewModel.userInfo().isMember && viewModel.userInfo().openCardCertMode == OpenCardCertMode.NORMAL) {
                                TempActiveModel.add(
                                    TempActiveModel(
                                        it.orderId, viewModel.userInfo().idCardPlain ?: "",
                                        viewModel.userInfo().namePlain ?: "",
                                        viewModel.userInfo().idPhotoBase64.toString(),
                                        viewModel.userInfo().livePhotoBase64.toString()
                                    )
                                )
                            }
                            // Only the reply is kept here; no QR is drawn for a scanned-code
                            // order.
                            chargeInfoModel = it
                        }
                    }
                }
            }
            "toBindPhonePage" -> {
                navigateComposeToRoute("main_member_bind_phone", bundle)
            }
        }
    }

    /**
     * Each time the page comes to the front it asks the scan receiver to resume and marks
     * Config.inScan.
     */
    override fun onResume() {
        super.onResume()
        val data = PushModel<Any>()
        data.type = "resumeScanReceiverData"
        EventBus.getDefault().post(data)
        Config.inScan = true
    }

    /**
     * Scan data is paused here, but Config.inScan stays true until onStop clears it.
     */
    override fun onPause() {
        super.onPause()
        val data = PushModel<Any>()
        data.type = "pauseScanReceiverData"
        EventBus.getDefault().post(data)

    }

    override fun onStop() {
        super.onStop()
        Config.inScan = false

    }

}
