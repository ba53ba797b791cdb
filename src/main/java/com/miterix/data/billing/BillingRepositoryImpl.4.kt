package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.getGlobalGson
import com.miterix.data.billing.model.query.req.QueryUpMachineInfoReq
import com.miterix.data.billing.model.query.rsp.RateInfoBody
import com.miterix.data.billing.model.query.rsp.UpMachineInfoBody
import com.miterix.data.billing.model.query.rsp.toAreaRateInfoItem
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.query.AreaRateInfo
import com.miterix.domain.billing.model.query.EncourageInfo
import com.miterix.domain.billing.model.query.MemberRateInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.billing.model.query.RateInfo
import com.miterix.domain.billing.repository.BillingRepository

internal class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository
) : BillingRepository {

    override suspend fun queryAllOnlineInfo(): Result<List<OnlineSessionInfo>> {
        val req = QueryUpMachineInfoReq("", 2)
        val postReq = buildPostReq(32773L, req)
        val response = try {
            transport.postBillingCommonRequest(postReq)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        val raw = response.getOrElse { return mapFailure(it) }
        val ignoredCodes = emptyList<Long>()
        val parsed: Result<BaseRsp<List<UpMachineInfoBody>>> = run parse@{
            if (raw.isNullOrBlank()) {
                return@parse Result.failure(BillingError.ProtocolParseError("[queryOnlineInfo] empty billing body"))
            }
            var json: String? = raw
            // A failed decrypt leaves the body as received
            try {
                json = EncryptHelper.auditRealNameDecrypt(raw, transport.vendor)
            } catch (e: Exception) {
            }
            try {
                try {
                    val rsp = getGlobalGson().fromJson<BaseRsp<Any>>(json, object : TypeToken<BaseRsp<Any>>() {}.type)
                    if (rsp.head.errcode != 0L && !ignoredCodes.contains(rsp.head.errcode)) {
                        return@parse Result.failure(BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg))
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                Result.success(
                    getGlobalGson().fromJson<BaseRsp<List<UpMachineInfoBody>>>(
                        json,
                        object : TypeToken<BaseRsp<List<UpMachineInfoBody>>>() {}.type
                    )
                )
            } catch (e: Exception) {
                ALog.i("转换失败:${e.message}")
                Result.failure(BillingError.ProtocolParseError("[queryOnlineInfo] parse error: ${e.message}", e))
            }
        }
        return parsed.map {
            it.body?.map { upMachineInfoBody ->
                OnlineSessionInfo(
                    computerName = upMachineInfoBody.computer_name,
                    computerIp = upMachineInfoBody.computer_ip,
                    computerMac = upMachineInfoBody.computer_mac,
                    idCard = upMachineInfoBody.id_card,
                    idType = upMachineInfoBody.id_type,
                    userLevel = upMachineInfoBody.user_level,
                    remainFee = upMachineInfoBody.remain_fee,
                    remainReward = upMachineInfoBody.remain_reward,
                    consumeFee = upMachineInfoBody.consume_fee,
                    rateFee = upMachineInfoBody.rate_fee,
                    remainMin = upMachineInfoBody.remain_min,
                    guid = upMachineInfoBody.guid,
                    upTimestamp = upMachineInfoBody.up_timestamp,
                    upTime = upMachineInfoBody.up_time,
                    remainUse = upMachineInfoBody.remain_use,
                    depositUse = upMachineInfoBody.deposit_use
                )
            } ?: emptyList()
        }
    }

    override suspend fun queryRateInfo(): Result<RateInfo> {
        val postReq = buildPostReq(32774L)
        val response = try {
            transport.postBillingCommonRequest(postReq)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        val raw = response.getOrElse { return mapFailure(it) }
        val ignoredCodes = emptyList<Long>()
        val parsed: Result<RateInfoBody> = run parse@{
            if (raw.isNullOrBlank()) {
                return@parse Result.failure(BillingError.ProtocolParseError("[queryRateInfo] empty billing body"))
            }
            var json: String? = raw
            // A failed decrypt leaves the body as received
            try {
                json = EncryptHelper.auditRealNameDecrypt(raw, transport.vendor)
            } catch (e: Exception) {
            }
            try {
                try {
                    val rsp = getGlobalGson().fromJson<BaseRsp<Any>>(json, object : TypeToken<BaseRsp<Any>>() {}.type)
                    if (rsp.head.errcode != 0L && !ignoredCodes.contains(rsp.head.errcode)) {
                        return@parse Result.failure(BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg))
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                Result.success(getGlobalGson().fromJson<RateInfoBody>(json, object : TypeToken<RateInfoBody>() {}.type))
            } catch (e: Exception) {
                ALog.i("转换失败:${e.message}")
                Result.failure(BillingError.ProtocolParseError("[queryRateInfo] parse error: ${e.message}", e))
            }
        }
        return parsed.map { rateInfo ->
            RateInfo(
                members = rateInfo.members?.map { info ->
                    MemberRateInfo(
                        name = info.name,
                        minIntegral = info.min_integral,
                        encourages = info.encourages?.map {
                            EncourageInfo(
                                    money = it.money.toDouble(),
                                    reward = it.reward.toDouble(),
                                    installmentReward = it.installment_reward.toDouble(),
                                    months = it.months.toLong(),
                                    effectiveTimeStart = TimeUtils.parseDate(it.effective_time_start ?: "1970-01-01 08:00:00", "yyyy-MM-dd HH:mm:ss")?.time,
                                    effectiveTimeEnd = TimeUtils.parseDate(it.effective_time_end ?: "1970-01-01 08:00:00", "yyyy-MM-dd HH:mm:ss")?.time,
                                    memberDay = it.member_day,
                                    rewardType = it.reward_type,
                                    isScaleReward = it.is_scale_reward,
                            )
                        } ?: emptyList(),
                    )
                } ?: emptyList(),
                areas = rateInfo.areas?.map { info ->
                    AreaRateInfo(
                        name = info.name,
                        description = info.description,
                        isVipRoom = if (info.is_vip_room == "0") false else true,
                        computers = info.computers?.split(","),
                        memberLevels = info.member_levels?.split(","),
                        fixedRateNormal = info.fixed_rate_normal?.let {
                            if (it.isJsonArray) {
                                it.asJsonArray.toAreaRateInfoItem()
                            } else emptyList()
                        },
                        fixedRateVip = info.fixed_rate_vip?.let {
                            if (it.isJsonArray) {
                                it.asJsonArray.toAreaRateInfoItem()
                            } else emptyList()
                        }
                    )
                } ?: emptyList()
            )
        }
    }
}
