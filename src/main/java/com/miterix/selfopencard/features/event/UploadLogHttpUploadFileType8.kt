/*
 * Gson TypeToken subclass that captures the type Any for reflective parsing.
 */
package com.miterix.selfopencard.features.event

import com.google.gson.reflect.TypeToken

class UploadLogHttpUploadFileType8 : TypeToken<Any>()
