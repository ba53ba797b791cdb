/*
 * Shows a two-column grid of charge packages for the current user and sends the chosen one to the
 * charge, custom charge or write-off screens. initView picks one of two package sources from the
 * first store config entry and the user's member flag. It observes that source, sets the
 * custom-charge button, fills the adapter and then sets isInit. onClick ignores every button until
 * isInit is true. The chosen package is mirrored into the compose bridge view model, and
 * restoreSelectedPackage selects it again whenever a new list loads.
 */
package com.miterix.selfopencard.features.charge

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.miterix.domain.cwdr.enums.WriteOffCardType
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.feature.charge.ChargeViewModel
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.selfopencard.R
import com.miterix.selfopencard.databinding.FragmentChargeSelectBinding
import com.miterix.selfopencard.features.main.ChargePackageSelectionState
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.utils.log.LogUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable

@AndroidEntryPoint
class ChargeSelectFragment : Hilt_ChargeSelectFragment() {

    private val viewModel by viewModels<ChargeViewModel>()
    /**
     * Created in initView; its selectItem is the package that the charge and write-off buttons act
     * on.
     */
    var adapter: ChargeListAdapter?=null
    /**
     * Set only after a package list arrives or the empty-list dialog is shown; until then onClick
     * returns early, so buttons pressed before data loads do nothing.
     */
    var isInit = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_charge_select
    }

    private lateinit var binding: FragmentChargeSelectBinding

    override fun initView(view: View) {
        binding = FragmentChargeSelectBinding.bind(view)
        // peek() must not return null here, or the !! throws.
        LogUtils.d("充值类型", viewModel.userInfo().userSubIntent.peek()!!.name)
        binding.charge.setOnClickListener(this)
        binding.cancel.setOnClickListener(this)
        binding.writeOff.setOnClickListener(this)
        binding.customCharge.setOnClickListener(this)
        // Every item tap stores the model in the bridge straight away, not only when charging.
        adapter = ChargeListAdapter { model ->
            saveSelectedPackage(model)
        }
        binding.chargeList.setLayoutManager(GridLayoutManager(context, 2))
        binding.chargeList.setAdapter(adapter)

        // Only the first storeConfList entry is ever read; a null list throws here and an empty
        // one throws at the index.
        val storeConfList = MainDataModel.mainData.storeConfList!!
        // Members of stores whose swRule is not "-1" get packages from getQDDChargePackage.
        // Everyone else uses getCwdrChargePackage, whose result holds separate first-charge,
        // member and temp lists.
        if ("-1" != storeConfList[0].swRule && viewModel.userInfo().isMember) {
            val qddChargePackage = viewModel.getQDDChargePackage()
            qddChargePackage.observe(viewLifecycleOwner) { list ->
                if (list.isEmpty()) {
                    showCommonErrorDialog("暂无充值规则") {
                        popComposeToRoute("main_member_detail")
                    }
                    isInit = true
                } else {
                    // Custom charge is hidden while creating a member; otherwise the memberUser
                    // flag decides.
                    if (viewModel.userInfo().userIntent.peek() == UserIntent.CREATE_MEMBER) {
                        binding.customCharge.visibility = View.GONE
                    } else {
                        val storeConfList = MainDataModel.mainData.storeConfList!!
                        if ("-1" == storeConfList[0].memberUser) {
                            binding.customCharge.visibility = View.GONE
                        } else {
                            binding.customCharge.visibility = View.VISIBLE
                        }
                    }
                    setChargePackages(list.toMutableList())
                    isInit = true
                }
            }
        } else {
            val getCwdrChargePackage = viewModel.getCwdrChargePackage()
            getCwdrChargePackage.observe(viewLifecycleOwner) { chargePackage ->
                if (viewModel.userInfo().userSubIntent.peek() == UserSubIntent.NEW_MEMBER_CHARGE) {
                    binding.customCharge.visibility = View.GONE
                    setChargePackages(chargePackage.firstChargeList)
                } else if (viewModel.userInfo().isMember) {
                    val storeConfList = MainDataModel.mainData.storeConfList!!
                    if ("-1" == storeConfList[0].memberUser) {
                        binding.customCharge.visibility = View.GONE
                    } else {
                        binding.customCharge.visibility = View.VISIBLE
                    }
                    setChargePackages(chargePackage.memberChargeList)
                } else {
                    val storeConfList = MainDataModel.mainData.storeConfList!!
                    if ("-1" == storeConfList[0].tempUser) {
                        binding.customCharge.visibility = View.GONE
                    } else {
                        binding.customCharge.visibility = View.VISIBLE
                    }
                    setChargePackages(chargePackage.tempChargeList)
                }
                isInit = true
            }
        }
        val cancelCardConfList = MainDataModel.mainData.storeConfList!!

        // The write-off button is shown unless isOpenCancelCard is "-1", whichever package source
        // was used.
        if ("-1" != cancelCardConfList[0].isOpenCancelCard) {
            binding.writeOff.visibility = View.VISIBLE
        } else {
            binding.writeOff.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (!isInit) {
            return
        }
        val bundle = Bundle()
        when (v?.id) {
            R.id.custom_charge -> {
                //自定义充值
                binding.customCharge.isEnabled = false
                // Passes the whole package list on to the custom charge screen.
                bundle.putSerializable("data", adapter?.data as Serializable)
                binding.customCharge.isEnabled = true
                navigateComposeToRoute("main_CUSTOM_CHARGE", bundle)
            }

            R.id.charge -> {
                //充值
                binding.charge.isEnabled = false
                if (adapter?.selectItem != null) {
                    if (viewModel.userInfo().isOpenCardWithTime) {
                        // For time-based card opening the package must cover fixedFee. For
                        // example, rechargeMoney 50 against fixedFee 80 shows the error and stops.
                        if (adapter?.selectItem!!.rechargeMoney < viewModel.userInfo().fixedFee) {
                            showCommonErrorDialog("当前充值金额小于包时段金额，请重新选择") {
                                commonErrorDialog?.dismiss()
                            }
                            binding.charge.isEnabled = true
                            return
                        }
                    }
                    val storeConfList = MainDataModel.mainData.storeConfList!!

                    // Same test as the source choice in initView: QDD packages are tagged
                    // "custom", the others "meal", before being passed on.
                    if ("-1" != storeConfList[0].swRule && viewModel.userInfo().isMember) {
                        adapter?.selectItem!!.style = ("custom")
                    } else {
                        adapter?.selectItem!!.style = ("meal")
                    }

                    saveSelectedPackage(adapter?.selectItem)
                    bundle.putSerializable(
                        "data",
                        adapter?.selectItem
                    )
                    binding.charge.isEnabled = true
                    navigateComposeToRoute("main_scan_qr_charge", bundle)
                } else {
                    ToastUtils.toast("请选择充值金额！")
                    binding.charge.isEnabled = true
                }
            }

            R.id.write_off -> {
                // Sends the CHARGE write-off type with the current selection, which is null if
                // nothing is selected.
                bundle.putInt("type", WriteOffCardType.CHARGE.type)
                saveSelectedPackage(adapter?.selectItem)
                bundle.putSerializable("data", adapter?.selectItem)
                navigateComposeToRoute("main_write_off_card", bundle)
            }

            R.id.cancel -> {
                binding.cancel.isEnabled = false
                // A non-member who is not creating a member, has depositFee exactly 0.0 and is
                // offline is treated as a temp card and deactivated before going back.
                if (!viewModel.userInfo().isMember && viewModel.userInfo().userIntent
                        .peek() != UserIntent.CREATE_MEMBER && viewModel.userInfo().depositFee == 0.0 &&
                    !viewModel.userInfo().isOnline
                ) {
                    //临时卡，这里要走注销
                    viewModel.deactivateTempCard()
                    popComposeBack()
                } else {
                    popComposeBack()
                }
            }

            else -> {}
        }
    }

    private fun setChargePackages(packages: MutableList<ChargePackageModel>?) {
        // Replaces the adapter data first, so the saved selection is searched in the new list.
        adapter?.setNewInstance(packages)
        restoreSelectedPackage()
    }

    /**
     * Selects the first package matching the saved id, type, amounts and title. Nothing is
     * selected if there is no match, no bridge or no adapter data.
     */
    private fun restoreSelectedPackage() {
        val selection = composeBridgeViewModel()?.getChargePackageSelection() ?: return
        val adapterData = adapter?.data ?: return
        val index = adapterData.indexOfFirst {
            selection.matches(it.id, it.type, it.rechargeMoney, it.rewardMoney, it.chargeTitle)
        }
        if (index >= 0) {
            adapter?.selectPosition(index)
        }
    }

    /**
     * A null item saves a null state, which clears any earlier selection.
     */
    private fun saveSelectedPackage(item: ChargePackageModel?) {
        val state = item?.let {
            ChargePackageSelectionState(it.id, it.type, it.rechargeMoney, it.rewardMoney, it.chargeTitle)
        }
        composeBridgeViewModel()?.saveChargePackageSelection(state)
    }

}
