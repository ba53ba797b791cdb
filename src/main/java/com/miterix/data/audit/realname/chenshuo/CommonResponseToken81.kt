/*
 * Gson reads CommonResponse from this subclass's generic superclass when parsing JSON.
 */
package com.miterix.data.audit.realname.chenshuo

import com.google.gson.reflect.TypeToken
import com.miterix.domain.audit.realname.model.common.CommonResponse

class CommonResponseToken81 : TypeToken<CommonResponse>()
