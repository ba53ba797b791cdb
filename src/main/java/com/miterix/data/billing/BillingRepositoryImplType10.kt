/*
 * Gson type token for parsing a reply straight into QueryBindMobileModeRsp.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.QueryBindMobileModeRsp

class BillingRepositoryImplType10 : TypeToken<QueryBindMobileModeRsp>()
