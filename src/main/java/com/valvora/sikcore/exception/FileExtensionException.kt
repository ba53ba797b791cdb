/*
 * Checked exception thrown by the String path helpers, which pass in one of its two fixed
 * messages.
 */
package com.valvora.sikcore.exception

class FileExtensionException(message:String?): Exception(
    message
) {
    companion object{
        const val FILE_PATH_ERROR = "filepath is empty"
        const val FILE_NOT_EXIST_ERROR = "file not exists!"
    }
}
