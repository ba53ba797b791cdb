package com.valvora.sikcore.date

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间工具
 */
object TimeUtils {

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * 当前时间按 pattern 格式化
     */
    @JvmStatic
    fun nowString(pattern: String): String = formatDate(Date(), pattern)

    @JvmStatic
    fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /**
     * 按 pattern 解析，失败返回 null
     */
    @JvmStatic
    fun parseDate(dateStr: String?, pattern: String): Date? {
        if (dateStr.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(dateStr)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * 时间字符串从 fromPattern 格式转为 toPattern 格式，无法解析时原样返回（null 返回空串）
     */
    @JvmStatic
    fun dateFormatToDateFormat(fromPattern: String, toPattern: String, dateStr: String?): String {
        val date = parseDate(dateStr, fromPattern) ?: return dateStr ?: ""
        return formatDate(date, toPattern)
    }

    /**
     * 当前时间偏移若干天（负数为之前）
     */
    @JvmStatic
    fun offsetDay(days: Int): Date = offset(Calendar.DAY_OF_YEAR, days)

    /**
     * 当前时间偏移若干小时（负数为之前）
     */
    @JvmStatic
    fun offsetHour(hours: Int): Date = offset(Calendar.HOUR_OF_DAY, hours)

    private fun offset(field: Int, amount: Int): Date =
        Calendar.getInstance().apply { add(field, amount) }.time

    /**
     * 两个时间相差的整小时数（end - start）
     */
    @JvmStatic
    fun diffInHours(start: Date, end: Date): Long = (end.time - start.time) / (60 * 60 * 1000L)
}
