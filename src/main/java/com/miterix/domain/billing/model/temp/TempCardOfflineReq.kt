/*
 * Immutable request naming, by cardId alone, the temporary card to take offline.
 */
package com.miterix.domain.billing.model.temp

data class TempCardOfflineReq(
    val cardId: String
)
