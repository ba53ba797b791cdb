package com.miterix.mvi.select_card_type

import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.ui_base.realname.RealNameBaseViewModel
import javax.inject.Inject

/**
 * The injected services and store are passed on to the base class, which starts from a default
 * SelectCardTypeUiState.
 */
class SelectCardTypeViewModel @Inject constructor(
    configService: ConfigService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    operationService: OperationService
) : RealNameBaseViewModel<SelectCardTypeUiState, SelectCardTypeUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    SelectCardTypeUiState(),
    sessionStore
) {
    override val currentVendor: AuditRealNameVendor get() {
        // This is read from configService on each call and not cached.
        return configService.currentVendor()
    }

    fun getLocalDevSync(): TollSystemDevModel {
        // This goes straight to TollSystemDevModel rather than through any injected service.
        return TollSystemDevModel.getDevSync()
    }
}
