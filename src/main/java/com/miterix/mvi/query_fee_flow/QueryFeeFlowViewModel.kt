/*
 * Loads fee flow records and puts them into the screen state. getDownInfo runs the query on the IO
 * dispatcher, maps the raw result to DownModel items, logs them as JSON and copies them into
 * QueryFeeFlowUiState through setState. State storage and the realname plumbing come from
 * RealNameBaseViewModel.
 */
package com.miterix.mvi.query_fee_flow

import androidx.lifecycle.viewModelScope

import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.billing.model.mapper.toDownModelList
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.realname.RealNameBaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class QueryFeeFlowViewModel @Inject constructor(
    private val queryService: QueryService,
    operationService: OperationService,
    configService: ConfigService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
): RealNameBaseViewModel<QueryFeeFlowUiState, QueryFeeFlowUiEvent>(operationService, configService, cwdrRecordService, QueryFeeFlowUiState(), sessionStore) {


    /**
     * The custom getter reads the vendor from configService on each access instead of fixing it at
     * construction.
     */
    override val currentVendor: AuditRealNameVendor get() {
        return configService.currentVendor()
    }

    fun getDownInfo(){
        viewModelScope.launch(Dispatchers.IO) {
            // The query runs with the fixed argument 90; a null result becomes null flows through
            // the safe call.
            val result = queryService.queryDownInfo(90)
            val flows = result?.toDownModelList()
            ALog.i("流水记录:${flows.toJson()}")
            // Only a non-null mapping replaces the state, so a null query result keeps the records
            // already shown, while an empty list clears them.
            if (flows != null) {
                setState { copy(feeFlow = flows) }
            }
        }
    }
}
