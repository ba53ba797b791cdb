package com.miterix.ui_base.utils.html

import kotlinx.coroutines.runBlocking
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.TextView

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import androidx.core.content.ContextCompat

import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.shared.utils.ImageUtils
import com.miterix.ui_base.R
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

import me.wcy.htmltext.HtmlImageLoader
import me.wcy.htmltext.HtmlText
import me.wcy.htmltext.OnTagClickListener

object HtmlTextUtil {

    /**
     * Load HTML text into a TextView with image loading
     * @param context Context used for drawables and screen metrics
     * @param text HTML text content
     * @param textView Target TextView
     */
    fun loadTextFromHtml(context: Context, text: String, textView: TextView) {
        // Images load asynchronously, and tag clicks are ignored.
        HtmlText.from(text)
            .setImageLoader(createImageLoader(context, textView))
            .setOnTagClickListener(createTagClickListener())
            .into(textView)
    }

    /**
     * Get image loader for TextView
     */
    private fun createImageLoader(context: Context, textView: TextView): HtmlImageLoader {
        return object : HtmlImageLoader {
            override fun loadImage(url: String, callback: HtmlImageLoader.Callback) {
                // Download on the IO thread, hand the bitmap back on the main thread
                ThreadUtils.runOnIO {
                    val bitmap = runBlocking { ImageUtils.downloadBitmap(url) }
                    // The callback touches the TextView, so it has to run on the main thread.
                    ThreadUtils.runOnMain {
                        callback.onLoadComplete(bitmap)
                    }
                }
            }

            override fun getDefaultDrawable(): Drawable {
                // Also used as the error drawable, so failed images look like placeholders.
                return ContextCompat.getDrawable(context, R.drawable.ic_app)!!
            }

            override fun getErrorDrawable(): Drawable? {
                return ContextCompat.getDrawable(context, R.drawable.ic_app)!!
            }

            /**
             * Width budget comes from the full screen width, not the TextView's measured width,
             * minus its horizontal padding. For example, 1080 px screen with 24 px padding on each
             * side gives 1032.
             */
            override fun getMaxWidth(): Int {
                val displayMetrics = context.resources.displayMetrics
                return displayMetrics.widthPixels - textView.paddingLeft - textView.paddingRight
            }

            override fun fitWidth(): Boolean = false
        }
    }

    /**
     * Get click listener for HTML tags; clicks are ignored
     */
    private fun createTagClickListener(): OnTagClickListener {
        return object : OnTagClickListener {
            override fun onImageClick(context: Context?, imageUrlList: List<String>?, position: Int) {
            }

            override fun onLinkClick(context: Context?, url: String?) {
            }
        }
    }

    /**
     * HTML Text Composable
     * Supports image loading and image/link click callbacks.
     *
     * @param html HTML content
     * @param modifier Modifier
     * @param textColor Text color
     * @param textSize Text size
     * @param paddingStart Left padding
     * @param paddingTop Top padding
     * @param paddingEnd Right padding
     * @param paddingBottom Bottom padding
     * @param onImageClick Custom image click handler, callback with (context, imageUrlList, position)
     * @param onLinkClick Custom link click handler, callback with (context, url)
     */
    @Composable
    fun HtmlText(
        html: String,
        modifier: Modifier = Modifier,
        textColor: androidx.compose.ui.graphics.Color = Color(0xFF333333),
        textSize: androidx.compose.ui.unit.TextUnit = sp(27),
        paddingStart: androidx.compose.ui.unit.Dp = dp(17),
        paddingTop: androidx.compose.ui.unit.Dp = dp(4),
        paddingEnd: androidx.compose.ui.unit.Dp = dp(4),
        paddingBottom: androidx.compose.ui.unit.Dp = dp(4),
        onImageClick: ((context: Context?, imageUrlList: List<String>?, position: Int) -> Unit)? = null,
        onLinkClick: ((context: Context?, url: String?) -> Unit)? = null
    ) {
        // Drawables and screen metrics come from the composition's context, not the AndroidView
        // factory's ctx.
        val context = LocalContext.current
        
        // Create TagClickListener
        val tagClickListener = remember(onImageClick, onLinkClick) {
            object : OnTagClickListener {
                override fun onImageClick(
                    context: Context?,
                    imageUrlList: List<String>?,
                    position: Int
                ) {
                    // A null handler means the click is ignored.
                    onImageClick?.invoke(context, imageUrlList, position)
                }

                override fun onLinkClick(context: Context?, url: String?) {
                    onLinkClick?.invoke(context, url)
                }
            }
        }
        
        AndroidView(
            factory = { ctx ->
                TextView(ctx).apply {
                    setTextColor(textColor.toArgb())
                    // The TextUnit's raw value is applied in sp units.
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.value)
                }
            },
            modifier = modifier
                .fillMaxSize()
                .padding(
                    start = paddingStart,
                    top = paddingTop,
                    end = paddingEnd,
                    bottom = paddingBottom
                ),
            update = { textView ->
                textView.setTextColor(textColor.toArgb())
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.value)
                HtmlText
                    .from(html)
                    .setImageLoader(createImageLoader(context, textView))
                    .setOnTagClickListener(tagClickListener)
                    .into(textView)
            }
        )
    }
}
