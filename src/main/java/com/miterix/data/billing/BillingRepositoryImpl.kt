/*
 * Sends billing requests through an audit transport and turns the replies into domain results.
 * Most calls follow the same path: they map a domain request to a wire request, often hashing a
 * card or ID value with MD5, and wrap it with buildPostReq into an encrypted PostBillingReq keyed
 * by a message id. They then post it with transport.postBillingCommonRequest. Most replies are
 * checked for blankness, decrypted where possible (a failed decrypt falls back to the raw text),
 * and probed for a BaseRsp head, where a nonzero errcode becomes BillingError.ServerError. A typed
 * Gson parse follows, and a failed parse becomes ProtocolParseError. Exceptions thrown by the
 * transport and failed transport Results both pass through toBillingFailure. The injected
 * transport is the only shared state, and its vendor is used both to encrypt requests and to
 * decrypt replies.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.extension.toJson
import com.valvora.sikencrypt.IMessageDigest
import com.valvora.sikencrypt.MessageDigestTypes
import com.valvora.sikencrypt.MessageDigestUtils
import com.miterix.data.billing.mapper.ChargePackageMapper
import com.miterix.data.billing.model.query.req.QueryChargePackageReq
import com.miterix.data.billing.model.query.req.QueryMemberInfoReq
import com.miterix.data.billing.model.query.rsp.ChargePackageBody
import com.miterix.data.billing.model.query.rsp.MemberInfoBody
import com.miterix.data.billing.utils.toBillingJsonEncrypt
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.common.Head
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.member.MemberQueryReq
import com.miterix.domain.billing.model.query.ChargePackageRsp
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.data.billing.model.query.req.QueryActiveListReq
import com.miterix.data.billing.model.query.req.toDataReq
import com.miterix.data.billing.model.query.rsp.ActiveUserInfoBody
import com.miterix.data.billing.model.query.rsp.QueryBindMobileModeRsp
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.ActiveListQueryReq
import com.miterix.domain.billing.model.query.BindMobileModeRsp
import com.miterix.domain.billing.model.query.PhoneBusinessEventReq
import com.valvora.sikcore.extension.getGlobalGson
import com.miterix.data.billing.model.member.req.BillingMemberInfoUpdateReq
import com.miterix.data.billing.model.query.req.QueryUpMachineInfoReq
import com.miterix.data.billing.model.query.rsp.UpMachineInfoBody
import com.miterix.domain.billing.model.member.MemberInfoUpdateReq
import com.miterix.domain.billing.model.query.OnlineQueryReq
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.shared.utils.md5Hex
import com.miterix.shared.utils.takeMaxBytesAsString
import com.valvora.sikcore.date.TimeUtils
import com.miterix.data.billing.model.query.rsp.RateInfoBody
import com.miterix.data.billing.model.query.rsp.toAreaRateInfoItem
import com.miterix.domain.billing.model.query.AreaRateInfo
import com.miterix.domain.billing.model.query.EncourageInfo
import com.miterix.domain.billing.model.query.MemberRateInfo
import com.miterix.domain.billing.model.query.RateInfo
import com.miterix.data.billing.model.query.req.QueryDownMachineInfoReq
import com.miterix.data.billing.model.query.req.QueryShiftInfoReq
import com.miterix.data.billing.model.query.rsp.DownMachineInfoBody
import com.miterix.data.billing.model.query.rsp.ShiftInfoBody
import com.miterix.domain.billing.model.query.OfflineQueryReq
import com.miterix.domain.billing.model.query.OfflineSessionInfo
import com.miterix.domain.billing.model.query.ShiftInfo
import com.miterix.domain.billing.model.query.ShiftQueryReq
import com.miterix.data.billing.model.query.req.QueryFlowInfoReq
import com.miterix.data.billing.model.query.req.QueryVersionInfoReq
import com.miterix.data.billing.model.query.rsp.FlowInfoBody
import com.miterix.data.billing.model.query.rsp.VersionInfoBody
import com.miterix.domain.billing.model.query.CashierVersionInfo
import com.miterix.domain.billing.model.query.ClientVersionInfo
import com.miterix.domain.billing.model.query.FlowInfo
import com.miterix.domain.billing.model.query.FlowInfoQueryReq
import com.miterix.domain.billing.model.query.VersionInfo
import com.miterix.domain.billing.model.query.VersionQueryReq
import com.miterix.data.billing.model.member.req.AddMemberReq
import com.miterix.data.billing.model.member.req.DeleteMemberReq
import com.miterix.data.billing.model.query.rsp.BarIdBody
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.member.MemberDeleteReq
import com.miterix.domain.billing.model.query.BarIdInfo
import com.miterix.data.billing.model.member.req.ActivateMemberReq
import com.miterix.data.billing.model.member.req.CancelActivateMemberReq
import com.miterix.data.billing.model.member.req.MemberAddBalanceReq
import com.miterix.data.billing.model.member.rsp.MemberAddBalanceBody
import com.miterix.domain.billing.model.member.MemberActivateReq
import com.miterix.domain.billing.model.member.MemberDeactivateReq
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.billing.model.member.MemberRechargeResult
import com.miterix.data.billing.model.member.req.MemberDecreaseBalanceReq
import com.miterix.data.billing.model.member.req.MemberDownReq
import com.miterix.data.billing.model.member.req.MemberToConsumeModeReq
import com.miterix.domain.billing.model.member.MemberDeductBalanceReq
import com.miterix.domain.billing.model.member.MemberOfflineReq
import com.miterix.domain.billing.model.member.MemberTransformConsumeModeReq
import com.miterix.data.billing.model.temp.req.TempIdCardActivateReq
import com.miterix.data.billing.model.temp.req.TempIdCardCancelActiveReq
import com.miterix.data.billing.model.temp.req.TempIdCardDownReq
import com.miterix.domain.billing.model.temp.TempCardActivateReq
import com.miterix.domain.billing.model.temp.TempCardDeactivateReq
import com.miterix.domain.billing.model.temp.TempCardOfflineReq
import com.miterix.data.billing.model.temp.req.TempIdCardAddDepositReq
import com.miterix.data.billing.model.temp.req.TempIdCardDecreaseDepositReq
import com.miterix.data.billing.model.temp.req.TempIdCardToConsumeModeReq
import com.miterix.domain.billing.model.temp.TempCardAddDepositReq
import com.miterix.domain.billing.model.temp.TempCardReduceDepositReq
import com.miterix.domain.billing.model.temp.TempCardTransformConsumeModeReq

/**
 * Holds no state besides transport, so calls do not depend on one another and can be made in any
 * order. transport is used two ways: postBillingCommonRequest sends every message, and
 * transport.vendor is handed both to toBillingJsonEncrypt when building requests and to
 * auditRealNameDecrypt when reading replies.
 */
