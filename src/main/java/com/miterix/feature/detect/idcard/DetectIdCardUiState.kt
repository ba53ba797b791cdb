/*
 * Empty BaseUiState subclass; DetectIdCardViewModel passes a fresh instance as its initial state.
 */
package com.miterix.feature.detect.idcard

import com.miterix.feature.common.BaseUiState

class DetectIdCardUiState:BaseUiState()
