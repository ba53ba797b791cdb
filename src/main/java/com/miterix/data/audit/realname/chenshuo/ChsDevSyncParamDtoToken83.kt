/*
 * An empty TypeToken subclass, so Gson can read ChsDevSyncParamDto as its generic target type.
 */
package com.miterix.data.audit.realname.chenshuo

import com.google.gson.reflect.TypeToken
import com.miterix.data.audit.realname.chenshuo.model.rsp.ChsDevSyncParamDto

internal class ChsDevSyncParamDtoToken83 : TypeToken<ChsDevSyncParamDto>()
