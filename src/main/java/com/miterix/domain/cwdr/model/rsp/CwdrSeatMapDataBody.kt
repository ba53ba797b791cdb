/*
 * Holds four string fields, each defaulting to empty, so Kotlin also generates a no-argument
 * constructor.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrSeatMapDataBody(val id: String = "",
                               val orgId: String = "",
                               val floorName: String = "",
                               val appDataJson: String = "")
