/*
 * An extension on CoroutineScope for the main nav host; its body performs no work.
 */
package com.miterix.flow.main

import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.mainNavHostAction12() {

}
