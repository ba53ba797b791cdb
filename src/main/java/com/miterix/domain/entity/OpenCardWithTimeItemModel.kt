/*
 * One selectable time-package row. The JvmField fields are plain fields to Java, while isChecked
 * keeps Kotlin accessors.
 */
package com.miterix.domain.entity

import java.io.Serializable

class OpenCardWithTimeItemModel : Serializable {

    @JvmField
    var id: String? = null
    @JvmField
    var fee: String = "0.0"
    @JvmField
    var area: String? = null
    @JvmField
    var canUseTime: String? = null
    @JvmField
    var canOnlineTime: String? = null
    var isChecked = false

}
