/*
 * Pairs an optional name with an untyped payload; both are nullable.
 */
package com.miterix.domain.entity

data class CommonListModel(
    var name:String?=null,
    var data: Any?=null
)
