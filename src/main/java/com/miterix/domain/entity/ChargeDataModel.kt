/*
 * Carries the details of one charge: the amount, the payer's identity and membership, the order,
 * and base64 ID and live photos. It implements Serializable so the whole object can be handed over
 * as one value. Most fields are nullable or have defaults, so a partly filled record is valid.
 */
package com.miterix.domain.entity

import com.google.gson.annotations.Expose

import java.io.Serializable

class ChargeDataModel : Serializable {
    var isMember = false
    var amount = 0.0
    var payFrom: String? = "演示"
    var orderId: String? = null
    var idCard: String? = null
    var name: String? = null
    var reward = 0.0
    var memLevel: String? = null // 银卡会员 金卡会员   存酒费
    var chargeType: String = ""

    @Expose
    var idPhotoBase64: String = ""  //  id photo 生成的base64 字符串

    @Expose
    var livePhotoBase64: String = "" // live photo 生成的 base64 字符串

    var fixedId: String? = null
    var areaDesc: String? = null
    var password // 会员收费的密码卡
            : String? = null
    var phone // 会员收费的电话
            : String? = null

    // 0 --- 普通制卡收费, 1 -- 仙缘卡收费, 2 -- 爱心卡收费, 3 -- 月月来卡收费, 对应的cardType 对应1011, 1021, 1031, 1041
    var cardType = 0
    var certType = 111 // 证件类型
    /**
     * Leaves out both base64 photos and areaDesc, and prints cardType under the label
     * openCardChargeType.
     */
    override fun toString(): String {
        return "ChargeDataModel{" +
                "amount=" + amount +
                ", payFrom='" + payFrom + '\'' +
                ", orderId='" + orderId + '\'' +
                ", idCard='" + idCard + '\'' +
                ", name='" + name + '\'' +
                ", reward=" + reward +
                ", isMember=" + isMember +
                ", chargeType=" + chargeType +
                ", password='" + password + '\'' +
                ", phone='" + phone + '\'' +
                ", memLevel='" + memLevel + '\'' +
                ", fixedId='" + fixedId + '\'' +
                ", openCardChargeType=" + cardType +
                ", certType=" + certType +
                '}'
    }
}
