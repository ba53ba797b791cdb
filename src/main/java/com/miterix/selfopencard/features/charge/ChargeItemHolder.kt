/*
 * Holds the views of one charge list row. They are looked up once through view binding when the
 * holder is created, so the adapter can set the title, reward tag, icons and background without
 * finding views on each bind.
 */
package com.miterix.selfopencard.features.charge

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miterix.selfopencard.databinding.ItemChargeBinding

class ChargeItemHolder(view: View) : BaseViewHolder(view) {
    private var binding: ItemChargeBinding = ItemChargeBinding.bind(view)
    var chargeTitle: TextView = binding.chargeTitle
    var rewardTag: TextView = binding.rewardTag
    var iconCharge: ImageView = binding.iconCharge
    var iconReward: ImageView = binding.iconReward
    var chargeItemLayout: LinearLayout = binding.chargeItemLayout
}
