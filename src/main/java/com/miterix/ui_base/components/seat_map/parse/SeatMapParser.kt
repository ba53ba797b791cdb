/*
 * Decodes a floor's seat-map JSON into Elements and sorts them into seats, rooms and labels. parse
 * sends each decoded item through private helpers that read rgb()/rgba() colours, "px" sizes and
 * loosely typed integers. It returns these groups together with the decoded SeatMapData.
 */
package com.miterix.ui_base.components.seat_map.parse

import android.graphics.Color
import com.google.gson.Gson
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import com.miterix.ui_base.components.seat_map.model.Element
import com.miterix.ui_base.components.seat_map.model.SeatMapData
import kotlin.math.max

class SeatMapParser {

    fun parse(model: CwdrSeatMapDataBody): ParsedFloor {
        val seatMapData: SeatMapData = Gson().fromJson(model.appDataJson, SeatMapData::class.java)
        val seats = mutableListOf<Element>()
        val rooms = mutableListOf<Element>()
        val labels = mutableListOf<Element>()

        seatMapData.data.forEach { item ->
            val x = item.transformObject.translate.getOrNull(0) ?: 0f
            val y = item.transformObject.translate.getOrNull(1) ?: 0f

            val bg = extractColor(item.style.backgroundColor)
            val border = extractColor(item.style.borderColor)
            // Uses style.color first; fontColor is read only when color is absent or is not
            // rgb()/rgba().
            val text = extractColor(item.style.color) ?: extractColor(item.style.fontColor)

            // Absent or unparseable sizes become 14, not 0; negative sizes are clamped to 0 below.
            val width = parsePx(item.style.width)
            val height = parsePx(item.style.height)

            // Name takes the first non-null of boxName, computerName and content; rotation turns
            // radians into degrees, e.g. π/2 gives 90.
            val element = Element(
                type = item.type,
                name = item.data?.boxName ?: item.data?.computerName ?: item.data?.content ?: "",
                x = x,
                y = y,
                width = max(0f, width),
                height = max(0f, height),
                rotation = ((item.transformObject.rotate ?: 0.0) * 180f / Math.PI.toFloat()).toFloat(),
                status = parseInt(item.data?.status),
                bookingStatus = parseInt(item.data?.bookingStatus),
                cpuInfo = item.data?.cpuInfo,
                gpuInfo = item.data?.gpuInfo,
                ramInfo = item.data?.ramInfo,
                suffix = item.data?.suffix,
                direction = item.data?.direction,
                notSmoking = item.data?.notSmoking,
                exitPercent = item.data?.exitPercent,
                backgroundColor = bg,
                boarderColor = border,
                fontColor = text,
                fontSize = parsePx(item.style.fontSize),
                seatScale = seatMapData.baseOptions?.seatScale ?: 1f,
            )

            // Items of any other type are built but dropped; each list keeps input order.
            when (item.type) {
                "SEAT" -> seats.add(element)
                "TEXT" -> labels.add(element)
                "ROOM", "OTHER_ROOM" -> rooms.add(element)
            }
        }

        return ParsedFloor(
            seatMapData = seatMapData,
            elements = ElementsBucket(seats, rooms, labels),
        )
    }

    private fun extractColor(src: String?): Int? {
        if (src == null) return null
        // Takes the first rgb()/rgba() match anywhere in the string; hex or named colours give
        // null.
        val regex = Regex("""rgba?\(\s*([0-9]{1,3})\s*,\s*([0-9]{1,3})\s*,\s*([0-9]{1,3})(?:\s*,\s*([0-9]*\.?[0-9]+))?\s*\)""")
        val m = regex.find(src) ?: return null
        // Each channel allows three digits, so 300 is clamped to 255.
        val r = m.groupValues[1].toInt().coerceIn(0, 255)
        val g = m.groupValues[2].toInt().coerceIn(0, 255)
        val b = m.groupValues[3].toInt().coerceIn(0, 255)
        // When there is no alpha part the group is empty, so alpha is 1.
        val a = m.groupValues.getOrNull(4)?.takeIf { it.isNotEmpty() }?.toFloatOrNull() ?: 1f
        // Scaling truncates: 0.5 gives 127, and anything above 1 gives 255.
        val alpha = (a.coerceIn(0f, 1f) * 255).toInt()
        return Color.argb(alpha, r, g, b)
    }

    /**
     * Strips "px" and parses the rest, e.g. "24px" gives 24; null or non-numeric input gives 14.
     */
    private fun parsePx(value: String?): Float {
        if (value == null) return 14f
        return value.replace("px", "").toFloatOrNull() ?: 14f
    }

    /**
     * Strings parse strictly ("abc" gives null); numbers truncate, so 2.7 gives 2; any other type
     * gives null.
     */
    private fun parseInt(value: Any?): Int? {
        return when (value) {
            is String -> value.toIntOrNull()
            is Number -> value.toInt()
            else -> null
        }
    }
}
