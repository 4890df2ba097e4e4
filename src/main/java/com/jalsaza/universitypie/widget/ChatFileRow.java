/*
 * Chat list row for a file message. The base row's constructor inflates the sent or received
 * layout through createView and looks up views through findViews; setData later calls bindContent
 * to fill in the name, size and state. Received files show whether a local copy exists, while sent
 * files show progress, failure or success from the message status, redrawn through refreshAdapter
 * when the send callback fires. Tapping the bubble opens the local file and sends a read receipt.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.FileUtils;
import com.hyphenate.util.TextFormater;

import java.io.File;

/**
 * 发送和接收文件行
 */
public class ChatFileRow extends EaseChatRow {

    protected TextView fileNameText;
    protected TextView fileSizeText;
    protected TextView fileStateText;
    /**
     * Set in bindContent and read again in onBubbleClick, so a click relies on the row having been
     * bound first.
     */
    private EMNormalFileMessageBody fileBody;

    public ChatFileRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    /** 初始化文件布局 */
    @Override
    protected void createView() {
        inflater.inflate(
                message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_file : R.layout.ease_row_sent_file
                , this);
    }

    /**
     * Runs from inside the base constructor, before this class's field initialisers, so any field
     * assigned here or in createView must have no initialiser or it would be overwritten.
     */
    @Override
    protected void findViews() {
        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        fileSizeText = (TextView) findViewById(R.id.tv_file_size);
        fileStateText = (TextView) findViewById(R.id.tv_file_state);
        // percentageText belongs to the base row, which does not look it up itself.
        percentageText = (TextView) findViewById(R.id.percentage);
    }

    /** 绑定数据对象到行 */
    @Override
    protected void bindContent() {
        fileBody = (EMNormalFileMessageBody) message.getBody();
        String filePath = fileBody.getLocalUrl();
        fileNameText.setText(fileBody.getFileName());
        fileSizeText.setText(TextFormater.getDataSize(fileBody.getFileSize()));
        // Received files only report whether the local path exists; their progress and status
        // views are left untouched.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                fileStateText.setText("已下载");
            } else {
                fileStateText.setText("未下载");
            }
            return;
        }
        setupSendStatus();
    }

    /** 调整发送消息视图 */
    protected void setupSendStatus() {
        // 调整发送消息状态
        bindSendCallback();
        // Registers the row's send callback first, so later progress and the final result update
        // this row. The spinner and percentage show only while in progress; the status icon shows
        // on FAIL and on any status not listed here.
        switch (message.status()) {
            case SUCCESS:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageText != null)
                    percentageText.setVisibility(View.INVISIBLE);
                statusIcon.setVisibility(View.INVISIBLE);
                break;
            case FAIL:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageText != null)
                    percentageText.setVisibility(View.INVISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                progressBar.setVisibility(View.VISIBLE);
                if (percentageText != null) {
                    percentageText.setVisibility(View.VISIBLE);
                    percentageText.setText(message.progress() + "%");
                }
                statusIcon.setVisibility(View.INVISIBLE);
                break;
            default:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageText != null)
                    percentageText.setVisibility(View.INVISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void refreshAdapter() {
        // Rebinding the whole list is how the status views get redrawn after a send finishes.
        adapter.notifyDataSetChanged();
    }

    @Override
    @Deprecated
    protected void onBubbleClick() {
        // Opens the file only if it exists locally; in either case an unacknowledged received
        // message in a one-to-one chat gets a read receipt, and a failed receipt is only printed.
        String filePath = fileBody.getLocalUrl();
        File file = new File(filePath);
        if (file != null && file.exists()) {
            // context is cast to Activity, so the row must have been created with an Activity.
            FileUtils.openFile(file, (Activity) context);
        }
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()) {
            if (message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
