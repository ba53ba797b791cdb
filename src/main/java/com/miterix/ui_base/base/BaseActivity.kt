/*
 * Inflates a data-binding layout into the activity, then starts an optional countdown that
 * finishes the activity when it runs out; the countdown counts from onCreate and ticks every
 * second. It receives PushModel events from the default EventBus between onResume and onStop and
 * hands them to handleEvent for subclasses. A loading dialog is shown through the fragment manager
 * under its class-name tag, reused if already present, and hidden on pause. Subclasses supply
 * getLayoutId and initView, and initView runs after the binding and the timer exist. Helpers mask
 * names and ID numbers with asterisks.
 */
package com.miterix.ui_base.base

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.KeyboardUtils
import com.miterix.domain.entity.PushModel
import com.miterix.ui_base.R
import com.miterix.ui_base.components.CommonErrorDialog
import com.miterix.ui_base.components.LoadingDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity<V : ViewDataBinding> : AppCompatActivity() {

    companion object {
        private const val COMMON_ERROR_TAG = "CommonErrorDialog"
    }

    /**
     * Assigned in onCreate before initView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: V

    // 默认80秒无操作关闭页面，如果某个页面业务特殊可以在子类重写这个变量为0，或者负数，
    // 负数，或者0都表明无需定时关闭
    open fun timeToClose(): Long = 80 * 1000L

    /**
     * Stays null when timeToClose() is zero or negative; cancelled in onDestroy.
     */
    var countDownTimer: CountDownTimer? = null

    var isLoadingDialogShow = false
    /**
     * Fragment tag used to find an already shown LoadingDialog in supportFragmentManager.
     */
    private val loadingTag get() = LoadingDialog::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, getLayoutId())

        //开启定时器实现超时检测
        if (timeToClose() <= 0) {
            // 小于等于0 无需定时器
        } else {
            // Ticks every 1000 ms; with the default 80000 ms the first tick reports about 80000,
            // shown as 80s, and onFinish fires after 80 seconds.
            countDownTimer = object : CountDownTimer(timeToClose(), 1000) {
                override fun onFinish() {
                    this@BaseActivity.onCountDownFinish()
                }

                override fun onTick(millisUntilFinished: Long) {
                    this@BaseActivity.onCountDownTick(millisUntilFinished)
                }
            }.also {
                it.start()
            }
        }

        // Runs last, so subclasses can use binding here.
        initView()
    }

    override fun onResume() {
        super.onResume()
        // 注册EventBus事件监听
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registering an already registered subscriber makes EventBus throw, and onResume can
            // run many times; paired with the unregister in onStop.
            EventBus.getDefault().register(this)
        }
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun receiveEvent(data: PushModel<*>) {
        handleEvent(data)
    }

    // 预留处理事件接口，由子类根据自身业务实现
    open fun handleEvent(data: PushModel<*>) {

    }


    /**
     * 显示loading框
     */
    fun showLoading(msg: String) {
        // 基类收口：统一在 RESUMED 时处理 + 去重（不叠层/不闪）
        lifecycleScope.launchWhenResumed {
            // Reuses a dialog already added under loadingTag so repeated calls only update the
            // message instead of stacking dialogs; the block waits until RESUMED.
            val dlg = when (val f = supportFragmentManager.findFragmentByTag(loadingTag)) {
                is LoadingDialog -> f
                else -> LoadingDialog.show(supportFragmentManager)
            }
            dlg.setMessage(msg)
        }
    }

    /**
     * 隐藏loading框
     */
    fun hideLoading() {
        (supportFragmentManager.findFragmentByTag(loadingTag) as? LoadingDialog)
            ?.let {
                try {
                    // The state-loss variant lets this run after state is saved; any exception is
                    // ignored.
                    it.dismissAllowingStateLoss()
                } catch (e: Exception) {
                }
            }
    }
    override fun onPause() {
        // 离场兜底，回到 Resumed 会由 lifecycleScope 的 launchWhenResumed 自动补上
        hideLoading()
        super.onPause()
    }

    open fun onCountDownTick(millisUntilFinished: Long) {
        // If the layout has no auto_close view, findViewById returns null and both assignments are
        // skipped; 45300 ms shows as 45s because integer division truncates.
        findViewById<TextView>(R.id.auto_close)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.auto_close)?.text =
            "自动关闭：${millisUntilFinished / 1000}s"
    }

    // 定时器表示在设定的时间内用户无操作，自动关闭当前页面
    open fun onCountDownFinish() {
        // The keyboard is hidden before finish so it does not linger over the next screen.
        KeyboardUtils.hideSoftInput(this)
        finish()
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        try {
            LoadingDialog.dismiss()
        } catch (e: Exception) {
        }
        isLoadingDialogShow = false
        // Cancelling stops onCountDownFinish from calling finish() on a destroyed activity.
        this.countDownTimer?.cancel()
        super.onDestroy()
    }

    // 用户名脱敏处理
    fun getDealName(name: String): String {
        // Examples: "A" gives "*", "Li" gives "L*", "Alice" gives "A***e".
        return when (name.length) {
            0 -> {
                name
            }

            1 -> {
                "*"
            }

            2 -> {
                name[0] + "*"
            }

            else -> {
                buildString {
                    append(name.first())
                    append("*".repeat(name.length - 2))
                    append(name.last())
                }
            }
        }
    }

    // 身份证号脱敏处理
    fun getDealIdCard(idCard: String): String {
        // Above 10 chars, the first 6 and last 4 stay, so 18 chars keep 6 + 8 stars + 4; "7"
        // becomes "7*"; for 2 chars the star count is 0, so the input comes back unchanged.
        return when {
            idCard.isEmpty() -> idCard
            idCard.length <= 1 -> idCard + "*"
            idCard.length > 10 -> idCard.substring(0, 6) +
                    "*".repeat(idCard.length - 10) +
                    idCard.substring(idCard.length - 4)

            else -> buildString {
                append(idCard.first())
                append("*".repeat(idCard.length - 2))
                append(idCard.last())
            }
        }
    }

    //显示页面提醒对话框
    fun showCommonErrorDialog(msg: String) {
        val dialog = CommonErrorDialog.get().apply {
            errorMsg = msg
        }

        dialog.show(supportFragmentManager, CommonErrorDialog::class.java.name)
    }
}
