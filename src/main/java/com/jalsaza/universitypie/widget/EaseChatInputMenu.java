/*
 * Chat input bar that switches between a text field and a hold-to-talk button, and between a send
 * button and a more button that opens a photo panel. A text watcher shows send only while the
 * field has text and more only while it is empty, while voice mode always shows more. Touches on
 * the talk button, text sends and the two photo actions all go to one ChatInputMenuListener, and
 * the panel closes whenever the keyboard or another action takes over.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.CommonUtils;

/**
 * 聊天输入条：文字输入/按住说话切换、发送，“+”展开拍照和相册。
 */
public class EaseChatInputMenu extends LinearLayout implements View.OnClickListener {

    private EditText editText;
    private View voiceModeButton;
    private View keyboardModeButton;
    private View speakButton;
    private View moreButton;
    private View sendButton;
    private View extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        voiceModeButton = findViewById(R.id.btn_set_mode_voice);
        keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
        speakButton = findViewById(R.id.btn_press_to_speak);
        moreButton = findViewById(R.id.btn_more);
        sendButton = findViewById(R.id.btn_send);
        extendMenu = findViewById(R.id.extend_menu);

        voiceModeButton.setOnClickListener(this);
        keyboardModeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_image).setOnClickListener(this);
        editText.setOnClickListener(this);
        // Runs after every edit, including the clear after sending, which brings the more button
        // back.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s);
                sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                moreButton.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
        speakButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener the talk button returns false and does not consume the touch.
                return listener != null && listener.onVoiceTouch(v, event);
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            // Text that is empty after trimming is not sent, but the field is cleared in both
            // cases; the listener receives the untrimmed Editable.
            if (listener != null && !TextUtils.isEmpty(editText.getText().toString().trim())) {
                listener.onSendText(editText.getText());
            }
            editText.setText("");
        } else if (id == R.id.btn_set_mode_voice) {
            // Voice mode closes the panel and the keyboard first, then swaps each visible pair,
            // forcing more visible and send hidden whatever the field holds.
            hideExtendMenu();
            CommonUtils.hideSoftInput(editText);
            voiceModeButton.setVisibility(View.GONE);
            keyboardModeButton.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            speakButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_set_mode_keyboard) {
            keyboardModeButton.setVisibility(View.GONE);
            voiceModeButton.setVisibility(View.VISIBLE);
            speakButton.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
            // Back in keyboard mode, send and more follow the field's current text by the same
            // rule as the text watcher.
            boolean empty = TextUtils.isEmpty(editText.getText());
            sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
            moreButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        } else if (id == R.id.btn_more) {
            if (extendMenu.getVisibility() == View.VISIBLE) {
                hideExtendMenu();
            } else {
                // The keyboard is hidden before the panel opens so the two are not shown at once.
                CommonUtils.hideSoftInput(editText);
                extendMenu.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.et_sendmessage) {
            // Tapping the field closes the panel.
            hideExtendMenu();
        } else if (id == R.id.btn_take_photo) {
            // The panel is closed before the listener is called for either photo action.
            hideExtendMenu();
            if (listener != null) {
                listener.onTakePhoto(v);
            }
        } else if (id == R.id.btn_pick_image) {
            hideExtendMenu();
            if (listener != null) {
                listener.onPickImage(v);
            }
        }
    }

    public void hideExtendMenu() {
        extendMenu.setVisibility(View.GONE);
    }

    /**
     * 返回键：展开菜单时先收起并返回 false，否则返回 true 交给页面处理
     */
    public boolean onBackPressed() {
        if (extendMenu.getVisibility() == View.VISIBLE) {
            hideExtendMenu();
            return false;
        }
        return true;
    }

    public interface ChatInputMenuListener {
        /**
         * Receives the field's Editable, so any spans in the text come along.
         */
        void onSendText(Editable spans);

        /**
         * 按住说话按钮的触摸事件
         */
        boolean onVoiceTouch(View v, MotionEvent event);

        void onTakePhoto(View v);

        void onPickImage(View v);
    }
}
