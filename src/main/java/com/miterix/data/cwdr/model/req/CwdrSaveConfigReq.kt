/*
 * Carries five required, non-null strings for a save-config request.
 */
package com.miterix.data.cwdr.model.req

data class CwdrSaveConfigReq(
    val pubwin_id: String,
    val machineId: String,
    val machinePsd: String,
    val pubwinProduct: String,
    val TollSystemIP: String
)
