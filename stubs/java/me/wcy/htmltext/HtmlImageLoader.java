// Stand-in for html-text by wangchenyan (me.wcy.htmltext; JitPack/JCenter only, not served here): how the HTML's images are fetched and sized.
package me.wcy.htmltext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface HtmlImageLoader {
    interface Callback {
        void onLoadComplete(Bitmap bitmap);

        void onLoadFailed();
    }

    /** Loads url and reports to callback (on the main thread). */
    void loadImage(String url, Callback callback);

    /** shown while loading */
    Drawable getDefaultDrawable();

    /** shown when loading failed */
    Drawable getErrorDrawable();

    /** widest an image may be drawn, in px */
    int getMaxWidth();

    /** whether every image is scaled to getMaxWidth() */
    boolean fitWidth();
}
