// Stand-in for html-text by wangchenyan (me.wcy.htmltext; JitPack/JCenter only, not served here): clicks on the HTML's images and links.
package me.wcy.htmltext;

import android.content.Context;

import java.util.List;

public interface OnTagClickListener {
    void onImageClick(Context context, List<String> imageUrlList, int position);

    void onLinkClick(Context context, String url);
}
