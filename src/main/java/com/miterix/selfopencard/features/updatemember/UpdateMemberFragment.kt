/*
 * Screen for updating a member record: it loads the current user's data into the name, ID card and
 * member level fields, then submits a password-driven member update. On confirm, the password goes
 * to the view model first. A face capture then runs if the machine config requires it and the user
 * is not yet face-verified; otherwise the update starts at once. A captured face photo is stored
 * through updateLivePhoto before the same update path runs. Each result ends in a message dialog
 * whose callback navigates back, and isInit blocks cancelling until user data has loaded.
 */
package com.miterix.selfopencard.features.updatemember

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.entity.MainDataModel
import com.miterix.feature.update.member.UpdateMemberViewModel
import com.miterix.selfopencard.R
import com.miterix.selfopencard.databinding.FragmentUpdateMemberBinding
import com.miterix.selfopencard.features.open_card_manual.ClearDialog
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class UpdateMemberFragment : Hilt_UpdateMemberFragment() {

    private lateinit var binding: FragmentUpdateMemberBinding
    var password: AppCompatEditText? = null
    /**
     * Becomes true only once getUserDataOnly delivers non-null data, so cancel does nothing while
     * loading or after a failed fetch.
     */
    var isInit = false
    private val viewModel: UpdateMemberViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_update_member
    }

    override fun initView(view: View) {
        binding = FragmentUpdateMemberBinding.bind(view)
        binding.cancel.setOnClickListener(this)
        binding.confirm.setOnClickListener(this)
        password = binding.password
        showLoading()
        // A null emission is treated as a failed fetch, and the dialog's callback leaves via
        // toMain instead of popping back.
        viewModel.getUserDataOnly().observe(viewLifecycleOwner) {
            if (it != null) {
                hideLoading()
                isInit = true
                binding.name.setText(getDealName(viewModel.userInfo().namePlain ?: ""))
                binding.idcard.setText(getDealIdCard(viewModel.userInfo().idCardPlain ?: ""))
                binding.memberLevel.setText(it.member_level)
            } else {
                val updateMemberMessageDialog = UpdateMemberMessageDialog()
                updateMemberMessageDialog.show(
                    childFragmentManager,
                    tag,
                    { toMain() },
                    "用户信息获取失败"
                )
            }
        }
    }


    /**
     * Runs after a face capture and simply hands off to updateMember.
     */
    private fun checkFaceDetectResult() {
        updateMember()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.cancel -> {
                if (isInit) {
                    // Cancelling sets these shared flags and shows ClearDialog before popping
                    // back; the button stays disabled so the handler can't run twice.
                    DomainConfig.isMemberViewBack = true
                    binding.cancel.isEnabled = false
                    Config.input = false
                    Config.openEnter = false
                    val clearDialog =
                        ClearDialog()
                    clearDialog.show(childFragmentManager, "NoCardOpenFragment")
                    popComposeBack()
                }
            }
            R.id.confirm -> {
                // Disabled against double taps; re-enabled on an empty password, before starting
                // face capture, and when the update result arrives.
                binding.confirm.isEnabled = false
                if (TextUtils.isEmpty(password?.text.toString())) {
                    ToastUtils.toast("请输入密码")
                    binding.confirm.isEnabled = true
                    return
                }
                viewModel.updatePassword(password?.text.toString())
                val model = MainDataModel.mainData.machineConfModel
                val faceRecognition = model?.accountSafeSet?.faceRecognition
                // Example: faceRecognition "-1" skips face capture; any other value, including
                // null, requires it unless the user is already face-verified.
                if ("-1" != faceRecognition && !viewModel.userInfo().isVerifyFace) {
                    binding.confirm.isEnabled = true
                    startFace()
                } else {
                    updateMember()
                }
            }
        }
    }

    /**
     * The LiveData emits a message string: a non-empty value is shown as is, while null or empty
     * counts as success and shows a fixed success text. Both branches hide loading, show
     * ClearDialog, re-enable confirm and pop back when the dialog's callback runs.
     */
    private fun updateMember() {
        showLoading()
        viewModel.updateMember().observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                hideLoading()
                val clearDialog = ClearDialog()
                clearDialog.show(childFragmentManager, "NoCardOpenFragment")
                binding.confirm.isEnabled = true
                val updateMemberMessageDialog = UpdateMemberMessageDialog()
                updateMemberMessageDialog.show(
                    childFragmentManager,
                    tag,
                    { popComposeBack() },
                    it
                )
            } else {
                hideLoading()
                val clearDialog = ClearDialog()
                clearDialog.show(childFragmentManager, "NoCardOpenFragment")
                binding.confirm.isEnabled = true
                val updateMemberMessageDialog = UpdateMemberMessageDialog()
                updateMemberMessageDialog.show(
                    childFragmentManager,
                    tag,
                    { popComposeBack() },
                    "修改成功"
                )
            }
        }
    }

    /**
     * Only acts when useAlipay is true; otherwise it returns with confirm already re-enabled. It
     * sends the plain ID number, name and ID photo. On success, it waits 500 ms on the main thread
     * inside lifecycleScope, saves the returned base64 photo, and then updates. Errors go to the
     * common error dialog.
     */
    private fun startFace() {
        if (AlipayFaceUtils.useAlipay) {
            AlipayFaceUtils.startAlipayFace(viewModel.userInfo().idCardPlain,
                viewModel.userInfo().namePlain,
                viewModel.userInfo().idPhotoBase64, { base64 ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        delay(500L)
                        viewModel.updateLivePhoto(base64)
                        checkFaceDetectResult()
                    }
                }, { error ->
                    showCommonErrorDialog(error)
                })
        }
    }
}
