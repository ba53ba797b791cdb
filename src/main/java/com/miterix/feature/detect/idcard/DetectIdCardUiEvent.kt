/*
 * Empty BaseUiEvent subclass that fixes the event type parameter of DetectIdCardViewModel.
 */
package com.miterix.feature.detect.idcard

import com.miterix.feature.common.BaseUiEvent

class DetectIdCardUiEvent:BaseUiEvent()
