/*
 * Holds mutable flags and ticket data that live for the whole process and are shared by every
 * reader of the object; resetData clears the session fields but leaves isMachineStatusOk,
 * machineErrorMsg and huoYanCanFaceDetect unchanged.
 */
package com.miterix.domain.common.config

import com.miterix.domain.entity.ChargePackageModel

object DomainConfig {

    var fromMember = false

    var fromMain = false

    //是否正在更新
    var isUpdating = false

    var packageData: List<ChargePackageModel>? = null

    fun resetData() {
        fromMember = false
        fromMain = false
        isUpdating = false
        writeOffCard = false
        isMemberViewBack = false
        ticketCode = ""
        ticketCodeOrderNo = ""
        ticketCodeAmount = ""
        packageData = null
    }

    var writeOffCard = false

    var isMachineStatusOk = true

    var machineErrorMsg = ""

    var isMemberViewBack = false

    var ticketCode = ""

    var ticketCodeOrderNo = ""

    var ticketCodeAmount = ""

    var huoYanCanFaceDetect = true
}
