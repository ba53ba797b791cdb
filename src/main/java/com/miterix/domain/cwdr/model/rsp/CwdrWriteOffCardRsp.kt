/*
 * Every property has a private setter, so outside code can read it but not assign it. Values
 * therefore arrive through reflection, such as a JSON deserializer.
 */
package com.miterix.domain.cwdr.model.rsp

class CwdrWriteOffCardRsp {
    var amount: String? = null
        private set
    var cardType: String? = null
        private set
    var idCard: String? = null
        private set
    var orderId: String? = null
        private set
    var reward: String? = null
        private set
    /**
     * rechargeMoney is the only non-null string and starts empty. The other strings start null,
     * and both flags start false.
     */
    var rechargeMoney: String = ""
        private set
    var identification: String? = null
        private set
    var name: String? = null
        private set
    var isNewMemberRecharge: Boolean = false
        private set
    var isTempCardRecharge: Boolean = false
        private set
    var userOnceToken: String? = null
        private set
}
