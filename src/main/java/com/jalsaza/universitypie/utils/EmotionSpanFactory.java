/*
 * Lazily created single instance that builds square emoticon image spans from drawable resources.
 * It loads each drawable through the application's resources and sizes it in dp.
 */
package com.jalsaza.universitypie.utils;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.jalsaza.universitypie.GKApplication;

/**
 * 生成表情的图片 Span，Span 下面的文字就是表情文字 "[名称]"。
 */
public class EmotionSpanFactory {

    private static EmotionSpanFactory instance;

    public static EmotionSpanFactory getInstance() {
        // Lazily created on first use, without locking.
        if (instance == null) {
            instance = new EmotionSpanFactory();
        }
        return instance;
    }

    /**
     * 表情名称在文字中的写法
     */
    public String getEmotionText(String name) {
        return "[" + name + "]";
    }

    /**
     * 整段 text 显示为 icon
     */
    public SpannableString buildSpan(int icon, String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(createSpan(icon, 22), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Package-private so EmojiUtils can ask for 18dp icons in lists and 22dp icons elsewhere.
     */
    CenteredImageSpan createSpan(int icon, int sizeDp) {
        Drawable drawable = GKApplication.getInstance().getResources().getDrawable(icon);
        int size = AppUtils.dpToPx(sizeDp);
        // Square bounds in pixels, so the icon always draws at size by size no matter how large
        // the source image is.
        drawable.setBounds(0, 0, size, size);
        return new CenteredImageSpan(drawable);
    }
}
