package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class UploadLogToken5 : TypeToken<Any>() {}
