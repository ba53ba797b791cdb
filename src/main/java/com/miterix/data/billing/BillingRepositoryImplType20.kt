/*
 * Gson type token for parsing a reply straight into VersionInfoBody.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.VersionInfoBody

class BillingRepositoryImplType20 : TypeToken<VersionInfoBody>()
