package com.miterix.selfopencard

import android.Manifest
import android.app.AppOpsManager
import android.os.Looper
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.MMKVConstants
import com.miterix.domain.cwdr.model.req.SaveConfigReq
import com.miterix.selfopencard.features.main.MainActivity
import com.miterix.service.GlobalService
import com.miterix.startup.AppBaseCore
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * What a kiosk device has before SplashActivity runs, which Robolectric does not give by itself:
 * an external storage dir (Environment.isExternalStorageManager() reads the first one and throws
 * when there is none), the "all files access" app op the owner grants on the settings page Splash
 * opens, and the runtime permissions PermissionHelper asks for. Also points the cloud's fallback
 * IP and port at the cloud stand-in's HTTPS on this machine, since MainActivity starts calling the cloud as soon as it is created.
 */
object KioskTestHost {

    private val app: App get() = ApplicationProvider.getApplicationContext()

    fun addExternalStorage() {
        ShadowEnvironment.addExternalDir("emulated/0")
    }

    fun setAllFilesAccess(allowed: Boolean) {
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
    }

    fun grantRuntimePermissions() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )
    }

    /** App.onCreate already read the fallback (AppBaseCore.reloadDnsFallback), so it is read again. */
    fun pointCloudFallbackHere() {
        MMKV.defaultMMKV().encode(MMKVConstants.KEY_CWDR_FALLBACK_HOST, "127.0.0.1")
        MMKV.defaultMMKV().encode(MMKVConstants.KEY_CWDR_FALLBACK_PORT, 9000)
        AppBaseCore.reloadDnsFallback()
    }

    /** All of the above: SplashActivity then routes straight on. */
    fun setUpDevice() {
        addExternalStorage()
        setAllFilesAccess(true)
        grantRuntimePermissions()
        pointCloudFallbackHere()
    }

    /** As the config page's 确定 leaves a kiosk of vendor 辰朔 registered on the stand-ins (ConfigViewModel.saveConfig). */
    fun registerWithChenShuo() {
        pointCloudFallbackHere()
        val msg = runBlocking { GlobalService.configService.saveConfig(SaveConfigReq("BAR01", "127.0.0.1", machinePsd = "123456", pubwinProduct = "辰朔")) }
        check(msg == "") { msg.toString() }
        Config.tollSystemServer = "127.0.0.1"
        Config.setConfig = true
        AppBaseCore.updateDefaultHttpHeaderAndParams()
        GlobalService.configService.updateHost()
    }

    /** MainActivity created, started and resumed, its first frame composed. */
    fun startMain(): MainActivity {
        pointCloudFallbackHere()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }
}
