/*
 * Gson type token that captures HuoYEmptyRsp through its superclass type argument.
 */
package com.miterix.data.audit.realname.huoyan

import com.google.gson.reflect.TypeToken
import com.miterix.data.audit.realname.huoyan.model.rsp.HuoYEmptyRsp

class HuoYanConfirmActivateEmptyRspToken3 : TypeToken<HuoYEmptyRsp>()
