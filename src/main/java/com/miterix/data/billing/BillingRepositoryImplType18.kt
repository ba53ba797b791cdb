/*
 * Gson type token for parsing a reply straight into RateInfoBody.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.RateInfoBody

class BillingRepositoryImplType18 : TypeToken<RateInfoBody>()
