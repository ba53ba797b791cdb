package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class `MqttEventHandleImpl$uploadLog$$inlined$httpUploadFile$4` : TypeToken<Any>() {}
