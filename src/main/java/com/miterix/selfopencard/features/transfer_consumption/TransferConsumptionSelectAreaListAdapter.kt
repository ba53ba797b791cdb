/*
 * Shows a list of fee options, each with a price in yuan, usable minutes and an online period, and
 * lets at most one option be checked at a time. The checked state is kept both in each model's
 * isChecked flag and in selectedPosition. The click handler, clearAllStatus and selectItem update
 * or read the two together. convert restyles a row from its flag whenever notifyItemChanged
 * redraws that row.
 */
package com.miterix.selfopencard.features.transfer_consumption

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miterix.domain.entity.OpenCardWithTimeItemModel
import com.miterix.selfopencard.R

class TransferConsumptionSelectAreaListAdapter: BaseQuickAdapter<OpenCardWithTimeItemModel,TransferConsumptionSelectAreaItemHolder>(R.layout.item_transfer_consumption_area,ArrayList()) {

    /**
     * Index of the checked row, or -1 when no row is checked; each read of data by this index
     * first checks for -1.
     */
    var selectedPosition = -1
    override fun convert(holder: TransferConsumptionSelectAreaItemHolder, item: OpenCardWithTimeItemModel) {
        holder.fee.text = "${item.fee}元"
        holder.canUseTime.text = "${item.canUseTime}分钟"
        // Turns each tilde in the online period into a hyphen; a null period leaves the text null.
        holder.canOnlineTime.text = item.canOnlineTime?.replace("~" , "-")
        if(item.isChecked){
            holder.fee.setTextColor(Color.parseColor("#FFFFFF"))
            holder.canUseTime.setTextColor(Color.parseColor("#FFFFFF"))
            holder.canOnlineTime.setTextColor(Color.parseColor("#FFFFFF"))
            holder.feeTv.setTextColor(Color.parseColor("#FFFFFF"))
            holder.canUseTimeTv.setTextColor(Color.parseColor("#FFFFFF"))
            holder.canOnlineTimeTv.setTextColor(Color.parseColor("#FFFFFF"))
            holder.timeTypeLayout.setBackgroundResource(R.drawable.corners_open_card_with_time_selected_bg)
        }else{
            holder.fee.setTextColor(Color.parseColor("#000000"))
            holder.canUseTime.setTextColor(Color.parseColor("#000000"))
            holder.canOnlineTime.setTextColor(Color.parseColor("#000000"))
            holder.feeTv.setTextColor(Color.parseColor("#000000"))
            holder.canUseTimeTv.setTextColor(Color.parseColor("#000000"))
            holder.canOnlineTimeTv.setTextColor(Color.parseColor("#000000"))
            holder.timeTypeLayout.setBackgroundResource(R.drawable.corners_open_card_with_time_bg)
        }
        // Tapping the checked row unchecks it; tapping any other row unchecks the old row and
        // checks the new one. For example, with row 2 checked, tapping row 5 redraws row 2 in
        // black and row 5 in white; tapping row 5 again leaves no row checked.
        holder.timeTypeLayout.setOnClickListener {
            if(selectedPosition != -1 && selectedPosition == holder.adapterPosition){
                data[selectedPosition].isChecked = false
                notifyItemChanged(selectedPosition)
                selectedPosition = -1
            }else{
                if(selectedPosition != -1){
                    data[selectedPosition].isChecked = false
                    notifyItemChanged(selectedPosition)
                }
                selectedPosition = holder.adapterPosition
                item.isChecked = true
                notifyItemChanged(selectedPosition)
            }
        }
    }
    fun clearAllStatus(){
        if(selectedPosition == -1){
            return
        }
        data[selectedPosition].isChecked = false
        getItem(selectedPosition).isChecked = false
        notifyItemChanged(selectedPosition)
        selectedPosition = -1
    }

    val selectItem: OpenCardWithTimeItemModel?
        get() {
        if(selectedPosition != -1){
            return data[selectedPosition]
        }
        return null
    }
}
