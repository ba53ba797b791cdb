/*
 * Payload pairing a required AreaSetting with a UserPeriod that may be null.
 */
package com.miterix.domain.audit.realname.model.pay

data class ResultData(val areaSetting:AreaSetting,val userPeriod:UserPeriod?)
