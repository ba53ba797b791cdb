package com.miterix.feature.init

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Bridges a (success, message) callback into a suspended continuation.
private class ResultPairCallback(
    private val cont: Continuation<Pair<Boolean, String>>
) : (Boolean, String) -> Unit {
    override fun invoke(isOk: Boolean, message: String) {
        // Resumes the waiting coroutine; the callback must fire at most once.
        cont.resume(isOk to message)
    }
}
