package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class UploadLivePhotoToken4 : TypeToken<Any>() {}
