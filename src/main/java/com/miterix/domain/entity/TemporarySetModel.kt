/*
 * Holds four account, settlement, recharge and renewal settings as strings, each defaulting to
 * "0".
 */
package com.miterix.domain.entity

class TemporarySetModel {
    var userAccount: String? = "0" //计费模式
    var userSettle: String? = "0" //结算模式
    var userRecharge: String? = "0" //充值功能开关
    var userRenew: String? = "0" //1-固定限额续费记费，2-时间限额续费记费
}
