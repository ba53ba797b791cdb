/*
 * Empty BaseUiState subclass giving ThirdAudit its own state type with no added members.
 */
package com.miterix.feature.huoyan

import com.miterix.feature.common.BaseUiState

class ThirdAuditUiState:BaseUiState()
