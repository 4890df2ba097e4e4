/*
 * Resizes an activity's root content view so that it stays within the area the soft keyboard
 * leaves visible. assist registers a layout listener on that view. On each global layout, the
 * bottom of the window's visible frame is compared with the previous value, and the view's height
 * is reset only when it has changed.
 */
package com.jalsaza.universitypie.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 根据键盘弹出后窗口的可见区域调整内容视图的高度
 */
public class KeyboardAdjuster {
    private View contentView;

    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int lastVisibleBottom;
    private FrameLayout.LayoutParams contentLayoutParams;

    public static void assist(Activity activity){
        // No reference is kept. The layout listener holds the instance for as long as the view
        // tree lives.
        new KeyboardAdjuster(activity);
    }

    private KeyboardAdjuster(Activity activity){
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight(){
        int visibleBottom = computeVisibleBottom();
        if(visibleBottom != lastVisibleBottom){
            int screenHeight = contentView.getRootView().getHeight();
            int hiddenHeight = screenHeight - visibleBottom;
            // hiddenHeight is the height below the visible frame. More than a quarter of the root
            // counts as a keyboard. Example: root 1920, bottom 1100 gives 820 > 480, so the height
            // becomes 1100.
            if(hiddenHeight > screenHeight / 4){
                // 键盘显示, 当前可见高度应 = 屏幕高度 - 被遮挡高度
                contentLayoutParams.height = screenHeight - hiddenHeight;
            }else{
                // 键盘隐藏
                contentLayoutParams.height = screenHeight;
            }

            contentView.requestLayout();
            // Recording the bottom after requestLayout keeps the relayout that follows from
            // triggering another height change.
            lastVisibleBottom = visibleBottom;
        }
    }

    private int computeVisibleBottom(){
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
