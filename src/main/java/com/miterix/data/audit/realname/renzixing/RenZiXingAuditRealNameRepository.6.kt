package com.miterix.data.audit.realname.renzixing

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.miterix.data.audit.realname.BaseAuditRealNameRepository
import com.miterix.data.audit.realname.renzixing.model.entity.RechargeEntity
import com.miterix.data.audit.realname.renzixing.model.req.AddAmountReq
import com.miterix.data.audit.realname.renzixing.model.req.CheckOutReq
import com.miterix.data.audit.realname.renzixing.model.req.DeactivateMemberReq
import com.miterix.data.audit.realname.renzixing.model.req.QueryRateInfoReq
import com.miterix.data.audit.realname.renzixing.model.req.RenZiXingAddMemberReq
import com.miterix.data.audit.realname.renzixing.model.req.SearchActivateListReq
import com.miterix.data.audit.realname.renzixing.model.req.SearchMemberReq
import com.miterix.data.audit.realname.renzixing.model.req.SearchUpListReq
import com.miterix.data.audit.realname.renzixing.model.req.UpdateMemberReq
import com.miterix.data.audit.realname.renzixing.model.rsp.AddAmountRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.BaseRsp as RenZiXingBaseRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.CheckOutRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.CommonRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.DeactivateRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.RateInfoRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.RenZiXingAddMemberRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.SearchActivateListRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.SearchMemberRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.SearchUpListRsp
import com.miterix.data.audit.realname.renzixing.utils.RenZiXingSignUtils
import com.miterix.data.billing.model.query.rsp.ActiveListQueryRsp
import com.miterix.data.billing.model.query.rsp.MemberInfoBody
import com.miterix.data.billing.model.query.rsp.OnlineQueryRsp
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.model.common.CommonResponse
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.common.Head
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.member.MemberDeactivateReq
import com.miterix.domain.billing.model.member.MemberInfoUpdateReq
import com.miterix.domain.billing.model.member.MemberOfflineReq
import com.miterix.domain.billing.model.member.MemberQueryReq
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.billing.model.query.ActiveListQueryReq
import com.miterix.domain.billing.model.query.OnlineQueryReq
import com.miterix.domain.billing.model.temp.TempCardAddDepositReq
import com.miterix.domain.billing.model.temp.TempCardDeactivateReq
import com.miterix.domain.billing.model.temp.TempCardOfflineReq
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Real-name repository: maps billing message ids to the
 * matching audit HTTP calls and turns their responses into results.
 */
