package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class UploadLivePhotoToken8 : TypeToken<Any>() {}
