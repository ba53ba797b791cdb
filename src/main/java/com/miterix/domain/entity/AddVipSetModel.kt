package com.miterix.domain.entity

/**
 * Charge amounts are strings and empty by default.
 */
class AddVipSetModel {
    var addVip: String = "0"// 0 不添加  1   添加
    var firstCharge: String = ""// 最低充值首次费用
    var leastCharge: String = "" // 最低首次充值费用
}
