/*
 * Hilt view model for ID-card detection that passes its injected services, a fresh
 * DetectIdCardUiState and the session store to RealNameBaseViewModel, and adds only the current
 * vendor.
 */
package com.miterix.feature.detect.idcard

import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.ui_base.realname.RealNameBaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class DetectIdCardViewModel @Inject constructor(
    configService: ConfigService,
    operationService: OperationService,
    cwdrRecordService: CwdrRecordService,
    sessionStore: RealNameSessionStore,
):RealNameBaseViewModel<DetectIdCardUiState,DetectIdCardUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    DetectIdCardUiState(),
    sessionStore=sessionStore
) {

    /**
     * This getter has no backing field, so each access asks the inherited configService; the
     * constructor parameter of the same name is not in scope inside a getter.
     */
    override val currentVendor: AuditRealNameVendor get() {
        return configService.currentVendor()
    }
}
