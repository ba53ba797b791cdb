/*
 * Lets the user pick an area and a timed package, then switches the member's or temp card's
 * consumption mode. initView loads the package list from OperationModel, shows the first area's
 * items in a two-column grid, and mirrors every area into a list for the picker dialog. isInit
 * keeps clicks ignored until that setup has finished. On confirm, the first store config's fee
 * flag decides between opening the charge screen with a custom ChargePackageModel and sending the
 * member or temp transfer request, whose observed result either pops to member detail or shows an
 * error. Cancel disables itself and navigates back.
 */
package com.miterix.selfopencard.features.transfer_consumption

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.kongzue.dialogx.dialogs.CustomDialog
import com.valvora.sikcore.extension.getGlobalGson
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.CommonListModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.OpenCardWithTimeItemModel
import com.miterix.domain.entity.OpenCardWithTimePackageModel
import com.miterix.domain.entity.OperationModel
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.feature.transfer.consumption.member.TransferConsumptionMemberViewModel
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentTransferConsumptionSelectAreaBinding
import com.miterix.ui_base.components.CommonListDialog
import com.miterix.ui_base.utils.log.LogUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class TransferConsumptionSelectAreaFragment : HiltBaseFragment() {

    private val viewModel: TransferConsumptionMemberViewModel by viewModels()
    private lateinit var binding: FragmentTransferConsumptionSelectAreaBinding
    override fun getLayoutId(): Int = R.layout.fragment_transfer_consumption_select_area
    private lateinit var datas: List<OpenCardWithTimePackageModel>
    private lateinit var adapter: TransferConsumptionSelectAreaListAdapter
    /**
     * Built one entry per package in initView: name holds the area and data holds that area's item
     * list, which the dialog callback casts back for the adapter.
     */
    private val areas: MutableList<CommonListModel> = mutableListOf()

    private var commonListDialog: CustomDialog? = null

    /**
     * Set only at the end of initView, so onClick does nothing until the grid, the label and the
     * area list all exist.
     */
    private var isInit = false

    override fun initView(view: View) {
        binding = FragmentTransferConsumptionSelectAreaBinding.bind(view)
        LogUtils.d("模式转换区域选择界面", "进入")
        binding.confirm.setOnClickListener(this)
        binding.cancel.setOnClickListener(this)
        binding.canUseAreaLayout.setOnClickListener(this)

        datas = OperationModel.getPackageData()
        adapter = TransferConsumptionSelectAreaListAdapter()
        binding.timeType.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.timeType.adapter = adapter
        // The first package seeds both the area label and the grid, so the package list needs at
        // least one entry here.
        binding.canUseArea.text = datas[0].area
        adapter.setNewInstance(datas[0].adapterData)
        // Cleared first so that a repeated initView does not append a second copy of every area.
        areas.clear()
        for (model in datas) {
            val commonListModel = CommonListModel()
            commonListModel.name = model.area
            commonListModel.data = model.adapterData
            areas.add(commonListModel)
        }

        isInit = true

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (isInit) {
            when (v?.id) {
                R.id.can_use_area_layout -> {
                    LogUtils.d("areas", getGlobalGson().toJson(areas))
                    // The callback receives the chosen area entry; the adapter's status is cleared
                    // before the new item list is set.
                    commonListDialog = CommonListDialog.showCommonList(binding.canUseAreaLayout, areas) {
                        binding.canUseArea.text = it.name
                        adapter.clearAllStatus()
                        adapter.setNewInstance(it.data as MutableList<OpenCardWithTimeItemModel>?)
                    }
                }
                R.id.confirm -> {
                    // Nothing is sent without a grid selection; the error dialog appears and the
                    // method returns before the loading indicator is shown.
                    if (null == adapter.selectItem) {
                        showCommonErrorDialog("请先选择需要的包时类型") {
                            commonErrorDialog?.dismiss()
                        }
                        return
                    }
                    // This loading indicator is hidden only in the observers' error paths; the
                    // charge and success branches navigate away while it is still showing.
                    showLoading("正在转模式")
                    val selectItem = adapter.selectItem
                    // When the store's fee flag is "0", the mode change goes through the charge screen first
                    if ("0" == MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee) {
                        val chargePackageModel = ChargePackageModel()
                        // The item's fee string becomes the recharge amount, so a fee of "30"
                        // gives 30.0; a missing item or fee gives 0.0.
                        chargePackageModel.rechargeMoney = adapter.selectItem?.fee?.toDouble() ?: 0.0
                        chargePackageModel.rewardMoney = 0.0
                        chargePackageModel.style = "custom"
                        // The intent and the item's id, fee and area are stored on the view model
                        // before navigating, so they are set when the charge route opens.
                        viewModel.pushUserSubIntent(UserSubIntent.TRANSFER_FEE_MODE_CHARGE)
                        (adapter.selectItem)?.let { safeItem ->
                            viewModel.setFixedData(
                                safeItem.id,
                                safeItem.fee.toDouble(),
                                safeItem.area
                            )
                        }
                        val bundle = Bundle()
                        // The charge model travels to the main_scan_qr_charge route under the key
                        // "data".
                        bundle.putSerializable("data", chargePackageModel)
                        navigateComposeToRoute("main_scan_qr_charge", bundle)
                    } else {
                        // Membership chooses the request; both paths store the same fixed data
                        // first and treat the result the same way.
                        if (viewModel.userInfo().isMember) {
                            viewModel.setFixedData(
                                selectItem?.id,
                                selectItem?.fee?.toDouble() ?: 0.0,
                                selectItem?.area
                            )
                            // A null or empty result means success and pops back to
                            // main_member_detail; any other string is shown as an error after
                            // hiding the loading indicator.
                            viewModel.memberTransferConsumption().observe(viewLifecycleOwner) {
                                if (it.isNullOrEmpty()) {
                                    popComposeToRoute("main_member_detail")
                                    return@observe
                                }
                                hideLoading()
                                showCommonErrorDialog(it)
                            }
                        } else {
                            viewModel.setFixedData(
                                selectItem?.id,
                                selectItem?.fee?.toDouble() ?: 0.0,
                                selectItem?.area
                            )
                            // The temp-card request, with the member branch's result handling:
                            // null or empty pops to member detail, anything else is shown as an error.
                            viewModel.tempTransferConsumption().observe(viewLifecycleOwner) {
                                if (it.isNullOrEmpty()) {
                                    popComposeToRoute("main_member_detail")
                                    return@observe
                                }
                                hideLoading()
                                showCommonErrorDialog(it)
                            }
                        }
                    }

                }
                R.id.cancel -> {
                    // Disabled before popping so that further taps cannot start a second back
                    // navigation.
                    binding.cancel.isEnabled = false
                    popComposeBack()
                }
            }
        }
    }

}
