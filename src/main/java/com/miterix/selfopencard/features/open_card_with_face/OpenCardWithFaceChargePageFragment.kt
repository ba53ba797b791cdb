/*
 * A Hilt-injected fragment that declares nothing and inherits all its behavior.
 */
package com.miterix.selfopencard.features.open_card_with_face

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class OpenCardWithFaceChargePageFragment : Hilt_OpenCardWithFaceChargePageFragment() {

}
