/*
 * Lists the shared images or videos in MediaStore as content URIs, newest-modified first by
 * default. Each fetch method queries the external collection through the application's content
 * resolver and walks the cursor in sort order. It rebuilds one URI per row from that row's id. The
 * two methods share no state, and each returns an empty list when the query yields no cursor.
 */
package com.valvora.sikimage

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import com.valvora.sikcore.SIKCore

object MediaStoreUtils {

    fun fetchImages(sortKey: String = MediaStore.Images.ImageColumns.DATE_MODIFIED, sortType: String = "DESC"): List<Uri> {
        val list = mutableListOf<Uri>() // 媒体文件Uri数组
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME) // projection数组
        // sortKey and sortType are joined with a space into the ORDER BY clause, so the defaults
        // give "date_modified DESC".
        val query = SIKCore.application.contentResolver
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "${sortKey} $sortType") // query方法返回cursor对象
        // use closes the cursor even if reading throws, and a null cursor leaves the list empty.
        query?.use { cursor ->
            val columnId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID) // id列
            while (cursor.moveToNext()) { // 遍历结果集
                val id = cursor.getLong(columnId) // 获取id列下的数据
                // For an id of 42, this appends 42 as the last path segment of the collection URI.
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id) // 拼接id，获取图片Uri
                list.add(uri) // 添加到图片Uri集合
            }
        }
        return list
    }

    fun fetchVideos(sortKey: String = MediaStore.Video.VideoColumns.DATE_MODIFIED, sortType: String = "DESC"): List<Uri> {
        val list = mutableListOf<Uri>() // 媒体文件Uri数组
        val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME) // projection数组
        val query = SIKCore.application.contentResolver
            .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "${sortKey} $sortType") // query方法返回cursor对象
        query?.use { cursor ->
            val columnId = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID) // id列
            while (cursor.moveToNext()) { // 遍历结果集
                val id = cursor.getLong(columnId) // 获取id列下的数据
                val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id) // 拼接id，获取视频Uri
                list.add(uri) // 添加到视频Uri集合
            }
        }
        return list
    }

}
