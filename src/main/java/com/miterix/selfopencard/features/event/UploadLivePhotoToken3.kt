package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class `MqttEventHandleImpl$uploadLivePhoto$$inlined$httpUploadFile$3` : TypeToken<Any>() {}
