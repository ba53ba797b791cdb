// Stand-in for com.github.liangjingkanji:BRV (JitPack only, not served here): the RecyclerView extensions that set up a BindingAdapter, set its models and add spacing between items.
package com.drake.brv.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.drake.brv.annotaion.DividerOrientation

/** Creates a BindingAdapter, configures it with block and sets it on this list (a LinearLayoutManager is added if none is set). */
fun RecyclerView.setup(block: BindingAdapter.(RecyclerView) -> Unit): BindingAdapter {
    val adapter = BindingAdapter()
    adapter.block(this)
    if (layoutManager == null) {
        layoutManager = LinearLayoutManager(context)
    }
    this.adapter = adapter
    return adapter
}

/** The BindingAdapter set by setup. */
val RecyclerView.bindingAdapter: BindingAdapter
    get() = adapter as? BindingAdapter
        ?: throw NullPointerException("RecyclerView without BindingAdapter")

/** Replaces the adapter's models. */
fun RecyclerView.setModels(models: List<Any?>?) {
    bindingAdapter.models = models
}

/** Adds [space] px between items in the given direction. */
fun RecyclerView.dividerSpace(
    space: Int,
    orientation: DividerOrientation = DividerOrientation.HORIZONTAL
): RecyclerView {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val last = position == state.itemCount - 1
            when (orientation) {
                DividerOrientation.HORIZONTAL -> if (!last) outRect.bottom = space
                DividerOrientation.VERTICAL -> if (!last) outRect.right = space
                DividerOrientation.GRID -> {
                    outRect.bottom = space
                    outRect.right = space
                }
            }
        }
    })
    return this
}
