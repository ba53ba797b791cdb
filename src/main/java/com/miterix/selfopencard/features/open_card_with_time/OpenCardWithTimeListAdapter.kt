/*
 * Shows priced time options as a single-selection list. convert fills and colors each row from its
 * isChecked flag and installs a tap handler. The handler keeps selectedPosition and the flags in
 * step, redrawing changed rows with notifyItemChanged. selectItem reads the current choice and
 * clearAllStatus resets it.
 */
package com.miterix.selfopencard.features.open_card_with_time

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miterix.domain.entity.OpenCardWithTimeItemModel
import com.miterix.selfopencard.R

class OpenCardWithTimeListAdapter :
    BaseQuickAdapter<OpenCardWithTimeItemModel, OpenCardWithTimeItemHolder>(
        R.layout.item_open_card_time_type,
        arrayListOf()
    ) {
    /**
     * Index into data of the checked row, or -1 when no row is checked.
     */
    var selectedPosition: Int = -1

    override fun convert(holder: OpenCardWithTimeItemHolder, item: OpenCardWithTimeItemModel) {
        // The fee gets the 元 suffix and canUseTime gets the 分钟 suffix; tildes in the online range
        // become hyphens, and a null range is passed through as null text.
        holder.fee.text = "${item.fee}元"
        holder.canUseTime.text = "${item.canUseTime}分钟"
        holder.canOnlineTime.text = item.canOnlineTime?.replace("~", "-")
        // Both branches set every color and the background, so a recycled view never keeps the
        // styling of the row it showed before.
        if (item.isChecked) {
            holder.fee.setTextColor(Color.parseColor("#FFFFFF"))
            holder.canUseTime.setTextColor(Color.parseColor("#FFFFFF"))
            holder.canOnlineTime.setTextColor(Color.parseColor("#FFFFFF"))
            holder.feeTv.setTextColor(Color.parseColor("#FFFFFF"))
            holder.canUseTimeTv.setTextColor(Color.parseColor("#FFFFFF"))
            holder.canOnlineTimeTv.setTextColor(Color.parseColor("#FFFFFF"))
            holder.timeTypeLayout.setBackgroundResource(R.drawable.corners_open_card_with_time_selected_bg)
        } else {
            holder.fee.setTextColor(Color.parseColor("#000000"))
            holder.canUseTime.setTextColor(Color.parseColor("#000000"))
            holder.canOnlineTime.setTextColor(Color.parseColor("#000000"))
            holder.feeTv.setTextColor(Color.parseColor("#000000"))
            holder.canUseTimeTv.setTextColor(Color.parseColor("#000000"))
            holder.canOnlineTimeTv.setTextColor(Color.parseColor("#000000"))
            holder.timeTypeLayout.setBackgroundResource(R.drawable.corners_open_card_with_time_bg)
        }
        holder.timeTypeLayout.setOnClickListener {
            // Tapping the selected item again deselects it.
            if (selectedPosition != -1 && selectedPosition == holder.adapterPosition) {
                data[selectedPosition].isChecked = false
                notifyItemChanged(selectedPosition)
                selectedPosition = -1
                return@setOnClickListener
            }
            // Example: row 2 is checked and row 5 is tapped. Row 2 is unchecked and redrawn, then
            // selectedPosition becomes 5 and row 5 is checked and redrawn.
            if (selectedPosition != -1) {
                data[selectedPosition].isChecked = false
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = holder.adapterPosition
            item.isChecked = true
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * The checked item, or null while selectedPosition is -1.
     */
    val selectItem: OpenCardWithTimeItemModel?
        get() {
        return if (selectedPosition != -1) {
            data[selectedPosition]
        } else {
            null
        }
    }

    /**
     * Unchecks and redraws the selected row and resets selectedPosition; does nothing when no row
     * is selected.
     */
    fun clearAllStatus() {
        if (selectedPosition == -1) {
            return
        }
        data[selectedPosition].isChecked = false
        getItem(selectedPosition).isChecked = false
        notifyItemChanged(selectedPosition)
        selectedPosition = -1
    }
}
