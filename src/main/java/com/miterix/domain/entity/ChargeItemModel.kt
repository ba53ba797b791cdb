/*
 * A Realm-stored charge record. Each new instance gets a random UUID id unless one is passed in.
 */
package com.miterix.domain.entity

import io.realm.RealmObject
import io.realm.annotations.RealmClass

import java.util.UUID

@RealmClass
open class ChargeItemModel(
    var id: String = UUID.randomUUID().toString(),
    var idCard: String = "",//不是身份证  是交易流水号
    var orderId: String = "",//sn 订单码
    var chargeTime: Long = 0//交易时间
) : RealmObject()
