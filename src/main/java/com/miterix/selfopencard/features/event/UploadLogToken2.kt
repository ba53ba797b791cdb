package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class UploadLogToken2 : TypeToken<Any>() {}
