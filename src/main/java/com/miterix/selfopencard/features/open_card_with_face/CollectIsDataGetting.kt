package com.miterix.selfopencard.features.open_card_with_face

// Never returns: the state flow is collected for as long as the coroutine lives.
internal suspend fun OpenCardWithFaceFragment.collectIsDataGetting() {
    // One collector bound to this fragment receives every emitted value.
    isDataGetting.collect(IsDataGettingCollector(this))
}
