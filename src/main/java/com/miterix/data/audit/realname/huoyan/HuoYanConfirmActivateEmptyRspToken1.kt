/*
 * Gson type token whose subclass keeps HuoYEmptyRsp available as a reflected type for
 * deserialization.
 */
package com.miterix.data.audit.realname.huoyan

import com.google.gson.reflect.TypeToken
import com.miterix.data.audit.realname.huoyan.model.rsp.HuoYEmptyRsp

class HuoYanConfirmActivateEmptyRspToken1 : TypeToken<HuoYEmptyRsp>()
