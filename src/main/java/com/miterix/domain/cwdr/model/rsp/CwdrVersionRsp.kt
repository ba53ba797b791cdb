/*
 * Holds an optional list of VersionBody entries, null by default.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrVersionRsp(val list: List<VersionBody>? = null)
