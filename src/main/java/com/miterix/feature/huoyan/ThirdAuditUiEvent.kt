/*
 * Empty BaseUiEvent subclass giving ThirdAudit its own event type with no added members.
 */
package com.miterix.feature.huoyan

import com.miterix.feature.common.BaseUiEvent

class ThirdAuditUiEvent:BaseUiEvent()
