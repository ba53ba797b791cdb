/*
 * Lets a user pick a timed package for an area and then either pay for it or write it off against
 * a card. initView loads the packages from OperationModel, shows the first area's items in a grid
 * and builds the area list for the picker dialog. onClick ignores taps until isInit is set.
 * Confirm and write-off both store the selected item's id, fee and area in MemberViewModel, then
 * either run startFace or go straight on. After a successful face check, startFace continues the
 * same path, and DomainConfig.writeOffCard records which one. openCardWithTime sends members with
 * enough balance to activation and everyone else to QR recharge.
 */
package com.miterix.selfopencard.features.open_card_with_time

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.kongzue.dialogx.dialogs.CustomDialog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.cwdr.enums.WriteOffCardType
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.CommonListModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.OpenCardWithTimeItemModel
import com.miterix.domain.entity.OpenCardWithTimePackageModel
import com.miterix.domain.entity.OperationModel
import com.miterix.feature.member.MemberViewModel
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentOpenCardWithTimeBinding
import com.miterix.ui_base.components.CommonListDialog
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.LogUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class OpenCardWithTimeFragment : HiltBaseFragment() {

    private lateinit var binding: FragmentOpenCardWithTimeBinding

    internal val viewModel: MemberViewModel by viewModels()


    /**
     * Each entry is one area with its items; initView reads datas[0], so the list must hold at
     * least one area.
     */
    private lateinit var datas: List<OpenCardWithTimePackageModel>
    private lateinit var openCardWithTimeAdapter: OpenCardWithTimeListAdapter
    /**
     * Mirrors datas as name/data pairs for CommonListDialog; the picker callback casts item.data
     * back to a list of OpenCardWithTimeItemModel.
     */
    private val areas = mutableListOf<CommonListModel>()
    override fun getLayoutId(): Int = R.layout.fragment_open_card_with_time

    override fun initView(view: View) {
        binding = FragmentOpenCardWithTimeBinding.bind(view)
        LogUtils.d("包时长选择界面", "进入包时长选择界面")
        binding.confirm.setOnClickListener(this)
        binding.writeOff.setOnClickListener(this)
        binding.cancel.setOnClickListener(this)
        binding.canUseAreaLayout.setOnClickListener(this)
        datas = OperationModel.getPackageData()
        openCardWithTimeAdapter = OpenCardWithTimeListAdapter()
        // Two columns of package tiles.
        binding.timeType.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.timeType.adapter = openCardWithTimeAdapter
        binding.canUseArea.text = datas[0].area
        openCardWithTimeAdapter.setNewInstance(datas[0].adapterData)
        // Cleared first so that running initView again does not add every area a second time.
        areas.clear()
        datas.forEach {
            val commonListModel = CommonListModel()
            commonListModel.name = it.area
            commonListModel.data = it.adapterData
            areas.add(commonListModel)
        }

        // Only the flag value "0" sends members to scan-to-pay; any other value lets members pay
        // from their balance, matching the branches in openCardWithTime. A missing or empty
        // storeConfList counts as a value other than "0".
        if ("0" != MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee) {
            if (viewModel.userInfo().isMember) {
                binding.confirm.text = getString(R.string.card_pay)
            }else{
                binding.confirm.text = getString(R.string.scan_to_pay)
            }
        }else{
            binding.confirm.text = getString(R.string.scan_to_pay)
        }

        // The value "-1" hides the write-off button, and any other value shows it; the list is
        // indexed directly, so it must hold at least one entry here.
        if ("-1" == MainDataModel.mainData.storeConfList!![0].isOpenCancelCard){
            binding.writeOff.visibility = View.GONE
        }else{
            binding.writeOff.visibility = View.VISIBLE
        }
        // 标记初始化完成
        isInit = true
    }

    /**
     * Stays false until initView finishes, so taps that arrive before the adapter and areas exist
     * do nothing.
     */
    private var isInit = false
    /**
     * Holds the dialog returned by showCommonList for the area picker.
     */
    private var commonListDialog: CustomDialog? = null
    override fun onClick(v: View?) {
        super.onClick(v)
        // 检查是否初始化完成
        if (!isInit) return

        if (v?.id == R.id.can_use_area_layout) {
            LogUtils.d("areas", globalGson.toJson(areas))
            // On selection the label changes and the adapter's status is cleared before the new
            // items are loaded, so a tile selected in the previous area does not stay selected.
            commonListDialog = CommonListDialog.showCommonList(binding.canUseAreaLayout, areas, onItemSelected = { item ->
                binding.canUseArea.text = item.name
                openCardWithTimeAdapter.clearAllStatus()
                openCardWithTimeAdapter.setNewInstance(item.data as MutableList<OpenCardWithTimeItemModel>?)
            })
        } else if (v?.id == R.id.confirm) {
            // Without a selection there is no id or fee to store, so the user is asked to choose
            // first.
            if (openCardWithTimeAdapter.selectItem == null) {
                showCommonErrorDialog("请先选择需要的包时段类型") {
                    commonErrorDialog?.dismiss()
                }
                return
            }
            // Stores id, fee as a Double and area; openCardWithTime later reads the fee back as
            // userInfo().fixedFee.
            openCardWithTimeAdapter.selectItem?.run {
                viewModel.setFixedData(id, fee.toDouble(), area)
            }
            // Face check runs unless faceRecognition is "-1" or the user has already passed it; a
            // missing config is not "-1", so it also triggers the check.
            if ("-1" != MainDataModel.mainData.machineConfModel?.accountSafeSet?.faceRecognition && !viewModel.userInfo().isVerifyFace){
                startFace()
            }else{
                openCardWithTime()
            }
        } else if (v?.id == R.id.write_off) {
            if (openCardWithTimeAdapter.selectItem == null) {
                showCommonErrorDialog("请先选择需要的包时段类型") {
                    commonErrorDialog?.dismiss()
                }
                return
            }
            openCardWithTimeAdapter.selectItem?.run {
                viewModel.setFixedData(id, fee.toDouble(), area)
            }
            if ("-1" != MainDataModel.mainData.machineConfModel?.accountSafeSet?.faceRecognition && !viewModel.userInfo().isVerifyFace){
                // Set before the face check so its success callback opens write-off instead of
                // calling openCardWithTime.
                DomainConfig.writeOffCard = true
                startFace()
            }else{
                // The write-off screen gets the package type and the selected item as a
                // Serializable.
                navigateComposeToRoute("main_write_off_card", Bundle().apply {
                    putInt("type", WriteOffCardType.OPEN_CARD_WITH_TIME.type)
                    putSerializable("data", openCardWithTimeAdapter.selectItem as Serializable)
                })
            }
        } else if (v?.id == R.id.cancel) {
            // Clears the stored package, and disables cancel so a second tap cannot pop the screen
            // twice.
            viewModel.setFixedData(null)
            binding.cancel.isEnabled = false
            popComposeBack()
        }
    }

    /**
     * Starts Alipay face verification with the user's id number, name and id photo, but only when
     * AlipayFaceUtils.useAlipay is true.
     */
    private fun startFace(){
        if (AlipayFaceUtils.useAlipay) {
            AlipayFaceUtils.startAlipayFace(
                viewModel.userInfo().idCardPlain, viewModel.userInfo().namePlain, viewModel.userInfo().idPhotoBase64,
                onSuccess = { photoBase64 ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        // 延迟500ms
                        delay(500)
                        // The captured photo is stored before the flow continues.
                        viewModel.updateLivePhoto(photoBase64)
                        if (DomainConfig.writeOffCard) {
                            // Reset here so a later confirm is not sent to write-off.
                            DomainConfig.writeOffCard = false
                            navigateComposeToRoute("main_write_off_card", Bundle().apply {
                                putInt("type", WriteOffCardType.OPEN_CARD_WITH_TIME.type)
                                putSerializable("data", openCardWithTimeAdapter.selectItem as Serializable)
                            })
                        } else {
                            openCardWithTime()
                        }
                    }
                },
                onFailed = { msg ->
                    showCommonErrorDialog(msg)
                }
            )
        }
    }

    /**
     * Chooses how to pay for the package stored by setFixedData. Members pay by QR when the store
     * flag is "0" and otherwise from their balance, while non-members always go to QR recharge.
     */
    internal fun openCardWithTime(){
        val packageCharge = viewModel.userInfo().isMember
        if (packageCharge){
            // When this flag is "0", members also pay by QR, using the same charge model as
            // non-members.
            if ("0" == MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee) {
                // The recharge equals the package fee, with no reward and style "custom".
                val chargePackageModel = ChargePackageModel().apply {
                    rechargeMoney = viewModel.userInfo().fixedFee
                    rewardMoney = 0.0
                    style = "custom"
                }
                // The sub-intent is pushed before navigating so the charge is recorded as an
                // open-card-with-time payment.
                viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_WITH_TIME_CHARGE)
                navigateComposeToRoute("main_scan_qr_charge", Bundle().apply {
                    putSerializable("data", chargePackageModel as Serializable)
                })
            }else{
                // 检查会员余额是否 >= 包时段费用
                val overage = viewModel.userInfo().memberInfo?.overage ?: 0.0
                val fixedFee = viewModel.userInfo().fixedFee // 包时段费用

                // Example: an overage of 50.0 and a fixedFee of 30.0 continues to activation,
                // while an overage of 20.0 shows "当前余额不足". With no memberInfo the overage is 0.0,
                // so any positive fee fails.
                if (overage >= fixedFee) {
                    // 余额足够，调用接口进行激活并建卡
                    showLoading("正在开卡")
                    // ONLINE_CERT, FACE and NO_CERT go straight to confirmActive; every other mode
                    // posts card info first.
                    if (setOf(OpenCardCertMode.ONLINE_CERT, OpenCardCertMode.FACE, OpenCardCertMode.NO_CERT).contains(viewModel.userInfo().openCardCertMode)) {
                        viewModel.confirmActive().observe(viewLifecycleOwner) { resp: ConfirmActivateRsp? ->
                            if (resp != null && resp.success) {
                                hideLoading()
                                // Only FACE and NO_CERT report the result. When isTollShowConfirm
                                // is not "-1", the message says the request awaits confirmation at
                                // the counter.
                                if (setOf(OpenCardCertMode.FACE, OpenCardCertMode.NO_CERT).contains(viewModel.userInfo().openCardCertMode)) {
                                    viewModel.uploadNoCertPayResult(
                                        "开卡成功",
                                        if ("-1"!=MainDataModel.mainData.storeConfList!![0].isTollShowConfirm) "刷脸开卡信息提交成功等待吧台确认" else "刷脸开卡成功"
                                    )
                                }
                                // On success the stack pops back to the member detail screen.
                                popComposeToRoute("main_member_detail")
                            } else if (resp != null && resp.needBindPhone) {
                                LogUtils.i("开卡不成功需要绑定手机")
                                // Activation needs a bound phone, so the user goes to bind one
                                // instead of seeing an error.
                                navigateComposeToRoute("main_member_bind_phone")
                            } else {
                                if (setOf(OpenCardCertMode.FACE, OpenCardCertMode.NO_CERT).contains(viewModel.userInfo().openCardCertMode)) {
                                    // The failure report includes the whole response text, or
                                    // "null" when there was no response.
                                    viewModel.uploadNoCertPayResult("开卡失败", "刷脸开卡失败(${resp})")
                                }
                                showCommonErrorDialog(resp?.errorMsg ?: "开卡失败")
                            }
                        }
                    } else {
                        // Here a null or empty string from postActiveCardInfo counts as success
                        // and leads to confirmActive; any other text shows "开卡失败".
                        val activeCardData = viewModel.postActiveCardInfo()
                        activeCardData.observe(viewLifecycleOwner) { res : String? ->
                            if (isNullOrEmpty(res)){
                                viewModel.confirmActive().observe(viewLifecycleOwner) { resp: ConfirmActivateRsp? ->
                                    if (resp != null && resp.success) {
                                        hideLoading()
                                        popComposeToRoute("main_member_detail")
                                    } else if (resp != null && resp.needBindPhone) {
                                        LogUtils.i("开卡不成功需要绑定手机")
                                        navigateComposeToRoute("main_member_bind_phone")
                                    } else {
                                        showCommonErrorDialog(resp?.errorMsg ?: "开卡失败")
                                    }
                                }
                            }else{
                                showCommonErrorDialog("开卡失败")
                            }
                        }
                    }


                } else {
                    // Stops here without storing anything, so the user can pick a cheaper package
                    // or top up.
                    GlobalCommonDialogController.show("当前余额不足")
                    return
                }

            }
        }else{
            // Non-members always recharge exactly the package fee through the QR charge screen.
            val chargePackageModel = ChargePackageModel().apply {
                rechargeMoney = viewModel.userInfo().fixedFee
                rewardMoney = 0.0
                style = "custom"
            }
            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_WITH_TIME_CHARGE)
            navigateComposeToRoute("main_scan_qr_charge", Bundle().apply {
                putSerializable("data", chargePackageModel as Serializable)
            })
        }
    }
}
