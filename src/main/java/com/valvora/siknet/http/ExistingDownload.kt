/*
 * Pairs a Uri with its display name and size as one value.
 */
package com.valvora.siknet.http

import android.net.Uri

data class ExistingDownload(
    val uri: Uri,
    val displayName: String,
    val size: Long,
)
