package com.miterix.feature.charge

import com.miterix.feature.common.BaseUiEvent

/**
 * <b> 判断充值金额页面的UI事件 </b>
 * @className : ChargeUiEvent
 */
class ChargeUiEvent:BaseUiEvent(){
}
