package com.valvora.fontmanager

import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.compose.ui.text.font.FontFamily

/**
 * 全局字体管理：字体来源由应用 AndroidManifest 的 application meta-data 配置
 * （FONT_SOURCE 字体路径或资源名、FONT_TYPE = assets/res/file、FONT_VARIABLE 是否可变字体、
 * FONT_WEIGHT 默认字重名）。未配置或加载失败时使用系统默认字体，不做任何替换。
 */
object FontManager {

    /**
     * 加载成功的字体，null 表示使用系统默认字体
     */
    @JvmStatic
    var typeface: Typeface? = null
        private set

    /**
     * 供 Compose 使用的字体
     */
    internal var fontFamily: FontFamily? = null
        private set

    @JvmStatic
    fun init(application: Application) {
        val metaConfig = readMetaConfig(application) ?: return
        val source = metaConfig.fontSource ?: return
        val base = try {
            when (metaConfig.fontType) {
                FontSourceTypeEnums.ASSETS -> Typeface.createFromAsset(application.assets, source)
                FontSourceTypeEnums.FILE -> Typeface.createFromFile(source)
                FontSourceTypeEnums.RES -> application.resources
                    .getIdentifier(source, "font", application.packageName)
                    .takeIf { it != 0 }
                    ?.let { ResourcesCompat.getFont(application, it) }
                FontSourceTypeEnums.UNKNOW -> null
            }
        } catch (e: RuntimeException) {
            null
        } ?: return
        // 可变字体按默认字重取实例（API 28+）
        val face = if (metaConfig.isVariableFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(base, metaConfig.defaultFontWeight.weight, false)
        } else {
            base
        }
        typeface = face
        fontFamily = FontFamily(face)
    }

    /**
     * 给 View（及其子 View）中的 TextView 重新设置字体，保留原有粗体/斜体样式
     */
    @JvmStatic
    fun reapplyToView(view: View) {
        val face = typeface ?: return
        when (view) {
            is TextView -> view.setTypeface(face, view.typeface?.style ?: Typeface.NORMAL)
            is ViewGroup -> for (i in 0 until view.childCount) reapplyToView(view.getChildAt(i))
        }
    }

    private fun readMetaConfig(application: Application): FontMetaConfig? {
        val metaData = try {
            application.packageManager
                .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return null
        val source = metaData.getString("FONT_SOURCE") ?: return null
        return FontMetaConfig(
            fontSource = source,
            fontType = FontSourceTypeEnums.getFontSourceType(metaData.getString("FONT_TYPE") ?: ""),
            isVariableFont = metaData.getBoolean("FONT_VARIABLE", false),
            defaultFontWeight = FontWeightEnum.getFontWeight(metaData.getString("FONT_WEIGHT"))
        )
    }
}
