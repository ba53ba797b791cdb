/*
 * Wraps a single machine identifier string that defaults to empty.
 */
package com.miterix.domain.entity

class MachineInfoModel {
    var machine_id:String = ""
}
