/*
 * Caches the views of one area row so the list adapter can set their text, colours and background
 * on each bind. They are bound once, through the generated view binding, when the holder is built.
 */
package com.miterix.selfopencard.features.transfer_consumption

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miterix.selfopencard.databinding.ItemTransferConsumptionAreaBinding

class TransferConsumptionSelectAreaItemHolder(view:View):BaseViewHolder(view) {
    private val binding:ItemTransferConsumptionAreaBinding
    var timeTypeLayout:LinearLayout
    var feeTv:TextView
    var fee:TextView
    var canUseTimeTv:TextView
    var canUseTime:TextView
    var canOnlineTimeTv:TextView
    var canOnlineTime:TextView

    init {
        // The binding must be created before the field copies below, since each of them reads from
        // it.
        binding = ItemTransferConsumptionAreaBinding.bind(view)
        timeTypeLayout = binding.timeTypeLayout
        feeTv = binding.feeTv
        fee = binding.fee
        canUseTimeTv = binding.canUseTimeTv
        canUseTime = binding.canUseTime
        canOnlineTimeTv = binding.canOnlineTimeTv
        canOnlineTime = binding.canOnlineTime
    }
}
