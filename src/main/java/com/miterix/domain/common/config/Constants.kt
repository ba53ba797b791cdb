/*
 * Gathers app-wide constants: storage paths, string keys, server addresses, Android permission
 * names and SCAN_TIME. The const val members are copied into each use when compiled. The plain val
 * members are set when the object initializes. The first read of any plain val therefore also
 * builds photoPath from the external storage directory and runs existsAndCreateFolder on
 * downloadFolder.
 */
package com.miterix.domain.common.config

import android.Manifest
import android.os.Environment
import com.valvora.sikcore.extension.existsAndCreateFolder
import java.io.File

object Constants {

    const val APP_FOLDER = "selfOpenCard"
    /**
     * Built from APP_FOLDER when compiled, so it stays under that folder name; it has no leading
     * slash, so callers must add the root.
     */
    const val PHOTO_FOLDER = "$APP_FOLDER/Photo"

    /**
     * Read once when the object initializes; the trailing separator lets a file name be appended
     * directly.
     */
    val photoPath = "${Environment.getExternalStorageDirectory()}${File.separator}livePhotos${File.separator}"

    val DES_KEY = "DES_KEY_PLACEHOLDER"
    val QUIT_PASSWD = "QUIT_PASSWORD_PLACEHOLDER"

    val KEY_SETCONFIG = "setConfig"
    val KEY_TOLLSYSTEM = "tollSystem"
    val KEY_OPEN_CARD_CHANNEL = "openCardChannel"
    val KEY_TOLLSYSTEM_SERVER = "tollSystemServer"
    val KEY_REGISTERNUM = "registerNum"
    val KEY_TOLLSYSTEM_VERSION = "tollSystemVersion"
    val KEY_TOLLSYSTEM_ENCRYPT = "tollSystemEncrypt"
    val KEY_QUITPASSWD = "quitpasswd"
    val KEY_INCONFIG = "inconfig"
    val KEY_VOICE_SN = "VOICE_SN"
    val KEY_DS = "KEY_DS"
    val KEY_ISFACEAUTH = "isFaceAuth"
    val KEY_HASUPDATE = "hasUpdate"
    val KEY_TOKEN = "token"
    val KEY_TOKEN_GET_TIME = "token_get_time"
    val KEY_CHANNEL_ID = "channelId"
    val KEY_TAG = "tag"

    val KEY_MQTT_URL = "mqtt_url"
    val KEY_MQTT_USERNAME = "mqtt_username"
    val KEY_MQTT_PASSWORD = "mqtt_password"
    val KEY_NOTICE_PHOTO_URL = "notice_photo_url"
    val KEY_USE_FULL_PACK = "use_full_pack"
    val KEY_HAS_TEMP_CHARGE_SITE = "has_temp_charge_site"

    val KEY_CERT_LOCAL_PATH = "cert_local_path"
    val KEY_MCV_CERT_LOCAL_PATH = "mcv_cert_local_path"

    val KEY_LEFT_RIGHT_K = "left_right_k"
    val KEY_LEFT_RIGHT_B = "left_right_b"
    val KEY_TOP_BOTTOM_K = "top_bottom_k"
    val KEY_TOP_BOTTOM_B = "top_bottom_b"

    val IS_CONNECT_TOLL_SYSTEM = "IS_CONNECT_TOLL_SYSTEM"
    val IS_IN_MAIN = "IS_IN_MAIN"
    val IS_WS_CONNECT_SUCCESS = "IS_WS_CONNECT_SUCCESS"
    val OPEN_ENTER = "OPEN_ENTER"
    val INSCAN = "INSCAN"
    val ISINPUT = "ISINPUT"

    val ALIPAY_FACE_SDK_SIGN = "ALIPAY_FACE_SDK_SIGN"

    val NOCONFIGINSERVER = "机器未注册，请重新注册"

    val CERTFILE: String = "http://download.vendor.example/RK3399.cert"

    val MCVCERTFILE: String = "http://download.vendor.example/CBG_Android_Face_Reco---36502-Formal-one-stage.cert"

    val HOSTADDRESS: String = "https://api.vendor.example:9000/openapp/"

    /**
     * Being const val, this value is copied into each use when compiled, so a change takes effect
     * only where the using code is rebuilt.
     */
    const val ALIPAY_FACE_URL = "https://facesdk.partner.example:8030/"
    const val ALIPAY_FACE_CID = "22"

    /**
     * apply returns the path string itself, so the property keeps the path while
     * existsAndCreateFolder runs only once, during object initialization.
     */
    val downloadFolder = "/sdcard/selfOpenCard/download".apply {
        existsAndCreateFolder()
    }

    val needDetectIdCardAuditRealName = listOf("cs", "pb", "rzx")

    const val DEFAULT_AVATAR_PATH = "/sdcard/selfOpenCard/avatar.png"

    /**
     * Request code to pass with a permission request so its result can be matched back to it.
     */
    val PERMISSIONS_REQUEST = 1
    /**
     * Taken from android.Manifest.permission, so each holds the platform's full permission string.
     */
    val PERMISSION_CAMERA = Manifest.permission.CAMERA
    val PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
    val PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
    val PERMISSION_INTERNET = Manifest.permission.INTERNET
    val PERMISSION_ACCESS_NETWORK_STATE = Manifest.permission.ACCESS_NETWORK_STATE
    val PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE

    const val SCAN_TIME = 300L
}
