/*
 * Gson type token that keeps BaseRsp<List<MemberInfoBody>> intact at runtime despite erasure.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.MemberInfoBody
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType15 : TypeToken<BaseRsp<List<MemberInfoBody>>>()
