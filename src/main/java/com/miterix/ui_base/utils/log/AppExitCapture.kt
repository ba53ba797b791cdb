/*
 * Writes the app's recent process exit records to a JSON file under /sdcard/crash/ on Android 11
 * and later. capture asks ActivityManager for up to 20 records and keeps only those newer than a
 * timestamp held in private SharedPreferences. It serialises those records, writes the file, then
 * stores the highest timestamp, so each exit is normally reported only once.
 */
package com.miterix.ui_base.utils.log

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

object AppExitCapture {

    private const val SP_NAME = "app_exit_capture_prefs"
    private const val KEY_LAST_TS = "last_seen_timestamp"

    /**
     * Writes process exit records newer than the last seen one to /sdcard/crash/.
     */
    fun capture(app: Application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val exits = try {
            // Package name, pid 0 to include every process of the package, and at most 20 records;
            // any failure ends the capture silently.
            am.getHistoricalProcessExitReasons(app.packageName, 0, 20) ?: emptyList()
        } catch (t: Throwable) {
            return
        }
        if (exits.isEmpty()) return

        // Only keep records newer than our last seen timestamp
        val prefs = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // On the first run this is 0, so every returned record counts as new.
        val lastSeen = prefs.getLong(KEY_LAST_TS, 0L)

        val newer = exits.filter { it.timestamp > lastSeen }
        if (newer.isEmpty()) return

        val arr = JSONArray()
        var maxTs = lastSeen

        for (e in newer) {
            arr.put(
                JSONObject()
                    .put("timestamp", e.timestamp)
                    .put("reason", e.reason)                 // 退出原因
                    .put("importance", e.importance)         // 进程重要性级别
                    .put("pss", e.pss)
                    .put("rss", e.rss)
                    .put("description", e.description ?: "")
            )
            // maxTs starts at lastSeen and only grows; with lastSeen 300 and records at 500 and
            // 800, 800 is stored.
            if (e.timestamp > maxTs) maxTs = e.timestamp
        }

        val dir = File("/sdcard/crash/").apply { mkdirs() }
        val file = File(dir, "AppExitInfo_${nowStr()}.json")

        // The timestamp is saved only after writeText succeeds; if writing throws, runCatching
        // swallows it and the same records are offered again on the next call.
        runCatching {
            val root = JSONObject()
                .put("package", app.packageName)
                .put("sdkInt", Build.VERSION.SDK_INT)
                .put("count", newer.size)
                .put("items", arr)

            file.writeText(root.toString())

            // Save the highest timestamp we've seen
            prefs.edit().putLong(KEY_LAST_TS, maxTs).apply()
        }
    }

    private fun nowStr(): String =
        SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis())
}
