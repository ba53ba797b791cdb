/*
 * Mutable holder; every field starts as an empty string except isSuccess, which starts as "0".
 */
package com.miterix.domain.cwdr.model.req

class CwdrNoCardResultReq {
    var idd = ""
    var name = ""//姓名
    var time = ""//时间
    var livePhoto = ""
    var msg = ""
    var isSuccess = "0"
}
