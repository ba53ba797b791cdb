/*
 * Immutable request holding a single required, non-null company token.
 */
package com.miterix.data.billing.model.system.req

data class LoginReq(
    val company_token: String,
)
