package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class `MqttEventHandleImpl$uploadLivePhoto$$inlined$httpUploadFile$2` : TypeToken<Any>() {}
