/*
 * Device helpers. They copy a dated live-photo text file from external storage to a fixed upload
 * file, check strings with regexes for Chinese characters and for digits only, and set Android
 * system properties through reflection. The reflection lookups live in a nested object, so they
 * resolve once, on first use. A failed lookup leaves null, and setProperty checks for that before
 * invoking.
 */
package com.miterix.shared.utils

import android.os.Environment
import android.text.TextUtils
import com.blankj.utilcode.util.FileUtils
import com.valvora.alogx.ALog
import java.io.File
import java.lang.reflect.Method
import java.util.regex.Pattern

object Tools {

    //中文字符判断正则表达式
    private val ISCHINESECONTAINS = Pattern.compile("[\u4E00-\u9FA5]")
    /**
     * With matches(), "[0-9]*" accepts any run of digits, and it would also accept the empty
     * string. That is why isAllNum rejects null and empty input first.
     */
    private val ISALLNUM = Pattern.compile("[0-9]*")

    /**
     * 功能：获取现场照片
     * 说明：每次会返回一张现场照片
     * @return 拷贝的文件
     */
    fun getLivePhotoFile(date: String): File {
        //文件中取现场照
        val f = File(
            Environment.getExternalStorageDirectory().toString() + File.separator + "livePhotos" + File.separator + date + ".txt"
        )
        // This fixed file is what callers get back. If the dated file is missing, it is returned
        // untouched, so it may still hold an earlier copy or may not exist at all.
        val f1 = File(
            Environment.getExternalStorageDirectory().toString() + File.separator + "livePhotos" + File.separator + "uploadLivePhoto.txt"
        )
        if (f.exists()) {
            if (f1.exists()) {
                f1.delete()
            }
            FileUtils.copy(f, f1)
        } else {
            ALog.i("获取现场照片", "现场照片不存在")
        }
        return f1
    }

    /**
     * 功能：判断字符串中是否包含中文
     * @return 判断结果
     */
    fun isContainChinese(str: String): Boolean {
        // find() succeeds on the first ideograph in the U+4E00 to U+9FA5 range found anywhere, so
        // "abc中" returns true.
        return ISCHINESECONTAINS.matcher(str).find()
    }

    /**
     * 判断字符串是否为纯数字
     */
    fun isAllNum(str: String?): Boolean {
        return if (str == null || TextUtils.isEmpty(str)) {
            false
        } else {
            ISALLNUM.matcher(str).matches()
        }
    }


    // 单例懒加载持有反射对象
    private object SystemPropertiesHelper {
        /**
         * Resolved when the nested object is first touched. It is null when the hidden class
         * cannot be loaded, and in that case setMethod also ends up null.
         */
        val systemPropertiesClass: Class<*>? = try {
            Class.forName("android.os.SystemProperties")
        } catch (e: Exception) {
            ALog.e("SystemPropertiesHelper", "Failed to initialize SystemProperties: ${e.message}")
            null
        }

        val setMethod: Method? = try {
            systemPropertiesClass?.getMethod("set", String::class.java, String::class.java)
        } catch (e: Exception) {
            ALog.e("SystemPropertiesHelper", "Failed to initialize SystemProperties: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun setProperty(key: String?, value: String?): Boolean {
        // 参数校验
        if (key.isNullOrEmpty() || value.isNullOrEmpty()) {
            ALog.w("Tools", "setProperty: key or value is null")
            return false
        }

        // 反射对象校验
        if (SystemPropertiesHelper.systemPropertiesClass == null ||
            SystemPropertiesHelper.setMethod == null
        ) {
            ALog.e("Tools", "SystemProperties class or set method not available")
            return false
        }

        return try {
            // SystemProperties.set is static, so the receiver passed is null.
            SystemPropertiesHelper.setMethod.invoke(null, key, value)
            true
        } catch (e: Exception) {
            ALog.e("Tools", "Failed to set system property: ${e.message}")
            false
        }
    }
}