class RenZiXingAuditRealNameRepository : BaseAuditRealNameRepository() {
    override suspend fun postBillingCommonRequest(postBillingReq: PostBillingReq, rawData: Any?): Result<String> {
        return when (postBillingReq.msgID) {
            // 会员查询
            32771L -> {
                if (rawData !is MemberQueryReq) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                SearchMemberReq(
                    fieldValue = rawData.fieldValue
                ).post<SearchMemberRsp>(RenZiXingApiUrls.SEARCH_MEMBER_INFO).checkRtn().map { rsp ->
                    BaseRsp(
                        head = Head(0L, ""),
                        body = rsp.data?.map {
                            MemberInfoBody(
                                cardId = it.card_id,
                                idCard = it.id_card.orEmpty(),
                                idType = it.id_type ?: IdType.ID_CARD.code,
                                memberLevel = it.member_level.orEmpty().ifEmpty { "临时卡" },
                                usableIntegral = it.usable_integral ?: 0L,
                                userAccount = "",
                                userName = it.user_name.orEmpty(),
                                recharge = it.overage,
                                reward = it.reward,
                                supportProducts = 1L,
                                cardStatus = it.card_status
                            )
                        }
                    ).toJson()
                }
            }
            // 会员激活列表查询
            32772L -> {
                val (fieldValue, isMember) = when (rawData) {
                    is ActiveListQueryReq -> rawData.fieldValue.replace("-", "") to !rawData.fieldValue.startsWith("-")
                    else -> null to false
                }
                val rsp = SearchActivateListReq(
                    areaName = fieldValue.orEmpty(),
                    member = if (isMember) "member" else ""
                ).post<SearchActivateListRsp>(RenZiXingApiUrls.SEARCH_ACTIVE_LIST)
                Result.success(
                    BaseRsp(
                        head = Head(0L, ""),
                        body = globalGson.fromJson<List<ActiveListQueryRsp.Item>>(
                            rsp.data.toJson(),
                            object : TypeToken<List<ActiveListQueryRsp.Item>>() {}.type
                        )
                    ).toJson()
                )
            }
            // 在线会员查询
            32773L -> {
                val onlineQueryReq = rawData as? OnlineQueryReq
                val rsp = SearchUpListReq(
                    areaName = onlineQueryReq?.fieldValue.orEmpty().replace("-", "")
                ).post<SearchUpListRsp>(RenZiXingApiUrls.SEARCH_UP_LIST)
                Result.success(
                    BaseRsp(
                        head = Head(0L, ""),
                        body = globalGson.fromJson<List<OnlineQueryRsp.Item>>(
                            rsp.data.toJson(),
                            object : TypeToken<List<OnlineQueryRsp.Item>>() {}.type
                        )
                    ).toJson()
                )
            }
            // 新增会员
            32833L -> {
                if (rawData !is MemberCreateReq) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                RenZiXingAddMemberReq(
                    idCard = rawData.idCard,
                    userName = rawData.userName,
                    password = rawData.userPassword.orEmpty().ifEmpty { "1234" }
                ).post<RenZiXingAddMemberRsp>(RenZiXingApiUrls.ADD_MEMBER).checkRtn().map { rsp ->
                    BaseRsp(
                        head = Head(0L, ""),
                        body = null as Any?
                    ).toJson()
                }
            }
            // 会员信息更新
            32835L -> {
                val (idCard: String?, password: String) = when (rawData) {
                    is MemberInfoUpdateReq -> Pair<String?, String>(
                        rawData.idCard,
                        rawData.userPassword.orEmpty()
                    )
                    else -> Pair(null,"")
                }
                if (idCard == null) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                UpdateMemberReq(
                    idCard = idCard,
                    password = password
                ).post<CommonRsp>(RenZiXingApiUrls.UPDATE_MEMBER).checkRtn().map {
                    BaseRsp<Any?>().toJson()
                }
            }
            // 临时卡退卡
            32868L,
            // 会员退卡
            32839L -> {
                val (cardId, isMember) = when (rawData) {
                    is TempCardOfflineReq -> (rawData.cardId to false)
                    is MemberOfflineReq -> (rawData.cardId to true)
                    else -> null to false
                }
                if (cardId == null) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                CheckOutReq(
                    cardId = cardId,
                    member = if (isMember) "member" else ""
                ).post<CheckOutRsp>(RenZiXingApiUrls.CHECKOUT).checkRtn().map { rsp ->
                    BaseRsp(
                        head = Head(0L, ""),
                        body = null as Any?
                    ).toJson()
                }
            }
            // 临时卡充值
            32871L,
            // 会员充值
            32842L -> {
                val rechargeObj: RechargeEntity? = when (rawData) {
                    is TempCardAddDepositReq -> {
                        RechargeEntity(
                            idCard = rawData.cardId,
                            isMember = false,
                            amount = rawData.amount.takeIf { it > 0 }
                        )
                    }
                    is MemberRechargeReq -> {
                        RechargeEntity(
                            idCard = rawData.cardId,
                            amount = rawData.amount.takeIf { it > 0 },
                            reward = rawData.reward?.takeIf { it > 0 },
                            isMember = true
                        )
                    }
                    else -> null
                }
                if (rechargeObj == null) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                AddAmountReq(
                    idCard = rechargeObj.idCard.orEmpty(),
                    amount = rechargeObj.amount,
                    reward = rechargeObj.reward,
                    member = if (rechargeObj.isMember) "member" else ""
                ).post<AddAmountRsp>(RenZiXingApiUrls.ADD_AMOUNT).checkRtn().map { rsp ->
                    BaseRsp<Any?>().toJson()
                }
            }
            // 临时卡停用
            32866L,
            // 会员停用
            32837L -> {
                val (cardId, isMember) = when (rawData) {
                    is TempCardDeactivateReq -> (rawData.cardId to false)
                    is MemberDeactivateReq -> (rawData.cardId to true)
                    else -> null to false
                }
                if (cardId == null) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                DeactivateMemberReq(
                    cardId = cardId,
                    member = if (isMember) "member" else ""
                ).post<DeactivateRsp>(RenZiXingApiUrls.DEACTIVE_MEMBER).checkRtn().map { rsp ->
                    BaseRsp<Any?>().toJson()
                }
            }
            32774L -> {
                QueryRateInfoReq().post<RateInfoRsp>(RenZiXingApiUrls.SEARCH_AREA_AND_MEMBERS).checkRtn().map {
                    it.data.toJson()
                }
            }
            else -> notSupported("postBillingCommonRequest")
        }
    }

    override suspend fun postBillingCommonRequestForward(postBillingReq: PostBillingReq): Result<CommonResponse> {
        return notSupported("postBillingCommonRequest")
    }

    /**
     * Signs this request, posts it as JSON to [url] and parses the reply.
     * Failures go to the global net exception handler; when it swallows them
     * an empty object (or array) is parsed instead.
     */
    private inline fun <reified T> Any.post(url: String): T {
        DefaultHeaderInterceptor.headersForHost(RenZiXingApiUrls.currentHost())["Signature"] =
            RenZiXingSignUtils.getSignData(this.toJson())
        val json = this as? String ?: globalGson.toJson(this)
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", json)
        }
        val request = Request.Builder()
            .url(url)
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        return try {
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val bodyText = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    val error = NetException(request, buildHttpErrorMessage(response.code, bodyText), null)
                    if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                        throw error
                    }
                    emptyBody<T>()
                } else if (bodyText.isBlank()) {
                    emptyBody<T>()
                } else {
                    val contentType = response.header("Content-Type") ?: ""
                    if (!contentType.contains("json", true)
                        && !bodyText.trimStart().startsWith("{")
                        && !bodyText.trimStart().startsWith("[")
                    ) {
                        val error = NetException(
                            request,
                            "Non-JSON response. Content-Type=$contentType, body=$bodyText",
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyBody<T>()
                    } else {
                        globalGson.fromJson<T>(bodyText, object : TypeToken<T>() {}.type)
                    }
                }
            }
        } catch (e: Exception) {
            val error = e as? NetException ?: NetException(request, e.message, e)
            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                throw error
            }
            emptyBody<T>()
        }
    }

    /** Parses an empty JSON object, or an empty array when [T] is not an object. */
    private inline fun <reified T> emptyBody(): T {
        return try {
            globalGson.fromJson<T>("{}", object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            globalGson.fromJson<T>("[]", object : TypeToken<T>() {}.type)
        }
    }

    /** Succeeds when rtn is one of the success codes, otherwise fails with "rtn: msg". */
    private fun <T : RenZiXingBaseRsp> T.checkRtn(): Result<T> {
        return if (listOf(RenZiXingErrorCode.SUCCESS_0.code, RenZiXingErrorCode.SUCCESS_1.code).contains(rtn)) {
            Result.success(this)
        } else {
            Result.failure(Exception("$rtn: $msg"))
        }
    }
}
