package com.miterix.feature.writeoff.card

import com.miterix.feature.common.BaseUiState

/**
 * 表示核销卡页面的 UI 状态。
 *
 * @constructor 创建一个 [WriteOffCardUiState] 实例。
 */
class WriteOffCardUiState : BaseUiState()
