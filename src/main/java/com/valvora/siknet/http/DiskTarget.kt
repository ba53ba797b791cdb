/*
 * Two destination choices: an explicit File, or the Downloads location reached through an Android
 * Context.
 */
package com.valvora.siknet.http

import android.content.Context
import java.io.File

sealed interface DiskTarget {
    data class FilePath(val file: File) : DiskTarget
    data class Downloads(val ctx: Context) : DiskTarget
}
