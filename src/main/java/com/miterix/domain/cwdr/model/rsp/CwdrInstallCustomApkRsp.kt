/*
 * Pairs a required download URL with a package name, both of them non-null.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrInstallCustomApkRsp(
    val downloadUrl : String,
    val packageName : String
)
