/*
 * Wraps an optional machine model that defaults to null.
 */
package com.miterix.domain.cwdr.model.rsp

import com.miterix.domain.entity.MachineModel

data class CwdrMainDataRsp(
    val machine : MachineModel? = null
)
