/*
 * Shows the screen that ends checkout: initView binds the given view, picks a success message by
 * whether the user has member info, and returns to the main_home route when confirm is tapped.
 */
package com.miterix.selfopencard.features.bill

import android.view.View
import androidx.fragment.app.viewModels
import com.miterix.feature.bill.BillViewModel
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentBillFinishBinding
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.view.setDebouncedClickListener
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class BillFinishFragment : HiltBaseFragment() {
    private lateinit var binding: FragmentBillFinishBinding

    private val viewModel: BillViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.fragment_bill_finish

    override fun initView(view: View) {
        // The binding is set only here, so any access to it before initView runs throws.
        binding = FragmentBillFinishBinding.bind(view)
        LogUtils.d("结账结束界面", "进入结账结束界面")
        // Non-null member info selects the formal success text; null selects the temporary one.
        if (viewModel.userInfo().memberInfo != null) {
            binding.tips.text = getString(R.string.bill_success_formal_text)
        } else {
            binding.tips.text = getString(R.string.bill_success_temp_text)
        }


        // The debounced listener keeps rapid repeated taps from issuing the navigation more than
        // once.
        binding.confirm.setDebouncedClickListener {
            popComposeToRoute("main_home")
        }
    }

}
