package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class UploadLogToken4 : TypeToken<Any>() {}
