package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class UploadLivePhotoToken1 : TypeToken<Any>() {}
