/*
 * Holds the floors of a seat map as FloorMeta entries built from response bodies, together with
 * the selected floor. setFloors replaces the list and resets the selection to the first floor;
 * current and select read and change that selection by index.
 */
package com.miterix.ui_base.components.seat_map.manager

import com.google.gson.reflect.TypeToken
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import com.miterix.ui_base.components.seat_map.model.FloorMeta

/** 楼层管理器（解析结果列表 → 维护索引与显示名） */
class FloorManager {

    private val floorList = mutableListOf<FloorMeta>()
    var currentIndex: Int = 0
        private set

    val floors: List<FloorMeta> get() = floorList

    /** 用接口数据构建楼层列表（名称为空时用 "Floor 1/2/3..."） */
    fun setFloors(list: List<CwdrSeatMapDataBody>) {
        // Round-trips the input through JSON with globalGson, so the FloorMeta models are built
        // from the parsed list.
        val newList: List<CwdrSeatMapDataBody> = globalGson.fromJson(
            list.toJson(), object : TypeToken<List<CwdrSeatMapDataBody>>() {}.type
        )
        floorList.clear()
        val building = newList.mapIndexed { index, floorDto ->
            val idx = index + 1
            // Reading floorName inside runCatching lets a failing, null or blank name fall back to
            // "Floor n" with n = index + 1, so the third floor becomes "Floor 3".
            val name = runCatching { floorDto.floorName }
                .getOrNull()?.takeIf { it.isNotBlank() } ?: "Floor $idx"

            FloorMeta(index = index, name = name, model = floorDto)
        }
        floorList.addAll(building)
        currentIndex = 0
    }

    /**
     * Returns null when the list is empty.
     */
    fun current(): FloorMeta? = floors.getOrNull(currentIndex)

    /** 切换到指定楼层（返回切换后的 FloorMeta） */
    fun select(index: Int): FloorMeta? {
        // An out-of-range index returns null and leaves currentIndex unchanged.
        if (index !in floorList.indices) return null
        currentIndex = index
        return current()
    }
}
