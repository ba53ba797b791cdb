/*
 * Shows charge packages as a single-choice list. Tapping a row selects it, tapping the selected
 * row clears it, and selectPosition sets the choice from code. The chosen index lives in
 * selectedPosition and is mirrored in each model's checked flag, which convert reads to pick
 * colours and drawables. Every change is reported through onSelectionChanged.
 */
package com.miterix.selfopencard.features.charge

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.selfopencard.R

class ChargeListAdapter(
    private val onSelectionChanged: (ChargePackageModel?) -> Unit = {}
) : BaseQuickAdapter<ChargePackageModel, ChargeItemHolder>(
    R.layout.item_charge,
    ArrayList()
) {
    // -1 means nothing is selected; any other value is an index into data.
    var selectedPosition = -1
    override fun convert(holder: ChargeItemHolder, item: ChargePackageModel) {
        holder.chargeTitle.text = item.chargeTitle
        // An empty reward tag hides the tag and its icon with INVISIBLE, so they keep their space
        // and rows stay aligned.
        if (item.chargeRewardTag.isEmpty()) {
            holder.rewardTag.visibility = View.INVISIBLE
            holder.iconReward.visibility = View.INVISIBLE
        } else {
            holder.rewardTag.visibility = View.VISIBLE
            holder.rewardTag.text = item.chargeRewardTag
            holder.iconReward.visibility = View.VISIBLE
        }
        // Checked rows get white text and the selected drawables; other rows get blue text and the
        // normal ones.
        if (item.checked) {
            holder.chargeTitle.setTextColor(Color.parseColor("#FFFFFF"))
            holder.chargeItemLayout.setBackgroundResource(R.drawable.charge_item_selected_bg)
            holder.rewardTag.setTextColor(Color.parseColor("#FFFFFF"))
            holder.iconReward.setImageResource(R.drawable.ic_reward_selected)
            holder.iconCharge.setImageResource(R.drawable.ic_charge_selected)
        } else {
            holder.chargeTitle.setTextColor(Color.parseColor("#4199F4"))
            holder.chargeItemLayout.setBackgroundResource(R.drawable.charge_item_normal_bg)
            holder.rewardTag.setTextColor(Color.parseColor("#4199F4"))
            holder.iconReward.setImageResource(R.drawable.ic_reward_normal)
            holder.iconCharge.setImageResource(R.drawable.ic_charge_normal)
        }
        holder.chargeItemLayout.setOnClickListener {
            // The position is read at click time rather than at bind time, since the row may have
            // moved. -1 means the holder is no longer bound to an item.
            val currentPosition = holder.bindingAdapterPosition
            if (currentPosition == -1) return@setOnClickListener

            // Tapping the already selected row clears the selection and reports null.
            if (selectedPosition != -1 && selectedPosition == currentPosition) {
                data[selectedPosition].checked = false
                notifyItemChanged(selectedPosition)
                selectedPosition = -1
                onSelectionChanged(null)

            } else {
                
                // Unchecks the old row before checking this one. For example, with row 2 selected,
                // a tap on row 5 redraws row 2 unchecked and row 5 checked, and selectedPosition
                // becomes 5.
                if (selectedPosition != -1) {
                    data[selectedPosition].checked = false
                    notifyItemChanged(selectedPosition)
                }

                
                selectedPosition = currentPosition
                item.checked = true
                notifyItemChanged(selectedPosition)
                onSelectionChanged(item)
            }
        }
    }

    // Returns the model at selectedPosition, or null when nothing is selected.
    val selectItem: ChargePackageModel?
        get() {
        return if (selectedPosition != -1) data[selectedPosition]
        else null
    }

    fun selectPosition(position: Int) {
        
        if (selectedPosition >= 0 && selectedPosition < data.size) {
            data[selectedPosition].checked = false
        }

        
        // Out-of-range positions, such as 7 in a list of 5, clear the selection instead of
        // failing.
        selectedPosition = if (position in data.indices) position else -1

        
        if (selectedPosition >= 0 && selectedPosition < data.size) {
            data[selectedPosition].checked = true
        }

        
        // Rebinds every row, since both the old row and the new row may have changed.
        notifyDataSetChanged()

        
        // Reports the new selection, or null if the position was out of range.
        onSelectionChanged(selectItem)
    }
}
