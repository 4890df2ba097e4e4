/*
 * Emoticon table kept as two parallel arrays, where EMOTION_TEXTS[i] names the drawable in
 * EMOTION_ICONS[i]. Both arrays must keep the same length and order, because EmojiUtils finds an
 * index in the names and then reads the icon at that index. Adding a name without adding its icon
 * at the same position would pair names with the wrong images, or run past the end of
 * EMOTION_ICONS.
 */
package com.jalsaza.universitypie.utils;

import com.jalsaza.universitypie.R;

/**
 * 表情面板数据：EMOTION_TEXTS[i] 为 EMOTION_ICONS[i] 的名称，文字中写作 "[名称]"。
 */
public class EmotionData {

    public static final String[] EMOTION_TEXTS = {
            "微笑", "大笑", "偷笑", "害羞", "得意",
            "惊讶", "流泪", "大哭", "生气", "酷",
            "睡觉", "疑问", "再见", "鼓掌", "强",
            "加油", "爱心", "心碎", "玫瑰", "握手"
    };

    public static final int[] EMOTION_ICONS = {
            R.drawable.emotion_01, R.drawable.emotion_02, R.drawable.emotion_03, R.drawable.emotion_04, R.drawable.emotion_05,
            R.drawable.emotion_06, R.drawable.emotion_07, R.drawable.emotion_08, R.drawable.emotion_09, R.drawable.emotion_10,
            R.drawable.emotion_11, R.drawable.emotion_12, R.drawable.emotion_13, R.drawable.emotion_14, R.drawable.emotion_15,
            R.drawable.emotion_16, R.drawable.emotion_17, R.drawable.emotion_18, R.drawable.emotion_19, R.drawable.emotion_20
    };
}
