package com.miterix.feature.charge

import com.miterix.feature.common.BaseUiState

/**
 * <b> 判断充值金额页面的UI 可成为状态 </b>
 * @className : ChargeUiState
 */
class ChargeUiState: BaseUiState(){

}
