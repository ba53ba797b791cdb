/*
 * Fetches store activity HTML from QueryService on the IO dispatcher and sends it to the screen as
 * a one-off event instead of storing it in UI state. Only queryService is kept here; the other
 * injected services are passed straight to RealNameBaseViewModel.
 */
package com.miterix.feature.store.activity

import androidx.lifecycle.viewModelScope
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.realname.RealNameBaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoreActivityViewModel @Inject constructor(
    private val queryService: QueryService,
    operationService: OperationService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    configService: ConfigService,
) : RealNameBaseViewModel<StoreActivityUiState, StoreActivityUiEvent>(
    operationService = operationService,
    configService = configService,
    cwdrRecordService = cwdrRecordService,
    initialState = StoreActivityUiState(),
    sessionStore = sessionStore
){
    /**
     * Each call starts its own coroutine, so repeated calls can send several events in whatever
     * order their requests finish.
     */
    fun getStoreActivity(){
        viewModelScope.launch(Dispatchers.IO) {
            val response = queryService.getStoreActivity()
            // The response is sent unchanged, and the event's nullable html field accepts a null
            // result.
            trySendEvent(StoreActivityUiEvent.StoreActivityWebData(response))
        }
    }
}
