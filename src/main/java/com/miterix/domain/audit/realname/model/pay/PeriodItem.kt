/*
 * One period option whose days, price, name and end time are all nullable.
 */
package com.miterix.domain.audit.realname.model.pay

data class PeriodItem(val days:Int?,val price:Double?,val name:String?,val endTime:Long?)
