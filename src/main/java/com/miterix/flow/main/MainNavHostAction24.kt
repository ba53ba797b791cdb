/*
 * An extension on CoroutineScope that passes false to EventController.showTecTag.
 */
package com.miterix.flow.main

import com.miterix.domain.utils.EventController
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.mainNavHostAction24() {
    EventController.showTecTag(false)
}
