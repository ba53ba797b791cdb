/*
 * Groups four optional machine configuration sections; SerializedName maps each property to its
 * capitalized JSON key, and a section absent from the JSON stays null.
 */
package com.miterix.domain.entity

import com.google.gson.annotations.SerializedName

class MachineConfModel {
    @SerializedName("AccountSafeSet")
    var accountSafeSet: AccountSafeSetModel? = null

    @SerializedName("SelfServiceSet")
    var selfServiceSet: SelfServiceSetModel? = null

    @SerializedName("TemporarySet")
    var temporarySet: TemporarySetModel? = null

    @SerializedName("AddVipSet")
    var addVipSet: AddVipSetModel? = null
}
