/*
 * Gson type token that keeps BaseRsp<MemberAddBalanceBody> intact at runtime, despite generic
 * erasure.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.member.rsp.MemberAddBalanceBody
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType21 : TypeToken<BaseRsp<MemberAddBalanceBody>>()
