/*
 * Holds one recharge package, or a group of packages in its nested lists, and turns a billing
 * query response into the packages that match a member level and today's date. getChargePackages
 * walks the response's encourage entries and drops any outside their time window or member days.
 * It builds a model with a display title and reward tag from each entry that remains. isMemberDay
 * supplies the day-of-month check.
 */
package com.miterix.domain.entity

import com.blankj.utilcode.util.TimeUtils
import com.miterix.domain.billing.model.query.ChargePackageRsp
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar

class ChargePackageModel : Serializable {
    //充值套餐或者临时或者包月
    var type = ""
    var id = ""
    var recharges: List<ChargePackageModel>? = null
    var memberChargeList: MutableList<ChargePackageModel> = ArrayList() //包月充值套餐
    var tempChargeList: MutableList<ChargePackageModel> = ArrayList() //临时充值套餐
    var firstChargeList: MutableList<ChargePackageModel> = ArrayList() //首次充值套餐
    var rechargeMoney = 0.0 //充值金额
    var rewardMoney = 0.0 //赠送金额
    var chargeTitle = ""
    var IsScaleReward = false //是否百分比赠送
    var chargeRewardTag = ""
    var checked = false
    var style = "meal"
    override fun toString(): String {
        return "ChargePackageModel(type='$type', id='$id', rechargeMoney=$rechargeMoney, rewardMoney=$rewardMoney, chargeTitle='$chargeTitle', chargeRewardTag='$chargeRewardTag', checked=$checked, style='$style')"
    }

    companion object {
        /**
         * 取出与会员等级匹配、且在有效时间和会员日内的充值套餐
         */
        @JvmStatic
        fun getChargePackages(
            chargePackageRsp: ChargePackageRsp,
            memberLevel: String
        ): List<ChargePackageModel> {
            val chargeList = mutableListOf<ChargePackageModel>()
            // A level mismatch yields an empty list rather than null, so callers can iterate the
            // result directly.
            if (memberLevel != chargePackageRsp.memLevel) return chargeList
            val temporaryList = chargePackageRsp.encourage
            for (temporary in temporaryList) {
                // The window applies only when both bounds are non-empty and parse to non-zero
                // millis; an entry is then kept only while begin < now < end, so being exactly at
                // either bound drops it.
                if (temporary.timeBeg.isNotEmpty() && temporary.timeEnd.isNotEmpty()) {
                    // 仅在起止时间都能解析时才按有效期过滤
                    if (TimeUtils.string2Millis(temporary.timeBeg) != 0L && TimeUtils.string2Millis(
                            temporary.timeEnd
                        ) != 0L && (TimeUtils.string2Millis(
                            temporary.timeBeg
                        ) >= TimeUtils.getNowMills() || TimeUtils.string2Millis(temporary.timeEnd) <= TimeUtils.getNowMills())
                    ) {
                        continue
                    }
                }
                // An empty or "0" memDay means every day; otherwise today's day of month must
                // appear in the list.
                if (temporary.memDay.isNotEmpty() && temporary.memDay != "0" && !isMemberDay(
                        temporary.memDay
                    )
                ) continue
                val charge = ChargePackageModel()
                charge.rechargeMoney = temporary.money.toDouble()
                charge.rewardMoney = temporary.reward.toDouble()
                // toInt truncates, so money "50.8" with reward "10" gives the title 充值50元 and the
                // tag 奖励10元; a reward of 0 leaves the tag empty.
                charge.chargeTitle = "充值${charge.rechargeMoney.toInt()}元"
                charge.chargeRewardTag =
                    if (charge.rewardMoney == 0.0) "" else "奖励${charge.rewardMoney.toInt()}元"
                charge.IsScaleReward = temporary.isScaleReward
                chargeList.add(charge)
            }
            return chargeList
        }

        @JvmStatic
        fun isMemberDay(memberDay: String): Boolean {
            // Days are pipe-separated, so "1|15|28" returns true on the 15th in the default time
            // zone; pieces that fail to parse, such as " 15", are skipped.
            val split = memberDay.split("|")
            val now = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            for (day in split) {
                try {
                    if (day.toInt() == now) return true
                } catch (e: NumberFormatException) {
                    // 忽略无法解析的日期
                }
            }
            return false
        }
    }
}
