/*
 * Holds the views of one time-option row. The view is bound once and its layout and text views are
 * exposed for the list adapter to fill and style.
 */
package com.miterix.selfopencard.features.open_card_with_time

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miterix.selfopencard.databinding.ItemOpenCardTimeTypeBinding

class OpenCardWithTimeItemHolder(view: View) : BaseViewHolder(view) {
    /**
     * bind throws if the view lacks the child views of the item layout.
     */
    private val binding = ItemOpenCardTimeTypeBinding.bind(view)
    var timeTypeLayout: LinearLayout = binding.timeTypeLayout
    var feeTv: TextView = binding.feeTv
    var fee: TextView = binding.fee
    var canUseTimeTv: TextView = binding.canUseTimeTv
    var canUseTime: TextView = binding.canUseTime
    var canOnlineTimeTv: TextView = binding.canOnlineTimeTv
    var canOnlineTime: TextView = binding.canOnlineTime
}
