/*
 * Converts a charge-package query response into the domain ChargePackageRsp. Each encourage entry
 * is copied field by field into a ChargePackageItemRsp, and memLevel is carried over. A null
 * response or a null body gives null rather than an empty result.
 */
package com.miterix.data.billing.mapper

import com.miterix.data.billing.model.query.rsp.ChargePackageBody
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.query.ChargePackageItemRsp
import com.miterix.domain.billing.model.query.ChargePackageRsp

class ChargePackageMapper {
    companion object {
        @JvmStatic
        fun mapFromData(queryChargePackageRsp: BaseRsp<ChargePackageBody>?): ChargePackageRsp? {
            if (queryChargePackageRsp?.body == null) {
                return null
            }
            // The check above already returned when the body was null, which is why the !! is used
            // on this read.
            val data = queryChargePackageRsp.body!!
            // An empty encourage list becomes an empty mutable list, not null.
            val list = data.encourage.map { body ->
                ChargePackageItemRsp(
                    instalMonth = body.instalMonth,
                    instalReward = body.instalReward,
                    isScaleReward = body.isScaleReward,
                    memDay = body.memDay,
                    money = body.money,
                    reward = body.reward,
                    rewardType = body.rewardType,
                    timeBeg = body.timeBeg,
                    timeEnd = body.timeEnd,
                )
            }.toMutableList()
            return ChargePackageRsp(
                encourage = list,
                memLevel = data.memLevel
            )
        }
    }
}
