/*
 * Inflates a data-binding layout as a full-screen dialog with no padding, and queues binding work
 * requested before the view exists. showSafely locks per manager and tag, rejects the call if this
 * fragment is already attached or the tag is taken, sets an instance gate, and records the manager
 * and tag in OwnerRegistry before committing. onDismiss resets the gate and removes this instance
 * from Registry and OwnerRegistry. Single subclasses reuse one instance per class through Registry
 * while it is not attached anywhere. The companion functions dismiss everything a manager
 * recorded.
 */
package com.miterix.ui_base.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.miterix.ui_base.R

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 可继承弹窗基类（安全显示 & 去重 & 绑定前延迟执行）
 *
 * 能力：
 * 1) showSafely(fm, tag): 同一 FragmentManager 下相同 tag 只会显示一次（天然去重）
 * 2) runWithBinding {}   : 任何在“绑定完成前”被调用的 UI 操作会被缓冲，onViewCreated 后自动补执行
 */
abstract class BaseDialogFragment<T : ViewDataBinding> : DialogFragment() {

    // 是否可被系统按键取消
    protected open val cancelableBySystem = true
    // 是否允许点击外部关闭
    protected open val cancelOnTouchOutside = false

    // 可空 binding，防止绑定前调用时 NPE
    private var _binding: T? = null
    /**
     * error() throws IllegalStateException outside the view lifecycle; use runWithBinding when
     * timing is uncertain.
     */
    protected val binding: T get() = _binding ?: error("Dialog binding is not available")

    // 绑定前的 UI 操作缓冲，onViewCreated 之后统一补执行
    private val pendingUiActions = mutableListOf<(T) -> Unit>()

    // 进程内“实例级”拦截，避免 add 竞态重复提交
    private val instanceShowGate = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = cancelableBySystem
        setStyle(STYLE_NORMAL, R.style.Theme_NoPaddingDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because DialogFragment attaches the root to the dialog window
        // itself.
        val b = DataBindingUtil.inflate<T>(inflater, getLayoutID(), container, false)
        _binding = b
        // Ties LiveData observation in the layout to the view lifecycle, not the fragment's.
        b.lifecycleOwner = viewLifecycleOwner
        return b.root
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is created, so layout is set here; MATCH_PARENT
        // in both directions plus zero decor padding makes it full-screen.
        dialog?.window?.let { w ->
            w.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            w.decorView.setPadding(0, 0, 0, 0)
        }
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reopening the gate lets this instance be shown again after dismissal.
        instanceShowGate.set(false)
        // Removes the Registry entry only if it still maps to this instance, so a newer instance
        // made by getOrCreate is kept.
        Registry.clearIfSame(this::class.java, this)
        OwnerRegistry.remove(parentFragmentManager, tag)
    }

