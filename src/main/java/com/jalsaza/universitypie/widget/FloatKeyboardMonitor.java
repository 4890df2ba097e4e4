/*
 * Runs a check on every global layout pass while the view is attached. The check compares the
 * window's visible frame with the root view height and notifies the listener only when the shown
 * or hidden state flips. The layout listener is added on attach and removed on detach, so no
 * callbacks arrive while the view is detached.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 监听软键盘的弹出与收起：窗口可见区域下方被遮住超过根视图高度的四分之一即认为键盘已弹出。
 * 状态 0 为键盘收起，1 为键盘弹出。
 */
public class FloatKeyboardMonitor extends FrameLayout {

    private static final int KEYBOARD_HIDDEN = 0;
    private static final int KEYBOARD_SHOWN = 1;

    private KeyboardStateListener listener;
    /**
     * Starts hidden, so a keyboard that is already up at the first usable pass reports 1 once.
     * Later passes with the same outcome report nothing.
     */
    private int state = KEYBOARD_HIDDEN;
    /**
     * Reused on every layout pass instead of allocating a new Rect.
     */
    private Rect visibleFrame = new Rect();

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkKeyboardState();
        }
    };

    public FloatKeyboardMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardStateChangeListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    private void checkKeyboardState() {
        int rootHeight = getRootView().getHeight();
        // Before the root is laid out its height is 0 and the quarter threshold would be 0, so the
        // check waits for a later pass.
        if (rootHeight == 0) {
            return;
        }
        getWindowVisibleDisplayFrame(visibleFrame);
        int coveredHeight = rootHeight - visibleFrame.bottom;
        // Example: root 1920 and visible bottom 1100 leave 820 covered, which is above 480, so the
        // state is shown. A bottom of 1800 leaves 120, so it is hidden.
        int newState = coveredHeight > rootHeight / 4 ? KEYBOARD_SHOWN : KEYBOARD_HIDDEN;
        if (newState != state) {
            state = newState;
            if (listener != null) {
                listener.onKeyboardStateChange(state);
            }
        }
    }

    public interface KeyboardStateListener {
        void onKeyboardStateChange(int state);
    }
}
