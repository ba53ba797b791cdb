/*
 * Wraps one nullable Long named ds, with no default value supplied.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrBarPointRsp(
    val ds : Long?
)
