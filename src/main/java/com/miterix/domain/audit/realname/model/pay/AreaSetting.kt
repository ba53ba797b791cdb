/*
 * Pairs an integer open value with a list of PeriodItem entries.
 */
package com.miterix.domain.audit.realname.model.pay

data class AreaSetting(val open:Int, val list:List<PeriodItem>)
