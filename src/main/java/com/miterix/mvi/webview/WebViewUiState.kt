/*
 * State for the web view screen, holding one user model built by UserModel() by default.
 */
package com.miterix.mvi.webview

import com.miterix.domain.entity.UserModel
import com.miterix.feature.common.BaseUiState

data class WebViewUiState(
    val userModel: UserModel = UserModel(),
) : BaseUiState()
