/*
 * Immutable request naming, by cardId alone, the temporary card to deactivate.
 */
package com.miterix.domain.billing.model.temp

data class TempCardDeactivateReq(
    val cardId: String
)
