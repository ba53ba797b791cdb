/*
 * Sets the bar name to the store name, " V", the version name and the point in parentheses.
 */
package com.miterix.mvi.main

import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.utils.EventController
import com.miterix.shared.common.SharedConstants

internal fun setBarPoint(point: String) {
    EventController.setBarName(MainDataModel.mainData.storeName + " V" + SharedConstants.versionName + "(" + point + ")")
}
