/*
 * Holds response fields that default to empty strings, false and zero. isNeedRecharge, principal
 * and reward have private setters, so code outside the class can read them but cannot assign them.
 */
package com.miterix.domain.cwdr.model.rsp

import com.google.gson.annotations.SerializedName

class CwdrCancelCardRsp {

    val cardType:String = ""

    val idCardEnc:String = ""

    val payFrom: String = ""

    @SerializedName("isNeedRecharge")
    var isNeedRecharge = false
        private set

    val orderId: String = ""

    var principal = 0.0
        private set

    var reward = 0.0
        private set

    var type = ""
    /**
     * The printed text leaves out type, so two responses that differ only in type print the same.
     */
    override fun toString(): String {
        return "CancelCardResponse(cardType='" + cardType + '\'' +
                ", idCardEnc='" + idCardEnc + '\'' +
                ", payFrom='" + payFrom + '\'' +
                ", isNeedRecharge=" + isNeedRecharge +
                ", orderId='" + orderId + '\'' +
                ", principal=" + principal +
                ", reward=" + reward +
                ')'
    }
}
