/*
 * Runs a three-step guide in a dialog fragment: initView sets the fixed images, shows step one and
 * wires one debounced button that moves through the steps. Each toStep method sets the button
 * label and which image views are visible, and currentStep records the step on screen. On the
 * third click the dialog dismisses itself and then calls setOnCompleteClickListener. onDestroyView
 * clears every image before the base teardown runs.
 */
package com.miterix.ui_base.components

import android.view.View
import com.miterix.ui_base.utils.view.setDebouncedClickListener
import com.miterix.ui_base.R
import com.miterix.ui_base.base.BaseDialogFragment
import com.miterix.ui_base.databinding.DialogHzCodeGuidBinding

class HZCodeGuidDialog : BaseDialogFragment<DialogHzCodeGuidBinding>() {
    override fun getLayoutID(): Int {
        return R.layout.dialog_hz_code_guid
    }

    /**
     * Holds 1, 2 or 3. It is set back to 1 in initView, so a view that is created again starts
     * from the first step.
     */
    private var currentStep = 1

    companion object : Single<HZCodeGuidDialog>(
        HZCodeGuidDialog::class.java,
        {
            HZCodeGuidDialog()
        },
    )

    /**
     * Called only after the final click, once dismiss() has been called. The default does nothing.
     */
    var setOnCompleteClickListener: () -> Unit = {}

    override fun initView(view: View) {
        currentStep = 1
        binding.guidOneQrCode.setImageResource(R.drawable.diaolog_hzcode_guid_one_qr_code)
        binding.guidTwoSubPicOne.setImageResource(R.drawable.diaolog_hzcode_guid_two_sub_pic_one)
        binding.guidTwoSubPicTwo.setImageResource(R.drawable.diaolog_hzcode_guid_two_sub_pic_two)
        binding.guidThreeScanCode.setImageResource(R.drawable.diaolog_hzcode_guid_three_scan_code)
        toStepOne()
        // The next step's views are shown first and the counter is raised after, so currentStep
        // matches what is on screen. Case 3 does not raise the counter.
        binding.nextOrComplete.setDebouncedClickListener{
            when (currentStep) {
                1 -> {
                    toStepTwo()
                    currentStep++
                }

                2 -> {
                    toStepThree()
                    currentStep++
                }

                3 -> {
                    dismiss()
                    setOnCompleteClickListener.invoke()
                }
            }
        }
    }

    private fun toStepOne() {
        binding.nextOrComplete.text = "下一步"
        binding.longPic.visibility = View.VISIBLE
        // The long image is shared by steps one and two, and only its drawable changes between
        // them.
        binding.longPic.setImageResource(R.drawable.diaolog_hzcode_guid_one_long_pic)
        binding.guidOneQrCode.visibility = View.VISIBLE
        binding.guidTwoSubPicOne.visibility = View.GONE
        binding.guidTwoSubPicTwo.visibility = View.GONE
        binding.guidThreeScanCode.visibility = View.GONE
    }

    private fun toStepTwo() {
        binding.nextOrComplete.text = "下一步"
        binding.longPic.visibility = View.VISIBLE
        binding.longPic.setImageResource(R.drawable.diaolog_hzcode_guid_two_long_pic)
        binding.guidOneQrCode.visibility = View.GONE
        binding.guidTwoSubPicOne.visibility = View.VISIBLE
        binding.guidTwoSubPicTwo.visibility = View.VISIBLE
        binding.guidThreeScanCode.visibility = View.GONE
    }

    /**
     * The last step hides the long image and shows only the scan-code image, and the button gets
     * the completion label.
     */
    private fun toStepThree() {
        binding.nextOrComplete.text = "完成"
        binding.guidOneQrCode.visibility = View.GONE
        binding.guidTwoSubPicOne.visibility = View.GONE
        binding.guidTwoSubPicTwo.visibility = View.GONE
        binding.guidThreeScanCode.visibility = View.VISIBLE
        binding.longPic.visibility = View.GONE
    }

    override fun onDestroyView() {
        // Setting the drawables to null drops the views' references to the images. This runs
        // before super.onDestroyView().
        binding.longPic.setImageDrawable(null)
        binding.guidOneQrCode.setImageDrawable(null)
        binding.guidTwoSubPicOne.setImageDrawable(null)
        binding.guidTwoSubPicTwo.setImageDrawable(null)
        binding.guidThreeScanCode.setImageDrawable(null)
        super.onDestroyView()
    }
}
