/*
 * Holds the chosen charge package, which is null when none is chosen, and the typed custom amount.
 */
package com.miterix.selfopencard.features.main

data class ChargeFlowViewState(
    val selectedPackage: ChargePackageSelectionState? = null,
    val customAmountText: String = ""
)