    override fun onDestroy() { super.onDestroy(); instanceShowGate.set(false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        loadData()
        if (pendingUiActions.isNotEmpty()) {
            val b = binding
            // The queue is copied and cleared before running, so each queued action runs exactly
            // once.
            pendingUiActions.toList().also { pendingUiActions.clear() }.forEach { it(b) }
        }
    }

    /**
     * Queued actions are dropped with the view, and binding is unbound and nulled before super, so
     * later runWithBinding calls queue again.
     */
    override fun onDestroyView() { pendingUiActions.clear(); _binding?.unbind(); _binding = null; super.onDestroyView() }

    abstract fun getLayoutID(): Int
    abstract fun initView(view: View)
    open fun loadData() {}

    /** 把一段对 binding 的操作延迟到绑定完成 */
    fun runWithBinding(action: T.() -> Unit) {
        // Both checks are needed: _binding is set inside onCreateView, but view is only available
        // once onCreateView returns.
        if (_binding != null && view != null) {
            action.invoke(binding)
        } else {
            pendingUiActions += { action(it) }
        }
    }

    /**
     * 安全显示：
     * - 同一 FragmentManager 下相同 tag 只会显示一次（天然去重）
     * - 通过实例级 gate + 全局 tag-lock 避免重复 add
     */
    fun showSafely(manager: FragmentManager, tag: String? = null) {
        // Default tag is the class name, so two instances of one class share a tag and only one
        // shows per manager.
        val useTag = tag ?: this::class.java.name
        // Callers with the same manager and tag get the same lock, serializing the checks below.
        val lock = ShowLocks.lockFor(manager, useTag)
        synchronized(lock) {
            // 已被某个 FragmentManager 持有或正在移除/已分离时不再显示
            if (fragmentManager != null || isAdded || isRemoving || isDetached) return
            if (manager.findFragmentByTag(useTag) != null) return

            // 实例级门卫，并把当前 FM 身份写入参数
            if (!instanceShowGate.compareAndSet(false, true)) return
            OwnerRegistry.record(manager, useTag)
            arguments = (arguments ?: Bundle()).apply { putInt(OwnerRegistry.ARG_FM_ID, System.identityHashCode(manager)) }

            try {
                // show 会触发 add+commit，若已 shown 上则会抛 IllegalStateException
                show(manager, useTag)
            } catch (e: IllegalStateException) {
                // 忽略“already added”竞态；其它状态异常则以允许丢失状态的方式再提交一次
                if (e.message?.contains("already added", ignoreCase = true) != true) {
                    try {
                        // When show() fails for another state reason, such as a commit after
                        // onSaveInstanceState, the add is retried allowing state loss.
                        manager.beginTransaction().add(this, useTag).commitAllowingStateLoss()
                    } catch (e1: Throwable) {
                        // 回滚“实例级门卫”，这样后续还能再次尝试显示
                        instanceShowGate.set(false)
                        // The gate is reopened before rethrowing so a later call can try again.
                        throw e1
                    }
                }
            }
        }
    }

    /**
     * Every dismiss allows state loss, so closing after state is saved does not throw.
     */
    override fun dismiss() { dismissAllowingStateLoss() }

    /**
     * 伴生单例封装：
     * - Single.get(): 获取或创建实例（进程内唯一）
     * - Single.show(): 获取或创建后进行安全显示（避免重复弹出）
     * - Single.dismiss(): 安全关闭（若实例存在则允许丢失状态时 dismiss）
     */
    abstract class Single<D : BaseDialogFragment<*>>(
        private val clazz: Class<D>,
        private val factory: () -> D
    ) {
        /** 获取或创建实例（进程内唯一） */
        fun get(): D = Registry.getOrCreate(clazz, factory)

        /** 获取或创建后，安全显示（避免重复弹出） */
        fun show(manager: FragmentManager, tag: String? = null): D =
            get().also { it.showSafely(manager, tag) }

        /** 安全关闭（若实例存在则允许丢失状态时 dismiss） */
        fun dismiss() { Registry.peek(clazz)?.takeIf { it.fragmentManager != null }?.dismiss() }
    }

    /** 极简线程安全单例注册表 */
    private object Registry {
        private val map = ConcurrentHashMap<Class<*>, BaseDialogFragment<*>>()

        /**
         * 获取或创建实例 —— 旧实例未被任何 FragmentManager 持有时复用，否则重新创建。
         */
        @Suppress("UNCHECKED_CAST")
        fun <D : BaseDialogFragment<*>> getOrCreate(
            clazz: Class<D>,
            factory: () -> D
        ): D {
            // Returns the stored instance only if it is attached to no manager; otherwise a new
            // one from factory replaces the map entry while the old one stays shown.
            val old = map[clazz] as? D
            if (old != null) {
                val notShownAnywhere = old.fragmentManager == null &&
                        !old.isAdded && !old.isRemoving && !old.isDetached
                if (notShownAnywhere) return old
            }
            return factory().also { map[clazz] = it }
        }

        /** 获取当前持有的实例（可能为 null） */
        @Suppress("UNCHECKED_CAST")
        fun <D : BaseDialogFragment<*>> peek(clazz: Class<D>): D? =
            map[clazz] as? D

        fun clear(clazz: Class<*>) { map.remove(clazz) }

        /**
         * ConcurrentHashMap.remove(key, value) removes only when the key maps to this exact
         * instance.
         */
        fun clearIfSame(clazz: Class<*>, instance: BaseDialogFragment<*>) { map.remove(clazz, instance) }
    }

    /** 每个 FragmentManager + tag 对应一把锁，避免并发 show 创建多个实例。 */
    private object ShowLocks {
        private val locks = ConcurrentHashMap<String, Any>()
        fun lockFor(fm: FragmentManager, tag: String): Any {
            // Key is the manager's identity hash plus tag, e.g. "12345678:MyDialog".
            val key = System.identityHashCode(fm).toString() + ":" + tag
            // Kotlin's getOrPut on a ConcurrentMap uses putIfAbsent, so racing callers all receive
            // the same stored lock object.
            return locks.getOrPut(key ) { Any() }
        }
    }

    /**
     * 记录当前 Dialog 是被哪个 FragmentManager 显示的。
     * - 记录 <FM, TagSet>
     * - 清理时只关闭“当前 FM 身份”对应 tag ，避免误杀/无用遍历。
     */
    private object OwnerRegistry {
        const val ARG_FM_ID = "__dlg_fm_id__"
        /**
         * Weak keys let a manager's entry be collected once nothing else references the manager.
         */
        private val map = Collections.synchronizedMap(WeakHashMap<FragmentManager, MutableSet<String>>())

        fun record(fm: FragmentManager, tag: String) {
            // One manager can hold several tags, one per shown dialog.
            map.getOrPut(fm) { mutableSetOf() }.add(tag)
        }
        fun remove(fm: FragmentManager, tag: String?) {
            if (tag == null) return
            map[fm]?.let {
                it.remove(tag)
                // Removing an empty set keeps consume from returning stale managers.
                if (it.isEmpty()) map.remove(fm)
            }
        }
        /** 某个身份 FM 退出前，一次性取走并清空记录，返回需要 dismiss 的 tag 列表 */
        fun consume(fm: FragmentManager): List<String> =
            map.remove(fm)?.toList().orEmpty()
    }

    companion object {
        /**
         * 仅关闭由 owner 的 childFragmentManager 显示的对话框。
         */
        fun dismissAllForOwner(owner: Fragment) {
            // Only dialogs shown through the owner's child manager are recorded under this
            // manager.
            val fm = owner.childFragmentManager
            dismissAllForManager(fm)
        }

        /** 取走该 FragmentManager 的记录，并关闭其中仍存在的对话框 */
        fun dismissAllForManager(manager: FragmentManager) {
            // The records are removed first, so a second call finds nothing and returns early.
            val tags = OwnerRegistry.consume(manager)
            if (tags.isEmpty()) return
            // Tags whose fragment is gone are skipped by the safe cast; the resulting onDismiss
            // calls OwnerRegistry.remove on an entry already consumed, which does nothing.
            tags.forEach { tag -> (manager.findFragmentByTag(tag) as? androidx.fragment.app.DialogFragment)?.dismissAllowingStateLoss() }
        }
    }
}
