/*
 * Adds 18 calendar years to the birth date and checks that the current time has reached it, using
 * the default time zone.
 */
package com.miterix.domain.audit.realname.utils

import java.util.Calendar
import java.util.Date

fun Date.isAdult(): Boolean {
    val now = Calendar.getInstance()
    val birthday = Calendar.getInstance().apply {
        time = this@isAdult
    }
    val eighteenthBirthday = (birthday.clone() as Calendar).apply {
        add(Calendar.YEAR, 18)
    }
    return now.timeInMillis >= eighteenthBirthday.timeInMillis
}
