/*
 * Holds the main and sub operation menu lists together as one value.
 */
package com.miterix.selfopencard.features.main.page

import com.miterix.domain.entity.MemberOperationModel

internal data class OperationMenuData(
    val mainMenus: List<MemberOperationModel>,
    val subMenus: List<MemberOperationModel>
)
