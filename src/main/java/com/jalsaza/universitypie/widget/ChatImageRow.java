/*
 * Chat list row for an image message. It reuses the file row's send-status handling but has its
 * own picture layouts. A received image waits on its thumbnail download through the receive
 * callback, then shows the local thumbnail or a path derived from the local file. A sent image
 * shows the local file plus its send status. Tapping opens the full-size image viewer, passing
 * either a local URI or what the viewer needs to fetch the remote image.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.EaseShowBigImageActivity;
import com.jalsaza.universitypie.utils.ImageUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

public class ChatImageRow extends ChatFileRow {

    protected ImageView imageView;
    private EMImageMessageBody imageBody;


    public ChatImageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    /**
     * 创建图片消息布局
     */
    @Override
    protected void createView() {
        inflater.inflate(
                message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_picture : R.layout.ease_row_sent_picture
                , this);
    }

    @Override
    protected void findViews() {
        // Does not call the parent's findViews, so the file name, size and state views stay null
        // and must not be used by this row.
        percentageText = (TextView) findViewById(R.id.percentage);
        imageView = (ImageView) findViewById(R.id.image);
    }

    /** 绑定数据进行显示 */
    @Override
    protected void bindContent() {
        this.imageBody = (EMImageMessageBody) message.getBody();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // While the thumbnail is pending or downloading, the receive callback is attached and
            // the method returns with the progress views still visible; on completion the adapter
            // refresh binds this row again.
            if (imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                    imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                bindReceiveCallback();
                return;
            }
            progressBar.setVisibility(View.GONE);
            percentageText.setVisibility(View.GONE);
            String thumbnail = imageBody.thumbnailLocalPath();
            File thumbFile = new File(thumbnail);
            // A missing local thumbnail falls back to a path that ImageUtils derives from the full
            // image's local URL.
            if (!thumbFile.exists()) {
                thumbnail = ImageUtils.getThumbnailUrl(imageBody.getLocalUrl());
            }
            loadImage(thumbnail, imageView);
            return;
        }
        loadImage(imageBody.getLocalUrl(), imageView);
        setupSendStatus();
    }

    @Override
    protected void refreshAdapter() {
        super.refreshAdapter();
    }

    @Override
    protected void onBubbleClick() {
        Intent intent = new Intent(context, EaseShowBigImageActivity.class);
        File file = new File(imageBody.getLocalUrl());
        // If the full image is on disk, its file URI is enough; otherwise the secret, the remote
        // URL and the local path are passed so the viewer can load the image itself.
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            intent.putExtra("uri", uri);
        } else {
            intent.putExtra("secret", imageBody.getSecret());
            intent.putExtra("remotepath", imageBody.getRemoteUrl());
            intent.putExtra("localUrl", imageBody.getLocalUrl());
        }
        // Same read receipt as the file row, but any exception is caught and printed.
        if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()) {
            if (message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        context.startActivity(intent);
    }

    private void loadImage(String url, ImageView iv) {
        // Glide shows the empty-photo placeholder until the path loads.
        Glide.with(context).load(url).placeholder(R.drawable.empty_photo).into(iv);
    }

}
