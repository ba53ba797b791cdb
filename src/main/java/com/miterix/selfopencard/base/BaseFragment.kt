/*
 * Base class for fragments shown inside the main activity, whose navigation runs through
 * MainComposeBridgeViewModel instead of fragment actions. The arguments ARG_COMPOSE_HOSTED and
 * ARG_COMPOSE_ROUTE give each fragment a key: the route when it is hosted, otherwise its class
 * name. That key is used for card reader page tracking, loading ownership and saved view state.
 * Route arguments go into the shared MainActivity.fragmentDatas map, and getDatas reads them back.
 * Lifecycle hooks set the order of work: mask views are found before initView, EventBus is
 * registered in onResume and unregistered in onStop, and view state is saved in onDestroyView
 * before view references are released.
 */
package com.miterix.selfopencard.base

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.whenResumed

import com.miterix.domain.entity.PushModel
import com.miterix.id_card_reader.CardReaderUtils
import com.miterix.selfopencard.features.main.MainActivity
import com.miterix.selfopencard.features.main.MainComposeBridgeViewModel
import com.miterix.ui_base.base.BaseDialogFragment
import com.miterix.ui_base.components.CommonErrorDialog
import com.miterix.ui_base.components.GlobalAdLoadingManager
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.components.GlobalFeatureDialogController
import com.miterix.ui_base.components.LoadingDialog
import com.miterix.ui_base.utils.log.LogUtils

import java.lang.reflect.Modifier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses supply the layout and initView, and they inherit click logging by being a
 * View.OnClickListener.
 */
abstract class BaseFragment : Fragment(), View.OnClickListener {

    /** 页面 on/off */
    var isOnPause = MutableLiveData(false)

    /**设置个错误弹框*/
    var commonErrorDialog: CommonErrorDialog? = null

    /** loading 遮罩 */
    var maskLayout: FrameLayout? = null
    var loadingText: TextView? = null
    var maskBg: ImageView? = null
    var infoLayout: RelativeLayout? = null

    /** 是否显示loading*/
    var isLoadingDialogShow = false

    /** 页面恢复时需要回到 main_home */
    private var pendingBackToMain = false
    /**
     * toMain sets this to false so the next onDestroyView clears the stored view state instead of
     * saving it; onViewCreated sets it back to true.
     */
    private var saveViewStateOnDestroy = true

    /**
     * Cancelled and cleared in onDestroyView.
     */
    private var loadingTimeoutJob: Job? = null
    private val loadingTimeoutMs = 10_000L
    @Volatile
    private var loadingSeq = 0L
    /**
     * Reset to false in onDestroyView along with the error dialog it tracks.
     */
    @Volatile
    private var isCommonErrorShowing = false


    abstract fun getLayoutId(): Int               // 抽象布局 ID
    /**
     * Identity token for GlobalFeatureDialogController, so isShowing and dismiss apply only to
     * this fragment instance's disconnect notice.
     */
    private val tollSystemNotConnectDialogOwner: Any = Any()

    /**
     * Cancelled and set to null in onStop, so work stored here stops once the page is no longer
     * visible.
     */
    protected var idCardJob: Job? = null

    abstract fun initView(view: View)             // 抽象初始化

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(getLayoutId(), container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view starts with saving on again, even if toMain turned it off for the previous
        // view.
        saveViewStateOnDestroy = true
        // These lookups give null when the layout lacks the ids, so the fields stay nullable.
        maskLayout = view.findViewById(com.miterix.ui_base.R.id.mask_layout)
        loadingText = view.findViewById(com.miterix.ui_base.R.id.loading_text)
        maskBg = view.findViewById(com.miterix.ui_base.R.id.mask_bg)
        infoLayout = view.findViewById(com.miterix.selfopencard.R.id.info_layout)
        // Runs after the mask lookups so subclasses can already use maskLayout and the related
        // views.
        initView(view)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Applied after the framework's own restore, so state held in the bridge view model
        // overrides it.
        restoreSavedViewState()
    }

    override fun onStart() {
        super.onStart()
        // Paired with onPageStop in onStop under the same key from cardReaderPageKey.
        CardReaderUtils.getInstance().onPageStart(cardReaderPageKey())
    }

