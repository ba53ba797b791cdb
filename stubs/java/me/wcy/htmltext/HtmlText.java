// Stand-in for html-text by wangchenyan (me.wcy.htmltext; JitPack/JCenter only, not served here): puts HTML into a TextView with android.text.Html: each <img> shows the loader's default drawable until the loader delivers the bitmap (or its error drawable), and image and link clicks go to the OnTagClickListener.
package me.wcy.htmltext;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HtmlText {
    private final String source;
    private HtmlImageLoader imageLoader;
    private OnTagClickListener onTagClickListener;

    private HtmlText(String source) {
        this.source = source;
    }

    public static HtmlText from(String source) {
        return new HtmlText(source);
    }

    public HtmlText setImageLoader(HtmlImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public HtmlText setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
        return this;
    }

    public void into(TextView textView) {
        if (source == null || source.isEmpty()) {
            textView.setText("");
            return;
        }
        Html.ImageGetter imageGetter = imageLoader == null ? null : url -> loadImage(url, textView);
        Spanned spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);

        List<String> imageUrls = new ArrayList<>();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        for (ImageSpan image : images) {
            imageUrls.add(image.getSource());
        }
        if (onTagClickListener != null) {
            for (int i = 0; i < images.length; i++) {
                final int position = i;
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onTagClickListener.onImageClick(widget.getContext(), imageUrls, position);
                    }
                }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
                final String url = link.getURL();
                int start = text.getSpanStart(link);
                int end = text.getSpanEnd(link);
                text.removeSpan(link);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onTagClickListener.onLinkClick(widget.getContext(), url);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
    }

    /** A drawable holding the default image now and the loaded (or error) image later. */
    private Drawable loadImage(String url, TextView textView) {
        LevelListDrawable holder = new LevelListDrawable();
        Drawable placeholder = imageLoader.getDefaultDrawable();
        if (placeholder != null) {
            setImage(holder, placeholder, placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight());
        }
        imageLoader.loadImage(url, new HtmlImageLoader.Callback() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                if (bitmap == null) {
                    onLoadFailed();
                    return;
                }
                setImage(holder, new BitmapDrawable(textView.getResources(), bitmap), bitmap.getWidth(), bitmap.getHeight());
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadFailed() {
                Drawable error = imageLoader.getErrorDrawable();
                if (error != null) {
                    setImage(holder, error, error.getIntrinsicWidth(), error.getIntrinsicHeight());
                    textView.setText(textView.getText());
                }
            }
        });
        return holder;
    }

    private void setImage(LevelListDrawable holder, Drawable image, int width, int height) {
        int maxWidth = imageLoader.getMaxWidth();
        if (width <= 0 || height <= 0) {
            width = Math.max(maxWidth, 1);
            height = width;
        }
        if (imageLoader.fitWidth() || (maxWidth > 0 && width > maxWidth)) {
            height = (int) ((long) height * maxWidth / width);
            width = maxWidth;
        }
        image.setBounds(0, 0, width, height);
        holder.addLevel(holder.getLevel() + 1, holder.getLevel() + 1, image);
        holder.setLevel(holder.getLevel() + 1);
        holder.setBounds(0, 0, width, height);
    }
}
