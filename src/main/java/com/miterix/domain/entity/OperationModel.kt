/*
 * Picks out, from one operation's fixed-rate time slots, those whose daily window contains the
 * current time of day, and groups them by operation. OperationStringUtils.getFixedData turns each
 * slot id into fields, and the third field holds "start~end" in HH:mm. Both list getters run the
 * same window test, one over the VIP slots and one over the normal slots. getPackageData walks the
 * device's operationList_2 and wraps each operation's VIP matches, followed by its normal matches.
 */
package com.miterix.domain.entity

import android.text.TextUtils
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.valvora.alogx.ALog
import com.miterix.domain.utils.OperationStringUtils
import java.text.SimpleDateFormat

/**
 * 功能描述：运营计费模式数据结构
 */
class OperationModel {
    var computers: String = ""
    var description: String = ""            //区域
    var is_vip_room: String = ""
    var member_levels: String = ""          //适用的会员等级

    /**
     * Entry type shared by the VIP and normal slot lists; only fixed_id is read here, to find the
     * slot's window.
     */
    open class FixedRateVip {
        var fixed_type: Int = 0
        var fixed_id: String = ""
        var fixed_name: String = ""
    }

    /**
     * Either list may be null; the matching getter then returns an empty list.
     */
    var fixed_rate_normal: MutableList<FixedRateVip>? = null
    var fixed_rate_vip: MutableList<FixedRateVip>? = null    //Vip包时段列表
    var name: String = ""

    /**
     * Returns a new list, in source order, of the VIP slots whose window holds the current time; a
     * null or empty source gives an empty list.
     */
    fun getFixedRateVipList(): MutableList<FixedRateVip> {
        val list = mutableListOf<FixedRateVip>()
        ALog.i("包时段数据:$fixed_rate_vip")
        fixed_rate_vip?.let {
            if (it.isNotEmpty()) {
                for (fixedRateNormal in it) {
                    val fixedData = OperationStringUtils.getFixedData(fixedRateNormal.fixed_id)
                    // The third field must contain "~", or the get(1) below throws
                    // IndexOutOfBoundsException; a null field leaves both times null.
                    val fixedTime = fixedData[2]?.split("~")
                    var startTime: String? = fixedTime?.get(0)
                    var endTime: String? = fixedTime?.get(1)
                    //跨天兼容
                    if (TimeUtils.getTimeSpan(startTime, endTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) <= 0 && TimeUtils.getTimeSpanByNow(startTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) < 0 && TimeUtils.getTimeSpanByNow(
                            if (endTime != null && endTime.startsWith("00") && endTime == startTime) {
                                //获取24点过
                                "24:${endTime?.split(":")?.get(1)}"
                            } else {
                                // An end written as 00:mm and equal to the start is compared as
                                // 24:mm, which counts as later than any time of the same day.
                                endTime
                            }, SimpleDateFormat("HH:mm"), TimeConstants.SEC) > 0) {
                        // Reached for a same-day window (start not after end) whose start is
                        // before now and whose end is after now, e.g. 09:00~18:00 at 12:00; a time
                        // exactly equal to the start or the end is not inside.
                        list.add(fixedRateNormal)
                    }
                    // A start later than the end marks an overnight window, e.g. 22:00~06:00: it
                    // matches at 23:30 because the start has passed, and at 05:00 because the end
                    // is still ahead, but not at 12:00. This test and the one above exclude each
                    // other, so a slot is added at most once.
                    if (TimeUtils.getTimeSpan(startTime, endTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) > 0) {
                        if (TimeUtils.getTimeSpanByNow(startTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) < 0 || TimeUtils.getTimeSpanByNow(
                                //跨天结束时间按当日比较
                                endTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) > 0) {
                            list.add(fixedRateNormal)
                        }
                    }
                }
            }
        }
        return list
    }

    /**
     * Same window test as getFixedRateVipList, applied to the normal slots.
     */
    fun getFixedRateNormalList(): MutableList<FixedRateVip> {
        val list = mutableListOf<FixedRateVip>()
        LogUtils.i("包时段数据:$fixed_rate_normal")
        fixed_rate_normal?.let {
            LogUtils.i("包时段列表数据:$it")
            for (fixedRateNormal in it) {
                val fixedData = OperationStringUtils.getFixedData(fixedRateNormal.fixed_id)
                val fixedTime = fixedData[2]?.split("~")
                var startTime: String? = fixedTime?.get(0)
                var endTime: String? = fixedTime?.get(1)
                //跨天兼容
                if (TimeUtils.getTimeSpan(startTime, endTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) <= 0 && TimeUtils.getTimeSpanByNow(startTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) < 0 && TimeUtils.getTimeSpanByNow(
                        if (endTime != null && endTime.startsWith("00") && endTime == startTime) {
                            //获取24点过
                            "24:${endTime?.split(":")?.get(1)}"
                        } else {
                            endTime
                        }, SimpleDateFormat("HH:mm"), TimeConstants.SEC) > 0) {
                    list.add(fixedRateNormal)
                }
                if (TimeUtils.getTimeSpan(startTime, endTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) > 0) {
                    if (TimeUtils.getTimeSpanByNow(startTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) < 0 || TimeUtils.getTimeSpanByNow(
                            //跨天结束时间按当日比较
                            endTime, SimpleDateFormat("HH:mm"), TimeConstants.SEC) > 0) {
                        list.add(fixedRateNormal)
                    }
                }
            }
        }
        return list
    }

    companion object {


        /**
         * 判断是否有包时段
         */
        fun hasData(): Boolean {
            // A null device or a null operationList counts as empty, so this returns false.
            return !TextUtils.isEmpty(TollSystemDevModel.getDevSync()?.operationList ?: "")
        }

        /**
         * 获取包时段数据
         */
        fun getPackageData(): MutableList<OpenCardWithTimePackageModel> {
            // Builds one model for each entry of operationList_2, even when none of that entry's
            // slots is active; any entry that is not an OperationModel throws ClassCastException.
            val list = mutableListOf<OpenCardWithTimePackageModel>()
            ALog.i("开始获取包时段数据")
            TollSystemDevModel.getDevSync().operationList_2.forEachIndexed { index, any ->
                val operationModel = any as OperationModel
                val model = OpenCardWithTimePackageModel()
                model.index = index
                model.area = operationModel.description
                // VIP matches come before normal matches in data.
                model.data.addAll(operationModel.getFixedRateVipList())
                model.data.addAll(operationModel.getFixedRateNormalList())
                list.add(model)
            }
            return list
        }

    }
}
