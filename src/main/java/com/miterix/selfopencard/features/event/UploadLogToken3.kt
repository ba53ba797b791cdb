package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class UploadLogToken3 : TypeToken<Any>() {}
