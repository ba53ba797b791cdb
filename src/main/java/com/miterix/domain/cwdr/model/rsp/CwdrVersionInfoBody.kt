/*
 * Wraps a nullable list of CwdrVersionInfoItem, so callers must handle null.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrVersionInfoBody(val list: List<CwdrVersionInfoItem>?)
