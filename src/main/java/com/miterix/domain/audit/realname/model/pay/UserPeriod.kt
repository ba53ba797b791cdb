/*
 * User period as a nullable begin time, day count and end time.
 */
package com.miterix.domain.audit.realname.model.pay

data class UserPeriod(val beginTime:Long?,val days:Int?,val endTime:Long?)
