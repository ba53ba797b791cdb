package com.miterix.feature.writeoff.card

import com.miterix.feature.common.BaseUiEvent

/**
 * 表示核销卡页面的 UI 事件。
 *
 * @constructor 创建一个 [WriteOffCardUiEvent] 实例。
 */
class WriteOffCardUiEvent : BaseUiEvent()
