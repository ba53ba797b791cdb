/*
 * Wraps the version entries. list stays null unless the data supplies one.
 */
package com.miterix.domain.entity

data class VersionModel(
  val list: List<VersionItemModel>? = null
)
