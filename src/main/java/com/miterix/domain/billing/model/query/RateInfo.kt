/*
 * Turns a RateInfo into one JSON string: each area becomes a map of its fields, the list of maps
 * is passed to toJson, and the members list is not read. The VIP flag is written as "1" only when
 * isVipRoom is true, and computers and member levels are joined with commas.
 */
package com.miterix.domain.billing.model.query

import com.valvora.sikcore.extension.toJson

/**
 * 费率信息
 */
data class RateInfo(
    val members: List<MemberRateInfo>,
    val areas: List<AreaRateInfo>,
)

fun RateInfo.toOperationList(): String {
    return areas.map {
        val map = mutableMapOf<String, Any?>(
            "name" to it.name,
            "description" to it.description,
            "is_vip_room" to if (it.isVipRoom == true) "1" else "0",
            "computers" to it.computers?.joinToString(","),
            "member_levels" to it.memberLevels?.joinToString(","),
        )
        // Fixed-rate entries are only written when the list is present
        it.fixedRateNormal?.let { fixedRateNormal ->
            map["fixed_rate_normal"] = if (fixedRateNormal.isNotEmpty()) {
                // A present but empty list is stored as "" instead of an empty array, while a null
                // list leaves the key out.
                fixedRateNormal.map {
                    mapOf(
                        "fixed_id" to it.fixedId,
                        "fixed_name" to it.fixedName,
                        "fixed_type" to it.fixedType,
                    )
                }
            } else {
                ""
            }
        }
        // The VIP fixed rates follow the same rules: omitted when null, "" when empty, otherwise a
        // list of id, name and type maps.
        it.fixedRateVip?.let { fixedRateVip ->
            map["fixed_rate_vip"] = if (fixedRateVip.isNotEmpty()) {
                fixedRateVip.map {
                    mapOf(
                        "fixed_id" to it.fixedId,
                        "fixed_name" to it.fixedName,
                        "fixed_type" to it.fixedType,
                    )
                }
            } else {
                ""
            }
        }
        map
    }.toJson()
}
