/*
 * Runs checkData and, inside its block, launches needGoPayOpenCard on the main dispatcher in
 * viewModelScope.
 */
package com.miterix.mvi.member

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 校验数据，通过后在主线程继续下一步
 */
internal suspend fun MemberViewModel.needGoPayCheck() = checkData {
    viewModelScope.launch(Dispatchers.Main) {
        needGoPayOpenCard()
    }
}
