/*
 * Turns one area's fixed-rate entries into display rows.
 */
package com.miterix.domain.entity

import com.miterix.domain.utils.OperationStringUtils
import java.io.Serializable

class OpenCardWithTimePackageModel : Serializable {

    var area: String? = null
    var data: MutableList<OperationModel.FixedRateVip> = ArrayList()

    var index = 0

    /**
     * Builds a new list on every read. Changes made to returned rows, such as isChecked, are
     * therefore not kept for the next access.
     */
    val adapterData: MutableList<OpenCardWithTimeItemModel> get() {
        val list = ArrayList<OpenCardWithTimeItemModel>()
        val size = data.size
        for (i in 0 until size) {
            val rate = data[i]
            val lists = OperationStringUtils.getFixedData(rate.fixed_id)
            val model = OpenCardWithTimeItemModel()
            model.id = rate.fixed_id
            model.area = area
            // getFixedData must return at least three elements: fee, usable time and online time.
            // A shorter result throws an index-out-of-bounds exception here.
            model.fee = lists[0].toString()
            model.canUseTime = lists[1]
            model.canOnlineTime = lists[2]
            list.add(model)
        }
        return list
    }

}
