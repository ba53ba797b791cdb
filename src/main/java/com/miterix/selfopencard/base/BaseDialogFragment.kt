/*
 * Builds dialogs on data binding: onCreateView inflates the subclass layout into a binding tied to
 * the view lifecycle, onViewCreated passes the view to initView, and onStart sizes the window to a
 * fraction of screen width. The binding exists only between onCreateView and onDestroyView.
 * Dialogs cannot be closed by back press or outside touch, show() logs instead of throwing
 * IllegalStateException, and dismiss() tolerates state loss.
 */
package com.miterix.selfopencard.base

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class BaseDialogFragment<T : ViewDataBinding> : DialogFragment() {

    @LayoutRes
    abstract fun getLayoutID(): Int

    private var _binding: T? = null
    /**
     * Throws IllegalStateException with this message if read before onCreateView or after
     * onDestroyView.
     */
    protected val binding: T
        get() = checkNotNull(_binding) { "Dialog binding is not available" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with setCanceledOnTouchOutside in onStart, the dialog closes only through code
        // calling dismiss().
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this._binding =
            DataBindingUtil.inflate<T>(inflater, getLayoutID(), container, false).apply {
                // Binding observers follow the view lifecycle, so they stop when the view is
                // destroyed even if the fragment lives on.
                lifecycleOwner = viewLifecycleOwner
            }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    abstract fun initView(view: View)

    abstract fun dialogWidth(): Float

    override fun onStart() {
        super.onStart()
        // With no dialog there is no window to size.
        val dialog = dialog ?: return

        val displayMetrics = DisplayMetrics().apply {
            // If the fragment has no activity, the metrics stay zero and the computed width
            // becomes 0.
            activity?.windowManager?.defaultDisplay?.getMetrics(this)
        }


        // For example, dialogWidth() of 0.8 on a 1080-pixel-wide display gives 864 pixels; height
        // wraps the content.
        dialog.window?.setLayout(
            (displayMetrics.widthPixels * dialogWidth()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Showing after the host saved its state throws IllegalStateException; it is logged
            // and the dialog is not shown.
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            LogUtils.i("弹窗时界面被关闭，不弹窗")
        }
    }

    override fun dismiss() {
        // Every dismiss goes through the state-loss variant, so dismissing after
        // onSaveInstanceState does not throw.
        dismissAllowingStateLoss()
    }

    // Runs the block each time the view lifecycle reaches RESUMED
    fun lifecycleScopeLaunch(block: suspend CoroutineScope.() -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Must be called while a view exists, since viewLifecycleOwner throws otherwise; the
            // block is cancelled below RESUMED and restarted on each resume.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                block()
            }
        }
    }

    override fun onDestroyView() {
        // After this the binding getter throws until the next onCreateView.
        _binding?.unbind()
        _binding = null
        super.onDestroyView()
    }

}