class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository,
) : BillingRepository {

    /**
     * Keeps an existing BillingError as the failure as it is. Any other throwable, such as an
     * IOException from the transport, is wrapped in BillingError.Unknown with the original as its
     * argument, so callers only need to match on BillingError subtypes. The type parameter lets
     * the same helper return whatever Result type the calling method declares.
     */
    private fun <T> Throwable.toBillingFailure(): Result<T> {
        return (this as? BillingError)?.let { error ->
            Result.failure(error)
        } ?: Result.failure(
            BillingError.Unknown(
                this
            )
        )
    }

    /**
     * Non-extension form of toBillingFailure for catch blocks and onFailure lambdas. It behaves
     * identically: BillingError passes through and anything else becomes BillingError.Unknown.
     */
    private fun <T> mapFailure(e: Throwable): Result<T> = e.toBillingFailure()

    /**
     * Generic reply decoder, used in this class only by queryMember. It must be inline with
     * reified T so the anonymous TypeToken on the last parse captures the concrete type argument
     * at each call site. exceptErrCode lists nonzero errcodes that still go on to the typed parse.
     * preCheckBaseRsp set to false skips the head probe for replies that are not wrapped in
     * BaseRsp. The outer runCatching catches any Throwable, not only Exception, and reports it as
     * ProtocolParseError.
     */
    private inline fun <reified T> parseBodyOrError(
        apiName: String,
        resultStr: String,
        exceptErrCode: List<Long> = emptyList(),
        preCheckBaseRsp: Boolean = true
    ): Result<T> {
        // Fails before any decrypt is attempted. For example, a reply of three spaces gives
        // ProtocolParseError("[queryMember] empty billing body") when apiName is "queryMember".
        if (resultStr.isNullOrBlank()) {
            return Result.failure(BillingError.ProtocolParseError("[$apiName] empty billing body"))
        }
        // Shadows the parameter so the decrypted text can replace it. The runCatching on the next
        // line swallows any decrypt failure and leaves the original text, so a reply sent as plain
        // JSON still reaches the parsers unchanged.
        var resultStr = resultStr
        runCatching { resultStr = with(EncryptHelper) { resultStr auditRealNameDecrypt transport.vendor } }
        return runCatching {
            //有些地方返回的数据，是直接返回的，并不外套一层 baseRsp，所以需要先判断是否为 baseRsp，如果转换失败，则直接进行转换
            if (preCheckBaseRsp) {
                // Head probe: the reply is read as BaseRsp<Any?> only to inspect head. runCatching
                // is inline, so the return on the ServerError line exits parseBodyOrError itself
                // and skips the typed parse. For example, errcode 30013 with an empty
                // exceptErrCode yields ServerError(30013, errmsg). If the probe throws, for
                // instance because the reply is a bare JSON array or head is missing and
                // dereferencing it fails, the failure is only logged and decoding continues.
                runCatching {
                    val rsp = globalGson.fromJson<BaseRsp<Any?>>(resultStr, object : TypeToken<BaseRsp<Any?>>() {}.type)
                    if (rsp.head.errcode != 0L && !exceptErrCode.contains(rsp.head.errcode)) {
                        return Result.failure(BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg))
                    }
                }.onFailure {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
            }
            // Typed parse of the whole reply. Any exception here, such as a JsonSyntaxException
            // when the body shape does not match T, is caught by the outer runCatching and
            // converted in onFailure into ProtocolParseError carrying the apiName tag and the
            // original cause.
            globalGson.fromJson<T>(resultStr, object : TypeToken<T>() {}.type)
        }.fold(
            onSuccess = {
                Result.success(it)
            },
            onFailure = {
                ALog.i("转换失败:${it.message}")
                Result.failure(BillingError.ProtocolParseError("[$apiName] parse error: ${it.message}", it))
            }
        )
    }

    /**
     * Order matters here: msgLen is computed after msgData is set, from the encrypted text, and
     * counts UTF-8 bytes rather than characters. An encrypted string of 44 ASCII characters gives
     * msgLen 44, while any multi-byte character would add 2 to 4 bytes. payload defaults to null
     * for message ids that send no body, as used by queryRateInfo, queryBarId and
     * queryMemberBaseLevel.
     */
    private fun buildPostReq(msgId: Long, payload: Any? = null): PostBillingReq {
        return PostBillingReq().also {
            it.msgID = msgId
            it.msgData = payload.toBillingJsonEncrypt(transport.vendor)
            it.msgLen = it.msgData.toByteArray(Charsets.UTF_8).size
        }
    }

    /**
     * A null memberLevel is sent as "", and the second request field is always "". The message id
     * is a literal here rather than a BillingMsgID constant. The reply is read directly as a JSON
     * list of ChargePackageBody, with no decrypt step and no head probe. The fromJson call sits
     * inside onSuccess without a try, so a parse exception leaves this method as a thrown
     * exception rather than a failed Result.
     */
    override suspend fun queryChargePackage(memberLevel: String?): Result<ChargePackageRsp?> {
        val req = QueryChargePackageReq(memberLevel ?: "", "")
        val msg = buildPostReq(0x00010002L, req)
        val response = try {
            transport.postBillingCommonRequest(msg, req)
        } catch (e: Exception) {
            return e.toBillingFailure()
        }
        // Picks the first package whose memLevel equals the requested memberLevel, comparing
        // against the original value, so a null memberLevel matches a body with a null memLevel
        // rather than "". The match is wrapped in a synthetic BaseRsp with Head(0L, "") because
        // ChargePackageMapper takes a BaseRsp. When nothing matches, the mapper receives a null
        // body.
        return response.fold(
            onSuccess = {
                val packages = globalGson.fromJson<List<ChargePackageBody>>(
                    it,
                    object : TypeToken<List<ChargePackageBody>>() {}.type
                )
                Result.success(
                    ChargePackageMapper.mapFromData(
                        BaseRsp(
                            Head(0L, ""),
                            packages.find { body -> body.memLevel == memberLevel }
                        )
                    )
                )
            },
            onFailure = { it.toBillingFailure() }
        )
    }

    /**
     * fieldValue is hashed as the MD5 hex of its UTF-8 bytes with no dash handling, unlike
     * queryActiveList and queryOnlineInfo, which strip dashes first. The hashed QueryMemberInfoReq
     * travels inside msg, while the unhashed domain req is passed as the transport's second
     * argument.
     */
    override suspend fun queryMember(req: MemberQueryReq): Result<MemberInfo?> {
        val digestUtils: IMessageDigest = MessageDigestUtils.getMode(MessageDigestTypes.MD5)
        val body: QueryMemberInfoReq = QueryMemberInfoReq(
            digestUtils.digestToHex(req.fieldValue.toByteArray(Charsets.UTF_8)),
            req.fieldType
        )
        val msg = buildPostReq(0x00008003L, body)
        val response = try {
            transport.postBillingCommonRequest(msg, req)
        } catch (e: Exception) {
            return e.toBillingFailure()
        }
        // There are three success outcomes. A transport-level ServerError with errcode 30013 gives
        // success(null). A reply whose body list is null or empty gives an empty MemberInfo().
        // Otherwise the first list element is mapped, and any further elements are ignored. The
        // error-code check only sees failures from the transport Result: a ServerError that
        // parseBodyOrError produces on the success branch is passed on unchanged by the inner
        // onFailure.
        return response.fold(
            onSuccess = {
                val rsp = parseBodyOrError<BaseRsp<MutableList<MemberInfoBody?>>>("queryMember", it)
                rsp.fold(
                    onSuccess = { rsp ->
                        val body = rsp.body
                        if (body.isNullOrEmpty()) {
                            // return@fold leaves the inner rsp.fold's onSuccess lambda, not the
                            // method, so callers can tell "reply with no rows" (a default
                            // MemberInfo) from the null result. The list element type is nullable,
                            // so a null first element still maps to a MemberInfo whose fields are
                            // all null except the eleventh argument, which is always false here.
                            return@fold Result.success(MemberInfo())
                        }
                        val memberInfo = body?.get(0)
                        ALog.i("会员信息", memberInfo.toJson())
                        Result.success(
                            MemberInfo(
                                memberInfo?.card_no,
                                memberInfo?.id_card,
                                memberInfo?.id_type,
                                memberInfo?.member_level,
                                memberInfo?.user_name,
                                memberInfo?.user_password,
                                memberInfo?.usable_integral,
                                memberInfo?.overage,
                                memberInfo?.reward,
                                memberInfo?.is_create_bar,
                                false,
                                memberInfo?.card_status
                            )
                        )
                    },
                    onFailure = {
                        Result.failure(it)
                    }
                )
            },
            onFailure = {
                if (it is BillingError.ServerError && it.errCode == 30013L) {
                    // 非会员
                    Result.success(null)
                } else {
                    // Any other transport failure, including a ServerError with a different code,
                    // is normalized through toBillingFailure.
                    it.toBillingFailure()
                }
            }
        )
    }

    /**
     * The domain request is converted with toDataReq and sent under
     * BillingMsgID.queryPhoneBusinessEvent. Unlike most calls, the reply gets no BaseRsp head
     * probe, so a reply carrying a nonzero errcode is still returned as success.
     */
    override suspend fun phoneBusinessEvent(req: PhoneBusinessEventReq): Result<BindMobileModeRsp> {
        val queryReq = req.toDataReq()
        val postReq = buildPostReq(BillingMsgID.queryPhoneBusinessEvent, queryReq)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // Logs the transport's raw success value before decryption. getOrNull makes this null when
        // the transport returned a failure, and that failure is then handled on the next line.
        ALog.i("手机业务信息:" + response.getOrNull())
        // getOrElse with a return inside the inline lambda exits phoneBusinessEvent with the
        // normalized failure. Past this line, body is the transport's success string.
        val body = response.getOrElse { return mapFailure(it) }
        // Decrypts if possible and otherwise keeps the received text, then parses straight into
        // QueryBindMobileModeRsp. Any parse exception becomes ProtocolParseError with the cause
        // attached, and a blank body fails on the else branch without a parse attempt.
        val parsed: Result<QueryBindMobileModeRsp?> = if (!body.isNullOrBlank()) {
            var decrypted = body
            try {
                decrypted = with(EncryptHelper) { body.auditRealNameDecrypt(transport.vendor) }
            } catch (e: Exception) {
                // Not encrypted: parse the raw body
            }
            try {
                Result.success(
                    globalGson.fromJson<QueryBindMobileModeRsp?>(
                        decrypted,
                        object : TypeToken<QueryBindMobileModeRsp>() {}.type
                    )
                )
            } catch (e: Exception) {
                ALog.i("转换失败:" + e.message)
                Result.failure(BillingError.ProtocolParseError("[queryPhoneBusinessEvent] parse error: " + e.message, e))
            }
        } else {
            Result.failure(BillingError.ProtocolParseError("[queryPhoneBusinessEvent] empty billing body"))
        }
        // A parse failure is returned as it is: it is already a BillingError, so it is not passed
        // through mapFailure again.
        val json = parsed.getOrElse { return Result.failure(it) }
        // head is copied across as parsed, so callers can inspect errcode themselves. Missing
        // numeric flags default to 0 and a missing phone to "". For example, a reply carrying only
        // bindmobilemode 1 maps to bindMobileMode 1, checkCode 0, enableMobile 0 and phone "". If
        // the parse itself yields null, every field takes its default and head is null.
        return Result.success(
            BindMobileModeRsp(
                head = json?.head,
                bindMobileMode = json?.bindmobilemode ?: 0,
                checkCode = json?.checkcode ?: 0,
                enableMobile = json?.enablemobile ?: 0,
                phone = json?.phone ?: ""
            )
        )
    }

    override suspend fun queryActiveList(req: ActiveListQueryReq): Result<List<ActivateSessionInfo>> {
        // Every "-" is removed before hashing, and only a leading dash is restored in front of the
        // hex digest. For example, "-AB-12" is sent as "-" followed by the MD5 hex of "AB12",
        // while "AB-12" is sent as the bare MD5 hex of "AB12". Dashes inside the value therefore
        // never affect the request beyond that prefix.
        val digest = MessageDigestUtils.getMode(MessageDigestTypes.MD5)
            .digestToHex(req.fieldValue.replace("-", "").toByteArray(Charsets.UTF_8))
        // A leading "-" on the field value is kept in front of the hash
        val queryReq = QueryActiveListReq(
            field_value = (if (!req.fieldValue.startsWith("-")) "" else "-") + digest,
            field_type = req.fieldType
        )
        val postReq = buildPostReq(BillingMsgID.queryActiveList, queryReq)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // Returns from the method with a normalized failure when the transport Result failed. Past
        // this line, body is the success string.
        val body = response.getOrElse { return mapFailure(it) }
        // Server error codes that are still treated as success
        val ignoredErrcodes = emptyList<Long>()
        // The parse label lets early exits return a Result from this run block rather than from
        // the method, so the final mapping below is reached for both outcomes. ignoredErrcodes is
        // empty, so every nonzero errcode becomes ServerError.
        val parsed: Result<BaseRsp<List<ActiveUserInfoBody>>> = run parse@{
            if (body.isNullOrBlank()) {
                return@parse Result.failure(BillingError.ProtocolParseError("[queryActiveList] empty billing body"))
            }
            var decrypted = body
            try {
                decrypted = with(EncryptHelper) { body.auditRealNameDecrypt(transport.vendor) }
            } catch (e: Exception) {
                // Not encrypted: parse the raw body
            }
            // The inner try only guards the head probe, whose failure is logged and ignored. The
            // outer try catches a failing typed parse and turns it into ProtocolParseError. A
            // ServerError returned from inside the probe wins over any later parse.
            try {
                try {
                    val baseRsp: BaseRsp<Any?> =
                        globalGson.fromJson(decrypted, object : TypeToken<BaseRsp<Any?>>() {}.type)
                    if (baseRsp.head.errcode != 0L && !ignoredErrcodes.contains(baseRsp.head.errcode)) {
                        return@parse Result.failure(
                            BillingError.ServerError(baseRsp.head.errcode, baseRsp.head.errmsg)
                        )
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                Result.success(
                    globalGson.fromJson<BaseRsp<List<ActiveUserInfoBody>>>(
                        decrypted,
                        object : TypeToken<BaseRsp<List<ActiveUserInfoBody>>>() {}.type
                    )
                )
            } catch (e: Exception) {
                ALog.i("转换失败:" + e.message)
                Result.failure(BillingError.ProtocolParseError("[queryActiveList] parse error: " + e.message, e))
            }
        }
        // A failure from the parse block is already a BillingError and is returned without
        // remapping.
        val json = parsed.getOrElse { return Result.failure(it) }
        // A reply with a null body, such as one with only a head, maps to an empty list. Callers
        // therefore see no difference between "no active sessions" and a reply without a body.
        // Each entry copies its fields one to one into ActivateSessionInfo.
        return Result.success(
            json.body?.map {
                ActivateSessionInfo(
                    idCard = it.id_card,
                    idType = it.id_type,
                    guid = it.guid,
                    deposit = it.deposit,
                    activeTimestamp = it.active_timestamp,
                    activeTime = it.active_time,
                    tailNumber = it.tail_number
                )
            } ?: listOf()
        )
    }

    override suspend fun queryOnlineInfo(req: OnlineQueryReq): Result<List<OnlineSessionInfo>> {
        // Same hashing rule as queryActiveList, written as two branches: both strip every dash and
        // hash the UTF-8 bytes, and only the leading-dash branch prepends "-". For example,
        // "-12-34" becomes "-" followed by the MD5 hex of "1234", and "12-34" becomes the MD5 hex
        // of "1234" with no prefix.
        val billingReq = QueryUpMachineInfoReq(
            field_value = if (req.fieldValue.startsWith("-")) "-" + req.fieldValue.replace("-", "").toByteArray(Charsets.UTF_8).let {
                MessageDigestUtils.getMode(MessageDigestTypes.MD5).digestToHex(it)
            } else {
                req.fieldValue.replace("-", "").toByteArray(Charsets.UTF_8).let {
                    MessageDigestUtils.getMode(MessageDigestTypes.MD5).digestToHex(it)
                }
            },
            field_type = req.fieldType
        )
        val postReq = buildPostReq(BillingMsgID.queryOnlineInfo, billingReq)
        val rawResult = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // The transport's success value can be null here. Both null and blank are rejected in the
        // parse block below with ProtocolParseError.
        val raw: String? = rawResult.getOrElse { return mapFailure(it) }

        // Because the list is empty, no nonzero errcode gets past the head check.
        val allowEmptyBodyResultCodes = emptyList<Long>()
        val parsed: Result<BaseRsp<List<UpMachineInfoBody>>> = run {
            if (raw.isNullOrBlank()) {
                return@run Result.failure(BillingError.ProtocolParseError("[queryOnlineInfo] empty billing body"))
            }
            var json: String = raw
            // json starts as the received text and is replaced only when decryption succeeds, so
            // an unencrypted reply is parsed as delivered.
            try {
                json = with(EncryptHelper) { json.auditRealNameDecrypt(transport.vendor) }
            } catch (e: Exception) {
                // Replies that cannot be decrypted are parsed as received
            }
            try {
                try {
                    // The probe result is used only for its head. When the probe throws, the typed
                    // parse on the next lines still runs against the same text.
                    val headRsp: BaseRsp<Any> = getGlobalGson().fromJson(json, object : TypeToken<BaseRsp<Any>>() {}.type)
                    if (headRsp.head.errcode != 0L && !allowEmptyBodyResultCodes.contains(headRsp.head.errcode)) {
                        return@run Result.failure(BillingError.ServerError(headRsp.head.errcode, headRsp.head.errmsg))
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                val rsp: BaseRsp<List<UpMachineInfoBody>> =
                    getGlobalGson().fromJson(json, object : TypeToken<BaseRsp<List<UpMachineInfoBody>>>() {}.type)
                Result.success(rsp)
            } catch (e: Exception) {
                ALog.i("转换失败:" + e.message)
                Result.failure(BillingError.ProtocolParseError("[queryOnlineInfo] parse error: " + e.message, e))
            }
        }

        // Maps each UpMachineInfoBody field one to one into OnlineSessionInfo. A null body becomes
        // an empty list, and a failure passes through unchanged.
        return parsed.fold(
            onSuccess = { rsp ->
                Result.success(rsp.body?.map { item ->
                    OnlineSessionInfo(
                        computerName = item.computer_name,
                        computerIp = item.computer_ip,
                        computerMac = item.computer_mac,
                        idCard = item.id_card,
                        idType = item.id_type,
                        userLevel = item.user_level,
                        remainFee = item.remain_fee,
                        remainReward = item.remain_reward,
                        consumeFee = item.consume_fee,
                        rateFee = item.rate_fee,
                        remainMin = item.remain_min,
                        guid = item.guid,
                        upTimestamp = item.up_timestamp,
                        upTime = item.up_time,
                        remainUse = item.remain_use,
                        depositUse = item.deposit_use
                    )
                } ?: emptyList())
            },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun updateMemberInfo(memberInfoUpdateReq: MemberInfoUpdateReq): Result<String?> {
        // username is nullable and, when present, is cut with takeMaxBytesAsString(30). idCard is
        // sent as its md5Hex. Password, type, phone, level and integral are sent as given.
        val payload = BillingMemberInfoUpdateReq(
            user_name = memberInfoUpdateReq.username?.takeMaxBytesAsString(30),
            user_password = memberInfoUpdateReq.userPassword,
            id_card = memberInfoUpdateReq.idCard.md5Hex(),
            id_type = memberInfoUpdateReq.idType,
            phone_number = memberInfoUpdateReq.phoneNumber,
            member_level = memberInfoUpdateReq.memberLevel,
            usable_integral = memberInfoUpdateReq.usableIntegral
        )
        val postReq = buildPostReq(BillingMsgID.updateMemberInfo, payload)
        val rawResult = try {
            transport.postBillingCommonRequest(postReq, memberInfoUpdateReq)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        val raw: String? = rawResult.getOrElse { return mapFailure(it) }

        val allowEmptyBodyResultCodes = emptyList<Long>()
        // The probe and the final parse both use BaseRsp<Any>. A reply the probe cannot read
        // therefore also fails the final parse and ends as ProtocolParseError rather than a
        // success.
        val parsed: Result<BaseRsp<Any>?> = run {
            if (raw.isNullOrBlank()) {
                return@run Result.failure(BillingError.ProtocolParseError("[updateMemberInfo] empty billing body"))
            }
            var json: String = raw
            try {
                json = with(EncryptHelper) { json.auditRealNameDecrypt(transport.vendor) }
            } catch (e: Exception) {
                // Replies that cannot be decrypted are parsed as received
            }
            try {
                try {
                    val headRsp: BaseRsp<Any> = getGlobalGson().fromJson(json, object : TypeToken<BaseRsp<Any>>() {}.type)
                    if (headRsp.head.errcode != 0L && !allowEmptyBodyResultCodes.contains(headRsp.head.errcode)) {
                        return@run Result.failure(BillingError.ServerError(headRsp.head.errcode, headRsp.head.errmsg))
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                val rsp: BaseRsp<Any>? = getGlobalGson().fromJson(json, object : TypeToken<BaseRsp<Any>>() {}.type)
                Result.success(rsp)
            } catch (e: Exception) {
                ALog.i("转换失败:" + e.message)
                Result.failure(BillingError.ProtocolParseError("[updateMemberInfo] parse error: " + e.message, e))
            }
        }

        // Success carries only head.errmsg, so the returned string is null whenever the reply has
        // no head or no errmsg. Callers must not read a null value as failure.
        return parsed.fold(
            onSuccess = { rsp ->
                ALog.i("修改会员信息结果:" + rsp?.head?.errmsg)
                Result.success(rsp?.head?.errmsg)
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Requests every online session by sending an empty field value with field type 2. It uses the
     * same message id and reply handling as queryOnlineInfo but passes no raw request to the
     * transport. Its error messages carry the [queryOnlineInfo] tag.
     */
    override suspend fun queryAllOnlineInfo(): Result<List<OnlineSessionInfo>> {
        val req = QueryUpMachineInfoReq("", 2)
        val postReq = buildPostReq(BillingMsgID.queryOnlineInfo, req)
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
            // json is declared nullable but starts as raw, which is non-blank after the check
            // above. The decrypt below reads raw, which holds the same text at this point.
            var json: String? = raw
            // A failed decrypt leaves the body as received
            try {
                json = with(EncryptHelper) { raw.auditRealNameDecrypt(transport.vendor) }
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
        // Result.map leaves a failure untouched and only converts a successful BaseRsp. A null
        // body maps to an empty list, as in queryOnlineInfo.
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
        // Sent with no payload, so buildPostReq encrypts a null payload. The reply is decoded as
        // RateInfoBody from the whole text rather than as a BaseRsp wrapper, after the usual head
        // probe.
        val postReq = buildPostReq(BillingMsgID.queryRateInfo)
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
                json = with(EncryptHelper) { raw.auditRealNameDecrypt(transport.vendor) }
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
        // Result.map does not catch exceptions, so anything thrown while mapping below, for
        // example by the numeric conversions, leaves the method as a thrown exception rather than
        // a failed Result. Null member, encourage and area lists become empty lists. For
        // isVipRoom, only the exact string "0" gives false: "1", any other value, and a missing
        // value all give true.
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
                            // computers and member_levels are split on ",", so "A1,A2" gives
                            // ["A1", "A2"] and "" gives a single empty string. A fixed_rate_normal
                            // element that is a JSON array is converted with toAreaRateInfoItem,
                            // any other element yields an empty list, and a missing field stays
                            // null.
                            if (it.isJsonArray) {
                                it.asJsonArray.toAreaRateInfoItem()
                            } else emptyList()
                        },
                        fixedRateVip = info.fixed_rate_vip?.let {
                            // Same rule for VIP rates: an array is converted, a non-array element
                            // gives an empty list, and a missing field gives null.
                            if (it.isJsonArray) {
                                it.asJsonArray.toAreaRateInfoItem()
                            } else emptyList()
                        }
                    )
                } ?: emptyList()
            )
        }
    }

    override suspend fun queryOfflineInfo(req: OfflineQueryReq): Result<OfflineSessionInfo> {
        // The field value is sent as given, with no MD5 hashing or dash handling, unlike
        // queryOnlineInfo. The reply holds a single DownMachineInfoBody rather than a list.
        val queryReq = QueryDownMachineInfoReq(
            field_value = req.fieldValue,
            field_type = req.fieldType
        )
        val postReq = buildPostReq(BillingMsgID.queryOfflineInfo, queryReq)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // All reply handling happens inside fold's onSuccess. A transport failure goes straight to
        // mapFailure in onFailure.
        return response.fold(
            onSuccess = { rawValue ->
                val customTransKeys = emptyList<Long>()
                val parsed: Result<BaseRsp<DownMachineInfoBody>> = if (!rawValue.isNullOrBlank()) {
                    var raw: String = rawValue
                    try {
                        raw = with(EncryptHelper) { raw.auditRealNameDecrypt(transport.vendor) }
                    } catch (e: Exception) {
                        // A reply that fails to decrypt is parsed as it is
                    }
                    // The probe evaluates to either a failed Result or null. It gives null when
                    // errcode is 0, when the code is in customTransKeys (empty here), or when the
                    // probe throws. The elvis then runs the typed parse only in the null case, so
                    // a server error never reaches the typed parse.
                    try {
                        // The head is checked for a server error before the typed body is parsed
                        val serverError = try {
                            val rsp: BaseRsp<Any> = globalGson.fromJson(raw, object : TypeToken<BaseRsp<Any>>() {}.type)
                            if (rsp.head.errcode != 0L && !customTransKeys.contains(rsp.head.errcode)) {
                                Result.failure<BaseRsp<DownMachineInfoBody>>(
                                    BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg)
                                )
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            ALog.i("\u5f53\u524d\u6570\u636e\u4e0d\u5b58\u5728 BaseRsp \u7ed3\u6784\uff0c\u76f4\u63a5\u8fdb\u884c\u8f6c\u6362")
                            null
                        }
                        serverError ?: Result.success(
                            globalGson.fromJson<BaseRsp<DownMachineInfoBody>>(
                                raw,
                                object : TypeToken<BaseRsp<DownMachineInfoBody>>() {}.type
                            )
                        )
                    } catch (e: Exception) {
                        ALog.i("\u8f6c\u6362\u5931\u8d25:" + e.message)
                        Result.failure(BillingError.ProtocolParseError("[queryOfflineInfo] parse error: " + e.message, e))
                    }
                } else {
                    Result.failure(BillingError.ProtocolParseError("[queryOfflineInfo] empty billing body"))
                }
                parsed.map { value ->
                    val body = value.body
                    // with(body) plus ?. on every field means a reply with a null body still
                    // succeeds, producing an OfflineSessionInfo whose fields are all null.
                    with(body) {
                        OfflineSessionInfo(
                            computerName = this?.computer_name,
                            memberLevel = this?.member_level,
                            idCard = this?.id_card,
                            idType = this?.id_type,
                            payType = this?.pay_type,
                            cardRemain = this?.card_remain,
                            principalFee = this?.principal_fee,
                            consumeFee = this?.consume_fee,
                            upDuration = this?.up_duration,
                            upTimestamp = this?.up_timestamp,
                            downTimestamp = this?.down_timestamp,
                            upTime = this?.up_time,
                            downTime = this?.down_time,
                            guid = this?.guid,
                            remainFee = this?.remain_fee,
                            depositFee = this?.deposit_fee,
                            areaDesc = this?.area_desc,
                        )
                    }
                }
            },
            onFailure = { mapFailure(it) }
        )
    }

    override suspend fun queryShiftInfo(req: ShiftQueryReq): Result<ShiftInfo> {
        // Looks up one shift by shiftGuid, with the same decrypt, probe and typed-parse sequence
        // as queryOfflineInfo.
        val queryReq = QueryShiftInfoReq(
            shift_guid = req.shiftGuid
        )
        val postReq = buildPostReq(BillingMsgID.queryShiftInfo, queryReq)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return response.fold(
            onSuccess = { rawValue ->
                val customTransKeys = emptyList<Long>()
                val parsed: Result<BaseRsp<ShiftInfoBody>> = if (!rawValue.isNullOrBlank()) {
                    var raw: String = rawValue
                    try {
                        raw = with(EncryptHelper) { raw.auditRealNameDecrypt(transport.vendor) }
                    } catch (e: Exception) {
                        // A reply that fails to decrypt is parsed as it is
                    }
                    try {
                        // The head is checked for a server error before the typed body is parsed
                        val serverError = try {
                            val rsp: BaseRsp<Any> = globalGson.fromJson(raw, object : TypeToken<BaseRsp<Any>>() {}.type)
                            if (rsp.head.errcode != 0L && !customTransKeys.contains(rsp.head.errcode)) {
                                Result.failure<BaseRsp<ShiftInfoBody>>(
                                    BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg)
                                )
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            ALog.i("\u5f53\u524d\u6570\u636e\u4e0d\u5b58\u5728 BaseRsp \u7ed3\u6784\uff0c\u76f4\u63a5\u8fdb\u884c\u8f6c\u6362")
                            null
                        }
                        serverError ?: Result.success(
                            globalGson.fromJson<BaseRsp<ShiftInfoBody>>(
                                raw,
                                object : TypeToken<BaseRsp<ShiftInfoBody>>() {}.type
                            )
                        )
                    } catch (e: Exception) {
                        ALog.i("\u8f6c\u6362\u5931\u8d25:" + e.message)
                        Result.failure(BillingError.ProtocolParseError("[queryShiftInfo] parse error: " + e.message, e))
                    }
                } else {
                    Result.failure(BillingError.ProtocolParseError("[queryShiftInfo] empty billing body"))
                }
                parsed.map { value ->
                    val body = value.body
                    // A null body yields a ShiftInfo with every field null rather than a failure.
                    // Fields are copied one to one.
                    with(body) {
                        ShiftInfo(
                            shouldHanded = this?.should_handed,
                            actualHanded = this?.actual_handed,
                            lastRemain = this?.last_remain,
                            thisRemain = this?.this_remain,
                            memcardIncome = this?.memcard_income,
                            tmpcardIncome = this?.tmpcard_income,
                            otherFee = this?.other_fee,
                            debtFee = this?.debt_fee,
                            retFee = this?.ret_fee,
                            thirdAmount = this?.third_amount,
                            thirdReward = this?.third_reward,
                            consoleId = this?.console_id,
                            operatorName = this?.operator_name
                        )
                    }
                }
            },
            onFailure = { mapFailure(it) }
        )
    }

    override suspend fun queryFlowInfo(req: FlowInfoQueryReq): Result<List<FlowInfo>> {
        // card_id, filter_type and the begin and end times are sent as the caller supplies them,
        // with no hashing.
        val payload = QueryFlowInfoReq(
            card_id = req.cardId,
            filter_type = req.filterType,
            begin_time = req.beginTime,
            end_time = req.endTime
        )
        val postReq = buildPostReq(BillingMsgID.queryFlowInfo, payload)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        val text = response.getOrElse { return mapFailure(it) }

        // Server error codes that are not treated as failures
        val ignoredErrcodes = emptyList<Long>()
        val parsed: Result<BaseRsp<List<FlowInfoBody>>> = if (text.isNullOrBlank()) {
            Result.failure(BillingError.ProtocolParseError("[queryFlowInfo] empty billing body"))
        } else {
            var json = text
            // The reply may be plain text; decryption failures are ignored
            try {
                json = with(EncryptHelper) { json.auditRealNameDecrypt(transport.vendor) }
            } catch (e: Exception) {
            }
            run parse@{
                // The try is used as an expression. Every successful path leaves through
                // return@parse, with either ServerError or success, so the value bound to error
                // can only be the caught exception. The logging and ProtocolParseError lines after
                // it therefore run only when the typed parse throws.
                val error: Exception = try {
                    try {
                        val rsp = globalGson.fromJson<BaseRsp<Any>>(
                            json,
                            object : TypeToken<BaseRsp<Any>>() {}.type
                        )
                        val errcode = rsp.head.errcode
                        if (errcode != 0L && !ignoredErrcodes.contains(errcode)) {
                            return@parse Result.failure(BillingError.ServerError(errcode, rsp.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("\u5f53\u524d\u6570\u636e\u4e0d\u5b58\u5728 BaseRsp \u7ed3\u6784\uff0c\u76f4\u63a5\u8fdb\u884c\u8f6c\u6362")
                    }
                    val data = globalGson.fromJson<BaseRsp<List<FlowInfoBody>>>(
                        json,
                        object : TypeToken<BaseRsp<List<FlowInfoBody>>>() {}.type
                    )
                    return@parse Result.success(data)
                } catch (e: Exception) {
                    e
                }
                ALog.i("\u8f6c\u6362\u5931\u8d25:" + error.message)
                Result.failure(
                    BillingError.ProtocolParseError("[queryFlowInfo] parse error: " + error.message, error)
                )
            }
        }

        // order_id, order_from and memo become "" when missing, while the other FlowInfo fields
        // keep their nullable values. A null body maps to an empty list.
        return parsed.map { rsp ->
            rsp.body?.map { item ->
                FlowInfo(
                    flowType = item.flow_type,
                    flowDesc = item.flow_desc,
                    flowTime = item.flow_time,
                    flowTimestamp = item.flow_timestamp,
                    payType = item.pay_type,
                    amount = item.amount,
                    reward = item.reward,
                    orderId = item.order_id.orEmpty(),
                    orderFrom = item.order_from.orEmpty(),
                    memo = item.memo.orEmpty()
                )
            } ?: emptyList()
        }
    }

    override suspend fun queryVersionInfo(req: VersionQueryReq): Result<VersionInfo> {
        // Sends only the bar id. After the head probe, the whole reply is decoded as
        // VersionInfoBody rather than as a BaseRsp wrapper.
        val payload = QueryVersionInfoReq(bar_id = req.barId)
        val postReq = buildPostReq(BillingMsgID.queryVersionInfo, payload)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        val text = response.getOrElse { return mapFailure(it) }

        // Server error codes that are not treated as failures
        val ignoredErrcodes = emptyList<Long>()
        val parsed: Result<VersionInfoBody?> = if (text.isNullOrBlank()) {
            Result.failure(BillingError.ProtocolParseError("[queryVersionInfo] empty billing body"))
        } else {
            var json = text
            // The reply may be plain text; decryption failures are ignored
            try {
                json = with(EncryptHelper) { json.auditRealNameDecrypt(transport.vendor) }
            } catch (e: Exception) {
            }
            run parse@{
                val error: Exception = try {
                    try {
                        val rsp = globalGson.fromJson<BaseRsp<Any>>(
                            json,
                            object : TypeToken<BaseRsp<Any>>() {}.type
                        )
                        val errcode = rsp.head.errcode
                        if (errcode != 0L && !ignoredErrcodes.contains(errcode)) {
                            return@parse Result.failure(BillingError.ServerError(errcode, rsp.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("\u5f53\u524d\u6570\u636e\u4e0d\u5b58\u5728 BaseRsp \u7ed3\u6784\uff0c\u76f4\u63a5\u8fdb\u884c\u8f6c\u6362")
                    }
                    val data = globalGson.fromJson<VersionInfoBody?>(
                        json,
                        object : TypeToken<VersionInfoBody>() {}.type
                    )
                    return@parse Result.success(data)
                } catch (e: Exception) {
                    e
                }
                ALog.i("\u8f6c\u6362\u5931\u8d25:" + error.message)
                Result.failure(
                    BillingError.ProtocolParseError("[queryVersionInfo] parse error: " + error.message, error)
                )
            }
        }

        // A null body still succeeds: the version strings become null and the cashier and client
        // lists become empty. Each nested entry keeps only its version string.
        return parsed.map { body ->
            VersionInfo(
                serverVersion = body?.server_version,
                serverProductVersion = body?.server_product_version,
                cashierVersion = body?.cashier_version,
                clientVersion = body?.client_version,
                encryptVersion = body?.encrypt_version,
                cashierBody = body?.cashier_body?.map {
                    CashierVersionInfo(cashierVersion = it.cashier_version)
                } ?: emptyList(),
                clientBody = body?.client_body?.map {
                    ClientVersionInfo(clientVersion = it.client_version)
                } ?: emptyList()
            )
        }
    }

    override suspend fun queryBarId(): Result<BarIdInfo> {
        // No payload is sent. The reply is decoded by parseJsonRsp as BaseRsp<BarIdBody>, and
        // barId is null when the reply has no body.
        val req = buildPostReq(msgId = BillingMsgID.queryBarId)
        val bodyResult = try {
            transport.postBillingCommonRequest(req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return bodyResult.fold(
            onSuccess = { rawBody ->
                parseJsonRsp<BaseRsp<BarIdBody>>(
                    rawBody = rawBody,
                    operation = "queryBarId",
                    tolerableErrCodes = emptyList(),
                ).map { data ->
                    BarIdInfo(barId = data.body?.bar_id)
                }
            },
            onFailure = { throwable -> mapFailure(throwable) },
        )
    }

    override suspend fun queryMemberBaseLevel(): Result<String> {
        // No payload is sent. The transport's success string is returned exactly as delivered:
        // there is no blank check, no decrypt attempt and no head probe, so a nonzero errcode is
        // not detected here.
        val req = buildPostReq(msgId = BillingMsgID.queryMemberBaseLevel)
        val bodyResult = try {
            transport.postBillingCommonRequest(req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return bodyResult.fold(
            onSuccess = { rawBody -> Result.success(rawBody) },
            onFailure = { throwable -> mapFailure(throwable) },
        )
    }

    override suspend fun addMember(req: MemberCreateReq): Result<BaseRsp<String>> {
        // userName is cut with takeMaxBytesAsString(30), and idCard is sent unhashed. confirmType
        // -1 is sent as 0 and every other value is sent as 2, so 0 and 5 both become 2.
        val payload = AddMemberReq(
            user_name = req.userName.takeMaxBytesAsString(30),
            user_password = req.userPassword,
            id_card = req.idCard,
            id_type = req.idType,
            phone_number = req.phoneNumber,
            member_level = req.memberLevel,
            confirm_type = if (req.confirmType == -1) 0 else 2,
        )
        val postReq = buildPostReq(msgId = BillingMsgID.addMember, payload = payload)
        val bodyResult = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return bodyResult.fold(
            onSuccess = { rawBody ->
                parseJsonRsp<BaseRsp<String>>(
                    rawBody = rawBody,
                    operation = "addMember",
                    tolerableErrCodes = emptyList(),
                )
            },
            onFailure = { throwable -> mapFailure(throwable) },
        )
    }

    override suspend fun deleteMember(req: MemberDeleteReq): Result<BaseRsp<String>> {
        // The ID card is sent as its md5Hex in card_id. The reply is decoded by parseJsonRsp as
        // BaseRsp<String> with no tolerated error codes.
        val payload = DeleteMemberReq(
            card_id = req.idCard.md5Hex(),
        )
        val postReq = buildPostReq(msgId = BillingMsgID.deleteMember, payload = payload)
        val bodyResult = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return bodyResult.fold(
            onSuccess = { rawBody ->
                parseJsonRsp<BaseRsp<String>>(
                    rawBody = rawBody,
                    operation = "deleteMember",
                    tolerableErrCodes = emptyList(),
                )
            },
            onFailure = { throwable -> mapFailure(throwable) },
        )
    }

    /**
     * Shared decoder for queryBarId, addMember and deleteMember, with the same steps as
     * parseBodyOrError. It differs in that it always runs the head probe and catches only
     * Exception, not every Throwable. The return on the ServerError line is in the function's own
     * body, so it exits parseJsonRsp and hands the failure back to the caller's fold.
     */
    private inline fun <reified T> parseJsonRsp(
        rawBody: String?,
        operation: String,
        tolerableErrCodes: List<Long>,
    ): Result<T> {
        // Null or blank input fails with the operation name in the message before any decrypt. For
        // example, operation "queryBarId" gives "[queryBarId] empty billing body".
        if (rawBody.isNullOrBlank()) {
            return Result.failure(BillingError.ProtocolParseError("[$operation] empty billing body"))
        }
        var body: String = rawBody
        try {
            body = with(EncryptHelper) { body.auditRealNameDecrypt(transport.vendor) }
        } catch (e: Exception) {
            // 解密失败时按原始内容继续解析
        }
        return try {
            try {
                val rsp: BaseRsp<Any> = globalGson.fromJson(body, object : TypeToken<BaseRsp<Any>>() {}.type)
                if (rsp.head.errcode != 0L && !tolerableErrCodes.contains(rsp.head.errcode)) {
                    return Result.failure(BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg))
                }
            } catch (e: Exception) {
                ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
            }
            // The typed parse re-reads the same text, and a thrown exception becomes
            // ProtocolParseError with the cause attached.
            Result.success(globalGson.fromJson<T>(body, object : TypeToken<T>() {}.type))
        } catch (e: Exception) {
            ALog.i("转换失败:" + e.message)
            Result.failure(BillingError.ProtocolParseError("[$operation] parse error: " + e.message, e))
        }
    }

    // region Member
    override suspend fun rechargeMember(req: MemberRechargeReq): Result<MemberRechargeResult> {
        // 一卡通卡号是明文，计费接口调用需要md5
        val cardId = req.cardId.md5Hex()
        // Besides the hashed card id, the order id, payment source, memo, amount, reward and
        // allow_reward flag are sent as given.
        val body = MemberAddBalanceReq(
            card_id = cardId,
            order_id = req.orderId,
            pay_from = req.payFrom,
            memo = req.memo,
            amount = req.amount,
            reward = req.reward,
            allow_reward = req.allowReward,
        )
        // Sent under BillingMsgID.memberRecharge. A thrown transport exception returns early
        // through mapFailure.
        val postBillingReq = buildPostReq(BillingMsgID.memberRecharge, body)
        // 发请求
        val bodyResult = try {
            transport.postBillingCommonRequest(postBillingReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // 处理响应
        bodyResult.onFailure { e -> return mapFailure(e) }
        // Cannot throw: the onFailure lambda on the line before is inline, so a failed Result
        // already returned from rechargeMember.
        val responseBody = bodyResult.getOrThrow()
        // 非 0 但仍视为成功的错误码
        val allowedErrorCodes = emptyList<Long>()
        if (!responseBody.isNullOrBlank()) {
            // The try expression yields the decrypted text, or the received text when decryption
            // throws.
            val cleanedBody = try {
                with(EncryptHelper) { responseBody.auditRealNameDecrypt(transport.vendor) }
            } catch (ignored: Exception) {
                responseBody
            }
            // Two locals track the outcome. baseRsp non-null means the typed parse succeeded, and
            // throwable holds the exception when logging in the probe's catch or the typed parse
            // itself threw. The typed parse runs only while throwable is still null.
            var baseRsp: BaseRsp<MemberAddBalanceBody>? = null
            var throwable: Exception? = null
            try {
                // A nonzero errcode not in allowedErrorCodes, which is empty, returns ServerError
                // at once and skips the typed parse.
                val baseRspCheck = globalGson.fromJson<BaseRsp<Any>>(cleanedBody, object : TypeToken<BaseRsp<Any>>() {}.type)
                if (baseRspCheck.head.errcode != 0L && !allowedErrorCodes.contains(baseRspCheck.head.errcode)) {
                    return Result.failure(
                        BillingError.ServerError(
                            errCode = baseRspCheck.head.errcode,
                            errMsg = baseRspCheck.head.errmsg
                        )
                    )
                }
            }catch (e: Exception) {
                try {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }catch (e: Exception) {
                    throwable = e
                }
            }
            if (throwable == null) {
                try {
                    baseRsp = globalGson.fromJson(cleanedBody, object : TypeToken<BaseRsp<MemberAddBalanceBody>>() {}.type)
                } catch (e: Exception) {
                    throwable = e
                }
            }
            // On success, the recharge deltas, instalment amount and month, and order id are taken
            // from the body. Each is null when the reply has no body.
            return if (baseRsp != null) {
                val memberData = baseRsp.body
                Result.success(
                    MemberRechargeResult(
                        principalVar = memberData?.principal_var,
                        rewardVar = memberData?.reward_var,
                        installmentAmount = memberData?.installment_amount,
                        installmentMonth = memberData?.installment_month_,
                        orderId = memberData?.order_id,
                    )
                )
            } else {
                ALog.i("转换失败:${throwable!!.message}")
                Result.failure(
                    BillingError.ProtocolParseError("[rechargeMember] parse error: ${throwable!!.message}", throwable!!)
                )
            }
        } else {
            return Result.failure(
                BillingError.ProtocolParseError("[rechargeMember] empty billing body")
            )
        }
    }

    override suspend fun activateMember(req: MemberActivateReq): Result<BaseRsp<String>> {
        // User name is cut with takeMaxBytesAsString(30). id_card and every other field are sent
        // as the caller supplies them, with no hashing.
        val serviceBody = ActivateMemberReq(
            active_computer = req.activeComputer,
            area_desc = req.areaDesc,
            fixed_id = req.fixedId,
            deposit_fee = req.depositFee,
            com_type = req.comType,
            pay_type = req.payType,
            fee_type = req.feeType,
            card_input_type = req.cardInputType,
            confirm_type = req.confirmType,
            id_photo = req.idPhoto,
            real_photo = req.realPhoto,
            // 字段长度限制
            user_name = req.userName?.takeMaxBytesAsString(30),
            user_password = req.userPassword,
            id_type = req.idType,
            id_card = req.idCard,
            member_level = req.memberLevel,
            phone_number = req.phoneNumber,
            overage = req.overage,
            reward = req.reward,
            usable_integral = req.usableIntegral,
            nation = req.nation,
            use_shunwang_pay = req.useShunwangPay
        )
        // 构建POST请求
        val postBillingReq = buildPostReq(BillingMsgID.activateMember, serviceBody)
        // 发请求
        val bodyResult = try {
            transport.postBillingCommonRequest(postBillingReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // 处理响应
        bodyResult.onFailure { e -> return mapFailure(e) }
        val responseBody = bodyResult.getOrThrow()
        // 非 0 但仍视为成功的错误码
        val allowedErrorCodes = emptyList<Long>()
        if (!responseBody.isNullOrBlank()) {
            // The try expression yields the decrypted text, or the received text when decryption
            // throws.
            val cleanedBody = try {
                with(EncryptHelper) { responseBody.auditRealNameDecrypt(transport.vendor) }
            } catch (ignored: Exception) {
                responseBody
            }
            var throwable: Exception? = null
            try {
                // The probe reads only head. A nonzero errcode returns ServerError. A probe that
                // throws is logged, and throwable is set only if that logging throws.
                val baseRspCheck = globalGson.fromJson<BaseRsp<Any>>(cleanedBody, object : TypeToken<BaseRsp<Any>>() {}.type)
                if (baseRspCheck.head.errcode != 0L && !allowedErrorCodes.contains(baseRspCheck.head.errcode)) {
                    return Result.failure(
                        BillingError.ServerError(
                            errCode = baseRspCheck.head.errcode,
                            errMsg = baseRspCheck.head.errmsg
                        )
                    )
                }
            } catch (e: Exception) {
                try {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }catch (e: Exception) {
                    throwable = e
                }
            }
            if (throwable == null) {
                try {
                    // On success the method returns from inside the try. Execution therefore
                    // reaches the log line after this block only when throwable has been set,
                    // either by the typed parse or by the logging in the probe's catch.
                    return Result.success(globalGson.fromJson(cleanedBody, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (e: Exception) {
                    throwable = e
                }
            }
            ALog.i("转换失败:${throwable!!.message}")
            return Result.failure(
                BillingError.ProtocolParseError("[activateMember] parse error: ${throwable!!.message}", throwable!!)
            )
        } else {
            return Result.failure(
                BillingError.ProtocolParseError("[activateMember] empty billing body")
            )
        }
    }

    override suspend fun deactivateMember(req: MemberDeactivateReq): Result<BaseRsp<String>> {
        // 一卡通卡号是明文，计费接口调用需要md5
        val cardId = req.cardId.md5Hex()
        // The card id is sent as its MD5 hex without a dash prefix, unlike the temporary card
        // calls that prepend "-".
        val body = CancelActivateMemberReq(card_id = cardId)
        // The log shows req.cardId as given, while the request carries its MD5 hex.
        ALog.i("取消激活卡号: ${req.cardId}")
        val postBillingReq = buildPostReq(BillingMsgID.deactivateMember, body)
        // 发请求
        val bodyResult = try {
            transport.postBillingCommonRequest(postBillingReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // 处理响应
        bodyResult.onFailure { e -> return mapFailure(e) }
        val responseBody = bodyResult.getOrThrow()
        // 非 0 但仍视为成功的错误码
        val allowedErrorCodes = emptyList<Long>()
        if (!responseBody.isNullOrBlank()) {
            val cleanedBody = try {
                with(EncryptHelper) { responseBody.auditRealNameDecrypt(transport.vendor) }
            } catch (ignored: Exception) {
                responseBody
            }
            var throwable: Exception? = null
            try {
                // Same probe as activateMember. A nonzero errcode returns ServerError, and
                // otherwise the reply is decoded as BaseRsp<String>.
                val baseRspCheck = globalGson.fromJson<BaseRsp<Any>>(cleanedBody, object : TypeToken<BaseRsp<Any>>() {}.type)
                if (baseRspCheck.head.errcode != 0L && !allowedErrorCodes.contains(baseRspCheck.head.errcode)) {
                    return Result.failure(
                        BillingError.ServerError(
                            errCode = baseRspCheck.head.errcode,
                            errMsg = baseRspCheck.head.errmsg
                        )
                    )
                }
            } catch (e: Exception) {
                try {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }catch (e: Exception) {
                    throwable = e
                }
            }
            if (throwable == null) {
                try {
                    // Returns from inside the try on success, so reaching the log after this block
                    // implies throwable is non-null.
                    return Result.success(globalGson.fromJson(cleanedBody, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (e: Exception) {
                    throwable = e
                }
            }
            ALog.i("转换失败:${throwable!!.message}")
            return Result.failure(
                BillingError.ProtocolParseError("[deactivateMember] parse error: ${throwable!!.message}", throwable!!)
            )
        } else {
            return Result.failure(
                BillingError.ProtocolParseError("[deactivateMember] empty billing body")
            )
        }
    }

    override suspend fun transformMemberToConsumeMode(req: MemberTransformConsumeModeReq): Result<BaseRsp<String>> {
        // The card id is hashed with md5Hex and sent without a dash prefix, and fixed_id and
        // fee_type are sent as given.
        val consumeModeReq = MemberToConsumeModeReq(
            card_id = req.cardId.md5Hex(),
            fixed_id = req.fixedId,
            fee_type = req.feeType
        )
        val postReq = buildPostReq(BillingMsgID.transformMemberToConsumeMode, consumeModeReq)
        val result = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (throwable: Exception) {
            return mapFailure(throwable)
        }
        // Every path inside this inline onSuccess lambda returns from the method. The code after
        // it therefore runs only when result is a failure.
        result.onSuccess {
            if (!it.isNullOrBlank()) {
                var raw = it
                try {
                    raw = with(EncryptHelper) { it.auditRealNameDecrypt(transport.vendor) }
                } catch (_: Exception) {
                }

                val errExceptionList = listOf<Long>()
                try {
                    // The head check is optional: a body without the BaseRsp shape is converted directly
                    try {
                        // The probe reads the reply as BaseRsp<String>, so a body Gson cannot read
                        // as a String makes the probe throw. The errcode is then not checked, and
                        // the identical parse below throws too, giving ProtocolParseError instead
                        // of ServerError.
                        val type = object : TypeToken<BaseRsp<String>?>() {}.type
                        val baseRsp: BaseRsp<String> = globalGson.fromJson(raw, type)
                        if (baseRsp.head.errcode != 0L && !errExceptionList.contains(baseRsp.head.errcode)) {
                            return Result.failure(
                                BillingError.ServerError(
                                    baseRsp.head.errcode, baseRsp.head.errmsg
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    val type = object : TypeToken<BaseRsp<String>?>() {}.type
                    val rsp = globalGson.fromJson<BaseRsp<String>>(raw, type)
                    return Result.success(rsp)
                } catch (e2: Exception) {
                    ALog.i("转换失败:${e2.message}")
                    return Result.failure(
                        BillingError.ProtocolParseError(
                            "[transformMemberToConsumeMode] parse error: ${e2.message}",
                            e2
                        )
                    )
                }
            } else {
                return Result.failure(
                    BillingError.ProtocolParseError(
                        detail = "[transformMemberToConsumeMode] empty billing body"
                    )
                )
            }
        }
        // Reached only for a failed result, as every success path returned above, so
        // exceptionOrNull is non-null here.
        return mapFailure(result.exceptionOrNull()!!)
    }

    override suspend fun memberOffline(req: MemberOfflineReq): Result<BaseRsp<String>> {
        val memberCardId = req.cardId.md5Hex()
        // The card id is sent as its MD5 hex. Payment type, remaining balance, consumed fee,
        // duration, timestamps and memo are sent as given.
        val memberDownReq = MemberDownReq(
            card_id = memberCardId,
            pay_type = req.payType,
            card_remain = req.cardRemain,
            consume_fee = req.consumeFee,
            up_duration = req.upDuration,
            up_timestamp = req.upTimestamp,
            down_timestamp = req.downTimestamp,
            memo = req.memo
        )
        // The log shows the card id as given, not the hashed value carried in the request.
        ALog.i("下机卡号: ${req.cardId}")
        val postReq = buildPostReq(BillingMsgID.memberOffline, memberDownReq)
        val result = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (throwable: Exception) {
            return mapFailure(throwable)
        }
        // Every branch of this inline lambda returns. The final mapFailure line after it runs only
        // when the transport Result failed.
        result.onSuccess {
            if (!it.isNullOrBlank()) {
                var raw = it
                try {
                    raw = with(EncryptHelper) { it.auditRealNameDecrypt(transport.vendor) }
                } catch (_: Exception) {
                }
                val errExceptionList = listOf<Long>()
                try {
                    // The head check is optional: a body without the BaseRsp shape is converted directly
                    try {
                        // Probe typed as BaseRsp<String>, so it throws on a body Gson cannot read
                        // as a String. The matching parse below then fails as ProtocolParseError.
                        val type = object : TypeToken<BaseRsp<String>?>() {}.type
                        val baseRsp: BaseRsp<String> = globalGson.fromJson(raw, type)
                        if (baseRsp.head.errcode != 0L && !errExceptionList.contains(baseRsp.head.errcode)) {
                            return Result.failure(
                                BillingError.ServerError(
                                    baseRsp.head.errcode, baseRsp.head.errmsg
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    val type = object : TypeToken<BaseRsp<String>?>() {}.type
                    val rsp = globalGson.fromJson<BaseRsp<String>>(raw, type)
                    return Result.success(rsp)
                } catch (e2: Exception) {
                    ALog.i("转换失败:${e2.message}")
                    return Result.failure(
                        BillingError.ProtocolParseError(
                            "[memberOffline] parse error: ${e2.message}", e2
                        )
                    )
                }
            } else {
                return Result.failure(
                    BillingError.ProtocolParseError(
                        detail = "[memberOffline] empty billing body"
                    )
                )
            }
        }
        // Only a failed result reaches here, so exceptionOrNull is non-null.
        return mapFailure(result.exceptionOrNull()!!)
    }

    override suspend fun memberDeductBalance(req: MemberDeductBalanceReq): Result<BaseRsp<String>> {
        // card_id is sent as the caller supplies it, with no hashing, unlike memberOffline and
        // rechargeMember. Principal and reward are sent as separate amounts.
        val decreaseBalanceReq = MemberDecreaseBalanceReq(
            card_id = req.cardId,
            principal = req.principal,
            reward = req.reward,
            order_id = req.orderId,
            pay_from = req.payFrom,
            memo = req.memo
        )
        val postReq = buildPostReq(BillingMsgID.memberDeductBalance, decreaseBalanceReq)
        val result = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (throwable: Exception) {
            return mapFailure(throwable)
        }
        // As in memberOffline, each branch returns from the method, and a failed transport Result
        // falls through to the last line.
        result.onSuccess {
            if (!it.isNullOrBlank()) {
                var raw = it
                try {
                    raw = with(EncryptHelper) { it.auditRealNameDecrypt(transport.vendor) }
                } catch (_: Exception) {
                }

                val errExceptionList = listOf<Long>()

                try {
                    // The head check is optional: a body without the BaseRsp shape is converted directly
                    try {
                        // The probe uses BaseRsp<String>. A nonzero errcode returns ServerError,
                        // and otherwise the reply is decoded again with the same type.
                        val type = object : TypeToken<BaseRsp<String>?>() {}.type
                        val baseRsp: BaseRsp<String> = globalGson.fromJson(raw, type)
                        if (baseRsp.head.errcode != 0L && !errExceptionList.contains(baseRsp.head.errcode)) {
                            return Result.failure(
                                BillingError.ServerError(
                                    baseRsp.head.errcode, baseRsp.head.errmsg
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    val type = object : TypeToken<BaseRsp<String>?>() {}.type
                    val rsp = globalGson.fromJson<BaseRsp<String>>(raw, type)
                    return Result.success(rsp)
                } catch (e2: Exception) {
                    ALog.i("转换失败:${e2.message}")
                    return Result.failure(
                        BillingError.ProtocolParseError(
                            "[memberDeductBalance] parse error: ${e2.message}", e2
                        )
                    )
                }
            } else {
                return Result.failure(
                    BillingError.ProtocolParseError(
                        detail = "[memberDeductBalance] empty billing body"
                    )
                )
            }
        }
        // Only a failed transport result gets here, so exceptionOrNull is non-null.
        return mapFailure(result.exceptionOrNull()!!)
    }

/**
 * Billing repository: the temporary card calls activate, deactivate and take offline
 * a card, each posting a request through the audit transport and parsing the reply.
 */
    override suspend fun activateTempCard(req: TempCardActivateReq): Result<BaseRsp<String>> {
        // 构建出网请求体
        val serverReq = TempIdCardActivateReq(
            user_name = req.userName.takeMaxBytesAsString(30),
            id_card = req.idCard,
            id_type = req.idType,
            phone_number = req.phoneNumber,
            deposit_fee = req.depositFee,
            active_computer = req.activeComputer,
            area_desc = req.areaDesc,
            fixed_id = req.fixedId,
            com_type = req.comType,
            pay_type = req.payType,
            fee_type = req.feeType,
            card_input_type = req.cardInputType,
            confirm_type = req.confirmType,
            id_photo = req.idPhoto,
            real_photo = req.realPhoto,
            nation = req.nation,
            use_shunwang_pay = req.useShunwangPay
        )
        // Before this, the user name is cut with takeMaxBytesAsString(30), and id_card and the
        // remaining fields are sent as given, with no hashing.
        val postReq = buildPostReq(
            msgId = BillingMsgID.activateTempCard,
            payload = serverReq
        )
        // Handles both failure kinds in one chain: the try expression maps a thrown exception, and
        // the inline onFailure applied to its value returns from the method when the transport
        // Result failed.
        val postResult = try {
            transport.postBillingCommonRequest(
                postBillingReq = postReq,
                rawData = req,
            )
        } catch (e: Exception) {
            return mapFailure(e)
        }.onFailure { return mapFailure(it) }

        // Cannot throw: failed Results returned above. The value is a var so the decrypted text
        // can replace it.
        var rspString = postResult.getOrThrow()
        return if (!rspString.isNullOrBlank()) {
            // 解密失败时沿用原始响应
            try {
                rspString = with(EncryptHelper) { rspString.auditRealNameDecrypt(transport.vendor) }
            } catch (_: Exception) {
            }
            // 视为成功的非零错误码
            val allowedErrorCodes = emptyList<Long>()
            try {
                try {
                    // Unlike the member calls, the probe uses BaseRsp<*>. The body's shape does
                    // not matter, so head and errcode are read whatever the body holds.
                    val parseRsp: BaseRsp<*> =
                        globalGson.fromJson(
                            rspString,
                            object : TypeToken<BaseRsp<*>>() {}.type
                        )
                    if (parseRsp.head.errcode != 0L && !allowedErrorCodes.contains(parseRsp.head.errcode)) {
                        return Result.failure(
                            BillingError.ServerError(parseRsp.head.errcode, parseRsp.head.errmsg)
                        )
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                // The typed parse uses BaseRsp<String>, so a body Gson cannot read as a String
                // fails here as ProtocolParseError even when errcode is 0.
                val parseRsp = globalGson.fromJson<BaseRsp<String>>(
                    rspString,
                    object : TypeToken<BaseRsp<String>>() {}.type
                )
                Result.success(parseRsp)
            } catch (e: Exception) {
                ALog.i("转换失败:${e.message}")
                Result.failure(
                    BillingError.ProtocolParseError(
                        "[activateTempCard] parse error: ${e.message}",
                        cause = e
                    )
                )
            }
        } else {
            Result.failure(BillingError.ProtocolParseError("[activateTempCard] empty billing body"))
        }
    }

    override suspend fun deactivateTempCard(req: TempCardDeactivateReq): Result<BaseRsp<String>> {

        // The card id is sent as "-" followed by its MD5 hex. For example, "A123" is sent as "-"
        // plus the md5Hex of "A123".
        val temp = req.cardId.md5Hex()
        // 构建出网请求体
        val serverReq = TempIdCardCancelActiveReq(
            card_id = "-$temp",
        )
        // The log shows req.cardId as given, while the request carries the prefixed hash.
        ALog.i("取消激活卡号: ${req.cardId}")
        val postReq = buildPostReq(
            msgId = BillingMsgID.deactivateTempCard,
            payload = serverReq
        )
        // Thrown exceptions and failed transport Results both return through mapFailure, via the
        // try expression and then the inline onFailure.
        val postResult = try {
            transport.postBillingCommonRequest(
                postBillingReq = postReq,
                rawData = req,
            )
        } catch (e: Exception) {
            return mapFailure(e)
        }.onFailure { return mapFailure(it) }

        var rspString = postResult.getOrThrow()
        return if (!rspString.isNullOrBlank()) {
            // 解密失败时沿用原始响应
            try {
                rspString = with(EncryptHelper) { rspString.auditRealNameDecrypt(transport.vendor) }
            } catch (_: Exception) {
            }
            // 视为成功的非零错误码
            val allowedErrorCodes = emptyList<Long>()
            try {
                try {
                    val parseRsp: BaseRsp<*> =
                        globalGson.fromJson(
                            rspString,
                            object : TypeToken<BaseRsp<*>>() {}.type
                        )
                    // Probe typed BaseRsp<*>, so errcode is checked whatever the body holds. Only
                    // the typed parse below depends on the body being readable as a String.
                    if (parseRsp.head.errcode != 0L && !allowedErrorCodes.contains(parseRsp.head.errcode)) {
                        return Result.failure(
                            BillingError.ServerError(parseRsp.head.errcode, parseRsp.head.errmsg)
                        )
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                val parseRsp = globalGson.fromJson<BaseRsp<String>>(
                    rspString,
                    object : TypeToken<BaseRsp<String>>() {}.type
                )
                Result.success(parseRsp)
            } catch (e: Exception) {
                ALog.i("转换失败:${e.message}")
                Result.failure(
                    BillingError.ProtocolParseError(
                        "[deactivateTempCard] parse error: ${e.message}",
                        cause = e
                    )
                )
            }
        } else {
            Result.failure(BillingError.ProtocolParseError("[deactivateTempCard] empty billing body"))
        }
    }

    override suspend fun tempCardOffline(req: TempCardOfflineReq): Result<BaseRsp<String>> {

        // Same card encoding as deactivateTempCard: "-" followed by the MD5 hex of the card id.
        val temp = req.cardId.md5Hex()
        // 构建出网请求体
        val serverReq = TempIdCardDownReq(
            card_id = "-$temp",
        )
        // The log shows the card id as given, not the prefixed hash sent in the request.
        ALog.i("下机卡号: ${req.cardId}")
        val postReq = buildPostReq(
            msgId = BillingMsgID.tempCardOffline,
            payload = serverReq
        )
        val postResult = try {
            transport.postBillingCommonRequest(
                postBillingReq = postReq,
                rawData = req,
            )
        } catch (e: Exception) {
            return mapFailure(e)
        }.onFailure { return mapFailure(it) }

        // Cannot throw, because the inline onFailure above already returned for a failed Result.
        var rspString = postResult.getOrThrow()
        return if (!rspString.isNullOrBlank()) {
            // 解密失败时沿用原始响应
            try {
                rspString = with(EncryptHelper) { rspString.auditRealNameDecrypt(transport.vendor) }
            } catch (_: Exception) {
            }
            // 视为成功的非零错误码
            val allowedErrorCodes = emptyList<Long>()
            try {
                try {
                    val parseRsp: BaseRsp<*> =
                        globalGson.fromJson(
                            rspString,
                            object : TypeToken<BaseRsp<*>>() {}.type
                        )
                    // A nonzero errcode returns ServerError before the BaseRsp<String> parse.
                    // allowedErrorCodes is empty, so no code is tolerated.
                    if (parseRsp.head.errcode != 0L && !allowedErrorCodes.contains(parseRsp.head.errcode)) {
                        return Result.failure(
                            BillingError.ServerError(parseRsp.head.errcode, parseRsp.head.errmsg)
                        )
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                val parseRsp = globalGson.fromJson<BaseRsp<String>>(
                    rspString,
                    object : TypeToken<BaseRsp<String>>() {}.type
                )
                Result.success(parseRsp)
            } catch (e: Exception) {
                ALog.i("转换失败:${e.message}")
                Result.failure(
                    BillingError.ProtocolParseError(
                        "[tempCardOffline] parse error: ${e.message}",
                        cause = e
                    )
                )
            }
        } else {
            Result.failure(BillingError.ProtocolParseError("[tempCardOffline] empty billing body"))
        }
    }

    /**
     * 发送 临时卡转消费模式
     */
    override suspend fun transformTempCardToConsumeMode(req: TempCardTransformConsumeModeReq): Result<BaseRsp<String>> {
        // The card id is sent as its MD5 hex with no "-" prefix, unlike the other temporary card
        // calls that send "-" plus the hash.
        val tempIdCardToConsumeMode = TempIdCardToConsumeModeReq(
            card_id = req.cardId.md5Hex(),
            fixed_id = req.fixedId,
            fee_type = req.feeType,
        )
        val postReq = buildPostReq(BillingMsgID.transformTempCardToConsumeMode, tempIdCardToConsumeMode)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // The whole reply is handled in fold's onSuccess, where a blank body fails before any
        // decrypt. A transport failure goes to mapFailure.
        return response.fold(onSuccess = {
            if (it.isNullOrBlank()) {
                Result.failure(BillingError.ProtocolParseError("[transformTempCardToConsumeMode] empty billing body"))
            } else {
                // Error codes that are not treated as server errors
                val ignoreErrCodes = emptyList<Long>()
                // Fall back to the raw body when it cannot be decrypted
                val body = try {
                    with(EncryptHelper) { it.auditRealNameDecrypt(transport.vendor) }
                } catch (e: Exception) {
                    it
                }
                try {
                    try {
                        // Probe typed BaseRsp<String>. If it throws on a body Gson cannot read as
                        // a String, errcode goes unchecked and the parse below fails as
                        // ProtocolParseError.
                        val data = globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type)
                        val errcode = data.head.errcode
                        if (errcode != 0L && !ignoreErrCodes.contains(errcode)) {
                            return Result.failure(BillingError.ServerError(errcode, data.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    Result.success(globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (throwable: Exception) {
                    ALog.i("转换失败:${throwable.message}")
                    Result.failure(
                        BillingError.ProtocolParseError(
                            "[transformTempCardToConsumeMode] parse error: ${throwable.message}",
                            throwable,
                        ),
                    )
                }
            }
        }, onFailure = {
            mapFailure(it)
        })
    }

    /**
     * 发送 临时卡加钱
     */
    override suspend fun tempCardAddDeposit(req: TempCardAddDepositReq): Result<BaseRsp<String>> {
        // The card id is sent as "-" followed by its MD5 hex. Amount, order id, payment source and
        // memo are sent as given.
        val tempIdCardAddDeposit = TempIdCardAddDepositReq(
            card_id = "-${req.cardId.md5Hex()}",
            amount = req.amount,
            order_id = req.orderId,
            pay_from = req.payFrom,
            memo = req.memo,
        )
        val postReq = buildPostReq(BillingMsgID.tempCardAddDeposit, tempIdCardAddDeposit)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return response.fold(onSuccess = {
            if (it.isNullOrBlank()) {
                Result.failure(BillingError.ProtocolParseError("[tempCardAddDeposit] empty billing body"))
            } else {
                // Error codes that are not treated as server errors
                val ignoreErrCodes = emptyList<Long>()
                // Fall back to the raw body when it cannot be decrypted
                val body = try {
                    with(EncryptHelper) { it.auditRealNameDecrypt(transport.vendor) }
                } catch (e: Exception) {
                    it
                }
                try {
                    try {
                        // Same probe as transformTempCardToConsumeMode. A nonzero errcode returns
                        // ServerError from the method, since fold is inline.
                        val data = globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type)
                        val errcode = data.head.errcode
                        if (errcode != 0L && !ignoreErrCodes.contains(errcode)) {
                            return Result.failure(BillingError.ServerError(errcode, data.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    Result.success(globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (throwable: Exception) {
                    ALog.i("转换失败:${throwable.message}")
                    Result.failure(
                        BillingError.ProtocolParseError(
                            "[tempCardAddDeposit] parse error: ${throwable.message}",
                            throwable,
                        ),
                    )
                }
            }
        }, onFailure = {
            mapFailure(it)
        })
    }

    /**
     * 发送 临时卡减钱
     */
    override suspend fun tempCardReduceDeposit(req: TempCardReduceDepositReq): Result<BaseRsp<String>> {
        // card_id is sent exactly as the caller supplies it, with no hashing or "-" prefix, unlike
        // tempCardAddDeposit.
        val reduceDepositReq = TempIdCardDecreaseDepositReq(
            card_id = req.cardId,
            amount = req.amount,
            order_id = req.orderId,
            pay_from = req.payFrom,
            memo = req.memo,
        )
        val postReq = buildPostReq(BillingMsgID.tempCardReduceDeposit, reduceDepositReq)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return response.fold(onSuccess = {
            if (it.isNullOrBlank()) {
                Result.failure(BillingError.ProtocolParseError("[tempCardReduceDeposit] empty billing body"))
            } else {
                // Error codes that are not treated as server errors
                val ignoreErrCodes = emptyList<Long>()
                // Fall back to the raw body when it cannot be decrypted
                val body = try {
                    with(EncryptHelper) { it.auditRealNameDecrypt(transport.vendor) }
                } catch (e: Exception) {
                    it
                }
                try {
                    try {
                        // The probe and the final parse both use BaseRsp<String>. A reply with a
                        // nonzero errcode returns ServerError, and one Gson cannot read ends as
                        // ProtocolParseError.
                        val data = globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type)
                        val errcode = data.head.errcode
                        if (errcode != 0L && !ignoreErrCodes.contains(errcode)) {
                            return Result.failure(BillingError.ServerError(errcode, data.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    Result.success(globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (throwable: Exception) {
                    ALog.i("转换失败:${throwable.message}")
                    Result.failure(
                        BillingError.ProtocolParseError(
                            "[tempCardReduceDeposit] parse error: ${throwable.message}",
                            throwable,
                        ),
                    )
                }
            }
        }, onFailure = {
            mapFailure(it)
        })
    }
}