    override fun onResume() {
        super.onResume()
        // postValue delivers on the main thread later, so observers do not see the change at once.
        isOnPause.postValue(false)
        // EventBus throws if the same subscriber registers twice, and onResume can run many times.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Resumes a toMain request that was deferred because the fragment was not added at the
        // time.
        if (pendingBackToMain) {
            popBackToMainWhenResumed()
        }
    }

    fun isFragmentAlive(): Boolean {
        return isAdded && view != null && lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
    }

    protected fun composeBridgeViewModel(): MainComposeBridgeViewModel? {
        if (!isAdded) return null
        // Any failure to get the activity-scoped view model gives null, so each navigation helper
        // below returns false.
        return try {
            ViewModelProvider(requireActivity())[MainComposeBridgeViewModel::class.java]
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Stores a copy under the route key, so later changes to the caller's bundle do not leak in; a
     * null bundle leaves any existing entry as it was.
     */
    private fun Bundle?.putRouteArgs(route: String) {
        if (this == null) return
        MainActivity.fragmentDatas[route] = Bundle(this)
    }

    protected fun navigateComposeToRoute(
        route: String,
        bundle: Bundle? = null,
        singleTop: Boolean = true,
        restoreState: Boolean = false,
        popUpToRoute: String? = null,
        inclusive: Boolean = false,
        clearBackStack: Boolean = false
    ): Boolean {
        // When the bridge is missing, nothing is stored and the caller gets false.
        val bridge = composeBridgeViewModel() ?: return false
        bundle.putRouteArgs(route)
        bridge.navigate(
            route = route,
            singleTop = singleTop,
            restoreState = restoreState,
            popUpToRoute = popUpToRoute,
            inclusive = inclusive,
            clearBackStack = clearBackStack
        )
        return true
    }

    protected fun popComposeToRoute(
        route: String,
        inclusive: Boolean = false,
        fallbackNavigate: Boolean = true,
        bundle: Bundle? = null
    ): Boolean {
        val bridge = composeBridgeViewModel() ?: return false
        bundle.putRouteArgs(route)
        bridge.popTo(route = route, inclusive = inclusive, fallbackNavigate = fallbackNavigate)
        return true
    }

    protected fun popComposeBack(): Boolean {
        val bridge = composeBridgeViewModel() ?: return false
        bridge.back()
        return true
    }

    fun navigate(actionId: Int) {
        // Always throws IllegalStateException; only route-based navigation is supported.
        error(
            "旧 Navigation action 已移除，请改用 route。" +
                "fragment=${this::class.java.simpleName}, actionId=$actionId"
        )
    }

    fun navigate(actionId: Int, bundle: Bundle?) {
        error(
            "旧 Navigation action 已移除，请改用 route。" +
                "fragment=${this::class.java.simpleName}, actionId=$actionId, bundleKeys=${bundle?.keySet()}"
        )
    }

    // ---- 统一回流到 main_home ----
    fun toMain() {
        // Order matters: saving is turned off and all stored view states are cleared before the
        // pop, so pages rebuilt later start empty.
        saveViewStateOnDestroy = false
        composeBridgeViewModel()?.clearFragmentViewStates()
        pendingBackToMain = true
        popBackToMainWhenResumed()
    }

    private fun popBackToMainWhenResumed() {
        // Without an attached fragment there is no lifecycle to wait on, so the flag stays set for
        // onResume to pick up.
        if (!isAdded) {
            pendingBackToMain = true
            return
        }

        // Runs in the view lifecycle scope, so it is cancelled if the view is destroyed first; the
        // flag then stays true and the next onResume tries again.
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.whenResumed {
                // Cleared before navigating so a later onResume does not trigger a second pop.
                pendingBackToMain = false

                // fallbackNavigate lets the bridge navigate to main_home if that route is not
                // already on its stack.
                val navigated = popComposeToRoute(
                    route = "main_home",
                    inclusive = false,
                    fallbackNavigate = true
                )
                if (!navigated) {
                    LogUtils.i(
                        "popBackToMainWhenResumed: compose bridge unavailable, " +
                                "fragment=${this@BaseFragment::class.java.simpleName}"
                    )
                }
            }
        }
    }

    /**
     * Delivered on the main thread, and only between onResume and onStop, while this fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun receiveEvent(data: PushModel<*>) { handleEvent(data) }

    /**
     * Override point for subclasses; the default ignores every event.
     */
    open fun handleEvent(data: PushModel<*>) {}





    private fun getLoadingTag(): String = LoadingDialog::class.java.name

    /**
     * 统一 Loading 入口。
     *
     * - 当前 Fragment 若由 Compose 命令式宿主承载，loading 会按 routeOwner 独立管理。
     */
    fun showLoading(msg: String = "正在加载……") {
        // Example: arguments with ARG_COMPOSE_HOSTED true and route "scan" give loading owned by
        // "scan"; otherwise the global loading is used.
        val routeOwner = loadingRouteOwner()
        if (!routeOwner.isNullOrBlank()) {
            GlobalAdLoadingManager.showForRouteOwner(
                routeOwner = routeOwner,
                loadingText = msg
            )
        } else {
            GlobalAdLoadingManager.show(
                loadingText = msg
            )
        }
    }

    /** 统一隐藏 Loading */
    fun hideLoading() {
        val routeOwner = loadingRouteOwner()
        if (!routeOwner.isNullOrBlank()) {
            GlobalAdLoadingManager.dismissForRouteOwner(routeOwner)
            // Both branches also dismiss the global common dialog.
            GlobalCommonDialogController.dismiss()
        } else {
            GlobalAdLoadingManager.dismiss()
            GlobalCommonDialogController.dismiss()
        }
    }

    /** 页面退出时隐藏 */
    override fun onPause() {
        // Loading is hidden before super.onPause so no overlay stays over a paused page.
        isOnPause.postValue(true)
        hideLoading()
        super.onPause()
    }

    fun showTollSystemDisConnect() {
        // Skips the call if this fragment's notice is already up.
        if (GlobalFeatureDialogController.isShowing(tollSystemNotConnectDialogOwner)) return
        if (!isAdded || isRemoving) return
        // When the view is not yet resumed, the notice waits for RESUMED; that wait is dropped if
        // the view is destroyed first.
        if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.whenResumed {
                    // Checked again because the fragment may have been removed while it waited.
                    if (isAdded && !isRemoving) {
                        showTollSystemDisconnectNotice()
                    }
                }
            }
            return
        }
        showTollSystemDisconnectNotice()
    }

    private fun showTollSystemDisconnectNotice() {
        // Checked again because a deferred call and a direct call can both reach this point.
        if (GlobalFeatureDialogController.isShowing(tollSystemNotConnectDialogOwner)) return
        GlobalFeatureDialogController.showNotice(
            ownerToken = tollSystemNotConnectDialogOwner,
            message = "吧台连接异常，请重启吧台",
            autoConfirmMs = 5000L
        ) {
            // The notice callback hides loading and then returns to main_home.
            hideLoading()
            toMain()
        }
    }

    /** 统一弹出通用错误弹框 */
    fun showCommonErrorDialog(msg: String, onConfirm: () -> Unit = { toMain() }) {
        // Uses the global dismiss even for route-hosted fragments, and clears any open common
        // dialog so the new message replaces it.
        GlobalAdLoadingManager.dismiss()
        GlobalCommonDialogController.dismiss()
        GlobalCommonDialogController.show(
            message = msg,
            onConfirm = onConfirm
        )
    }



    /** 不期望软键盘直接被弹出 */
    open fun notSystemSoftInput() {
        (context as Activity).window
            .setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )

        // Reflection failures are only printed, so the soft-input mode set above still applies.
        try {
            val method = EditText::class.java.getMethod(
                "setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType
            )
            method.isAccessible = true
            val editTexts = mutableListOf<EditText>()
            // A null fragment view gives an empty list, because collectEditTexts matches neither
            // branch.
            collectEditTexts(view, editTexts)
            editTexts.forEach { method.invoke(it, false) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Depth-first walk; views that are neither EditText nor ViewGroup are skipped.
     */
    private fun collectEditTexts(root: View?, out: MutableList<EditText>) {
        when (root) {
            is EditText -> out.add(root)
            is ViewGroup -> for (i in 0 until root.childCount) collectEditTexts(root.getChildAt(i), out)
        }
    }

    /** 页面不可见 */
    override fun onStop() {
        // The job is cancelled before the card reader is told the page stopped.
        idCardJob?.cancel()
        idCardJob = null
        CardReaderUtils.getInstance().onPageStop(cardReaderPageKey())
        // Dismisses dialog fragments registered with this fragment as owner.
        BaseDialogFragment.dismissAllForOwner(this)
        super.onStop()

        // Unregistered after super.onStop; onResume registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /** 清理View */
    override fun onDestroyView() {
        // Must run first, while the view and the bridge are still reachable and before any
        // references are released.
        saveCurrentViewState()
        loadingTimeoutJob?.cancel()
        loadingTimeoutJob = null
        isCommonErrorShowing = false
        // dismissAllowingStateLoss is used because state may already be saved at this point.
        val existing =
            childFragmentManager.findFragmentByTag(COMMON_ERROR_TAG) as? CommonErrorDialog
        existing?.dismissAllowingStateLoss()

        // Errors from the global LoadingDialog are ignored so the teardown goes on.
        try {
            LoadingDialog.dismiss()
        } catch (_: Exception) {
        }
        isLoadingDialogShow = false
        hideLoading()
        // Runs last, just before super, because the earlier steps still use the view.
        releaseViewReferences()
        super.onDestroyView()
    }

    fun getDatas(): Bundle {
        // Looked up by simple class name. If there is no entry, a copy of arguments or an empty
        // bundle is returned; an existing entry is returned as is, so changes to it change the
        // shared map.
        val bundle = MainActivity.fragmentDatas[this::class.java.simpleName] as Bundle?
        return if (bundle == null) {
            val args = arguments
            if (args != null) Bundle(args) else Bundle()
        } else {
            bundle
        }
    }

    fun getDatas(className: String): Bundle {
        // Gives an empty bundle when the key is absent.
        return (MainActivity.fragmentDatas[className] as Bundle?) ?: Bundle()
    }

    fun clearDatas() {
        // Clears the shared data for every fragment and route, and every stored view state.
        MainActivity.fragmentDatas.clear()
        composeBridgeViewModel()?.clearFragmentViewStates()
    }

    /**
     * Example: 3 gives "***"; zero or negative gives "".
     */
    fun getStars(startsNum: Int): String {
        val stringBuilder = StringBuilder()
        for (index in 0 until startsNum) {
            stringBuilder.append("*")
        }
        return stringBuilder.toString()
    }

    /**
     * Keeps the first and last character and masks the rest: "Alice" gives "A***e", "Al" gives
     * "A*", "A" gives "*".
     */
    fun getDealName(name: String): String {
        if (name.isEmpty()) return name
        return when (name.length) {
            1 -> "*"
            2 -> "${name[0]}*"
            else -> {
                val sb = StringBuilder(name.length)
                sb.append(name[0])
                for (i in 0 until name.length - 2) sb.append('*')
                sb.append(name[name.lastIndex])
                sb.toString()
            }
        }
    }

    /**
     * Longer than 10 keeps the first 6 and last 4, so 18 characters give 6 + 8 stars + 4. Lengths
     * 2 to 10 keep the first and last: "12345" gives "1***5". A single character gives "7*".
     */
    fun getDealIdCard(idCard: String): String {
        if (idCard.isEmpty()) return idCard
        if (idCard.length <= 1) return "${idCard}*"
        return if (idCard.length > 10) {
            val start = idCard.substring(0, 6)
            val end = idCard.substring(idCard.length - 4)
            "${start}${"*".repeat(idCard.length - 10)}${end}"
        } else {
            "${idCard[0]}${"*".repeat(idCard.length - 2)}${idCard[idCard.length - 1]}"
        }
    }

    /**
     * Stored by reference with no copy, unlike putRouteArgs.
     */
    fun setDatas(className: String, bundle: Bundle) {
        MainActivity.fragmentDatas[className] = bundle
    }

    fun setRouteDatas(route: String, bundle: Bundle) {
        MainActivity.fragmentDatas[route] = bundle
    }

    override fun onClick(view: View?) {
        view?.let {
            // Falls back to the numeric id when no resource name exists, for example View.NO_ID
            // gives "-1".
            val name = runCatching { resources.getResourceEntryName(it.id) }.getOrDefault(it.id.toString())
            LogUtils.i("触发点击事件:$name")
        }
    }

    /**
     * The block starts each time the view reaches RESUMED and is cancelled when it drops below.
     */
    fun lifecycleScopeLaunch(block: suspend CoroutineScope.() -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { block() }
        }
    }

    /**
     * Example: a hosted fragment with route "pay" gives "pay"; a missing, blank or non-hosted
     * route gives the fully qualified class name.
     */
    private fun cardReaderPageKey(): String {
        return arguments
            ?.takeIf { it.getBoolean(ARG_COMPOSE_HOSTED, false) }
            ?.getString(ARG_COMPOSE_ROUTE)
            ?.takeIf { it.isNotBlank() }
            ?: this::class.java.name
    }

    /**
     * null means not hosted, which makes showLoading and hideLoading use the global path.
     */
    private fun loadingRouteOwner(): String? {
        return arguments
            ?.takeIf { it.getBoolean(ARG_COMPOSE_HOSTED, false) }
            ?.getString(ARG_COMPOSE_ROUTE)
            ?.takeIf { it.isNotBlank() }
    }

    private fun fragmentViewStateKey(): String {
        return loadingRouteOwner() ?: this::class.java.name
    }

    private fun saveCurrentViewState() {
        val currentView = view ?: return
        // After toMain, stale state is removed so the next instance starts fresh.
        if (!saveViewStateOnDestroy) {
            composeBridgeViewModel()?.clearFragmentViewState(fragmentViewStateKey())
            return
        }

        // saveHierarchyState stores state keyed by view id, so views without ids are not kept.
        val state = SparseArray<Parcelable>()
        currentView.saveHierarchyState(state)
        composeBridgeViewModel()?.saveFragmentViewState(fragmentViewStateKey(), state)
    }

    private fun restoreSavedViewState() {
        val currentView = view ?: return
        val state = composeBridgeViewModel()?.getFragmentViewState(fragmentViewStateKey())
            ?: return
        currentView.restoreHierarchyState(state)
    }

    private fun releaseViewReferences() {
        clearBindingField()
        maskLayout = null
        loadingText = null
        maskBg = null
        infoLayout = null
        // Only this fragment's disconnect notice is closed, matched by its owner token.
        GlobalFeatureDialogController.dismiss(tollSystemNotConnectDialogOwner)
        commonErrorDialog = null
    }

    /** 通过反射解绑并置空子类中名为 binding 的字段 */
    private fun clearBindingField() {
        // Walks from the runtime class up to but not including BaseFragment, so a binding field
        // declared at any subclass level is found.
        var clazz: Class<*>? = this::class.java
        while (clazz != null && clazz != BaseFragment::class.java) {
            clazz.declaredFields
                .asSequence()
                .filter { it.name == "binding" }
                .filterNot { Modifier.isStatic(it.modifiers) || Modifier.isFinal(it.modifiers) }
                .filterNot { it.type.isPrimitive }
                .forEach { field ->
                    runCatching {
                        field.isAccessible = true
                        (field.get(this) as? ViewDataBinding)?.unbind()
                        field.set(this, null)
                    }.onFailure {
                        LogUtils.i(
                            "clearBindingField failed: ${this::class.java.simpleName}." +
                                "${field.name}, ${it.message}"
                        )
                    }
                }
            clazz = clazz.superclass
        }
    }

    companion object {
        /**
         * Argument keys that mark a fragment as hosted under a route; both are read by
         * cardReaderPageKey and loadingRouteOwner.
         */
        const val ARG_COMPOSE_HOSTED = "arg_compose_hosted"
        const val ARG_COMPOSE_ROUTE = "arg_compose_route"
        /**
         * Tag used to find the CommonErrorDialog in childFragmentManager during onDestroyView.
         */
        private const val COMMON_ERROR_TAG = "CommonErrorDialog"
    }
}
