/*
 * Turns "[name]" emoticon tokens in text into image spans and turns edited text back into plain
 * text. buildEmojiText scans the content with a regex, looks each name up in
 * EmotionData.EMOTION_TEXTS, and places a span from EmotionSpanFactory over the whole token. The
 * underlying characters stay in place, so spansToText only needs toString.
 */
package com.jalsaza.universitypie.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字与图片 Span 的互相转换。表情在文字中写作 "[名称]"，名称见 EmotionData。
 */
public class EmojiUtils {

    /**
     * Matches "[" then 1 to 8 characters that are not brackets, then "]", and group 1 is the name.
     * For "[[微笑]]", only the inner "[微笑]" matches.
     */
    private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[([^\\[\\]]{1,8})\\]");

    /**
     * 把文字中的表情文字换成表情图片；small 为 true 时用小图（列表中）。
     */
    public static Spannable buildEmojiText(String content, boolean small) {
        // A null content becomes an empty span, so callers never get null back.
        SpannableString span = new SpannableString(content == null ? "" : content);
        Matcher matcher = EMOTION_PATTERN.matcher(span);
        while (matcher.find()) {
            int index = indexOf(matcher.group(1));
            // Unknown names are left as plain text. In "hi[微笑][x]", "[微笑]" is at index 0 and gets
            // EMOTION_ICONS[0] as its image, while "[x]" stays as written.
            if (index >= 0) {
                span.setSpan(EmotionSpanFactory.getInstance().createSpan(EmotionData.EMOTION_ICONS[index], small ? 18 : 22),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    public static SpannableString buildEmojiSpannable(String content) {
        // The cast holds because buildEmojiText always builds a SpannableString.
        return (SpannableString) buildEmojiText(content, true);
    }

    /**
     * 输入框里的表情 Span 还原为表情文字，得到要提交的纯文本。
     */
    public static String spansToText(CharSequence text) {
        // The image spans sit over the original "[name]" characters, so the string form already
        // holds the tokens to submit.
        return text == null ? "" : text.toString();
    }

    /**
     * Linear search over the names that returns the first equal index, or -1 if no name matches.
     */
    private static int indexOf(String name) {
        for (int i = 0; i < EmotionData.EMOTION_TEXTS.length; i++) {
            if (EmotionData.EMOTION_TEXTS[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
