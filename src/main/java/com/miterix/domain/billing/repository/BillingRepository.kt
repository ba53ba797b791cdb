/*
 * Declares the billing data contract as a set of suspend functions, each returning kotlin.Result.
 * Callers must run them inside a coroutine and read failure from the Result. Query methods come
 * first and return info models or lists. Member and temporary-card operations follow; most of them
 * take a typed request and return a BaseRsp<String>. No shared state or call order appears here,
 * so any sequencing is left to callers and implementations.
 */
package com.miterix.domain.billing.repository

import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.member.MemberActivateReq
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.member.MemberDeactivateReq
import com.miterix.domain.billing.model.member.MemberDeductBalanceReq
import com.miterix.domain.billing.model.member.MemberDeleteReq
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.member.MemberInfoUpdateReq
import com.miterix.domain.billing.model.member.MemberOfflineReq
import com.miterix.domain.billing.model.member.MemberQueryReq
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.billing.model.member.MemberRechargeResult
import com.miterix.domain.billing.model.member.MemberTransformConsumeModeReq
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.ActiveListQueryReq
import com.miterix.domain.billing.model.query.BarIdInfo
import com.miterix.domain.billing.model.query.BindMobileModeRsp
import com.miterix.domain.billing.model.query.ChargePackageRsp
import com.miterix.domain.billing.model.query.FlowInfo
import com.miterix.domain.billing.model.query.FlowInfoQueryReq
import com.miterix.domain.billing.model.query.OfflineQueryReq
import com.miterix.domain.billing.model.query.OfflineSessionInfo
import com.miterix.domain.billing.model.query.OnlineQueryReq
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.billing.model.query.PhoneBusinessEventReq
import com.miterix.domain.billing.model.query.RateInfo
import com.miterix.domain.billing.model.query.ShiftInfo
import com.miterix.domain.billing.model.query.ShiftQueryReq
import com.miterix.domain.billing.model.query.VersionInfo
import com.miterix.domain.billing.model.query.VersionQueryReq
import com.miterix.domain.billing.model.temp.TempCardActivateReq
import com.miterix.domain.billing.model.temp.TempCardAddDepositReq
import com.miterix.domain.billing.model.temp.TempCardDeactivateReq
import com.miterix.domain.billing.model.temp.TempCardOfflineReq
import com.miterix.domain.billing.model.temp.TempCardReduceDepositReq
import com.miterix.domain.billing.model.temp.TempCardTransformConsumeModeReq

import kotlin.Result

/**
 * For every method returning BaseRsp<String>, a successful Result means only that the call
 * completed. The BaseRsp inside is a separate payload that the caller still has to read.
 */
interface BillingRepository {

    suspend fun queryBarId(): Result<BarIdInfo>
    suspend fun queryVersionInfo(req: VersionQueryReq): Result<VersionInfo>
    /**
     * A list-returning query can succeed with an empty list. Treat that apart from a failed
     * Result.
     */
    suspend fun queryFlowInfo(req: FlowInfoQueryReq): Result<List<FlowInfo>>
    suspend fun queryShiftInfo(req: ShiftQueryReq): Result<ShiftInfo>
    suspend fun queryRateInfo(): Result<RateInfo>
    suspend fun queryActiveList(req: ActiveListQueryReq): Result<List<ActivateSessionInfo>>
    /**
     * Has the same element type as queryOnlineInfo but takes no filtering request.
     */
    suspend fun queryAllOnlineInfo(): Result<List<OnlineSessionInfo>>
    suspend fun queryOnlineInfo(req: OnlineQueryReq): Result<List<OnlineSessionInfo>>
    /**
     * Returns a single OfflineSessionInfo, not a list as the online queries do.
     */
    suspend fun queryOfflineInfo(req: OfflineQueryReq): Result<OfflineSessionInfo>
    /**
     * Both the argument and the payload are nullable. A null memberLevel is accepted, and a
     * successful Result may still hold null, so check the value as well as success.
     */
    suspend fun queryChargePackage(memberLevel: String?): Result<ChargePackageRsp?>
    suspend fun phoneBusinessEvent(req: PhoneBusinessEventReq): Result<BindMobileModeRsp>

    /**
     * A successful Result may carry a null MemberInfo, which differs from a failed call.
     */
    suspend fun queryMember(req: MemberQueryReq): Result<MemberInfo?>
    suspend fun addMember(req: MemberCreateReq): Result<BaseRsp<String>>
    suspend fun memberDeductBalance(req: MemberDeductBalanceReq): Result<BaseRsp<String>>
    suspend fun activateMember(req: MemberActivateReq): Result<BaseRsp<String>>
    suspend fun deactivateMember(req: MemberDeactivateReq): Result<BaseRsp<String>>
    suspend fun memberOffline(req: MemberOfflineReq): Result<BaseRsp<String>>
    suspend fun deleteMember(req: MemberDeleteReq): Result<BaseRsp<String>>
    suspend fun activateTempCard(req: TempCardActivateReq): Result<BaseRsp<String>>
    suspend fun tempCardAddDeposit(req: TempCardAddDepositReq): Result<BaseRsp<String>>
    suspend fun tempCardReduceDeposit(req: TempCardReduceDepositReq): Result<BaseRsp<String>>
    suspend fun tempCardOffline(req: TempCardOfflineReq): Result<BaseRsp<String>>
    suspend fun deactivateTempCard(req: TempCardDeactivateReq): Result<BaseRsp<String>>
    /**
     * Sends the card's cardId, fixedId and Long feeType. The answer is unwrapped like the other
     * BaseRsp operations.
     */
    suspend fun transformTempCardToConsumeMode(req: TempCardTransformConsumeModeReq): Result<BaseRsp<String>>
    suspend fun transformMemberToConsumeMode(req: MemberTransformConsumeModeReq): Result<BaseRsp<String>>
    /**
     * Unlike the other member operations, this returns a nullable String rather than a BaseRsp.
     * Unwrapping code written for BaseRsp will not fit it.
     */
    suspend fun updateMemberInfo(memberInfoUpdateReq: MemberInfoUpdateReq): Result<String?>
    /**
     * Takes no request and yields a non-null String on success.
     */
    suspend fun queryMemberBaseLevel(): Result<String>
    /**
     * Returns a dedicated MemberRechargeResult instead of the BaseRsp<String> shape used by the
     * other operations.
     */
    suspend fun rechargeMember(req: MemberRechargeReq): Result<MemberRechargeResult>
}
