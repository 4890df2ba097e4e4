/*
 * Full-screen picker without a header that opens the text post, photo post or vote screen and then
 * closes itself.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;

/**
 * 选择发帖类型：文字帖、晒照、投票
 */
public class ChooseSendActivity extends BaseLoadActivity implements View.OnClickListener {

    @Override
    protected void initData() {
        setShowHeadView(false);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_choose_send;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // All four views share this one listener; onClick tells them apart by id.
        findViewById(R.id.tvSendText).setOnClickListener(this);
        findViewById(R.id.tvSendPhoto).setOnClickListener(this);
        findViewById(R.id.tvSendVote).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSendText:
                startActivity(new Intent(this, CommunitySendPostActivity2.class));
                break;
            case R.id.tvSendPhoto:
                startActivity(new Intent(this, CommunityBaoZhaoActivity.class).putExtra("maxNums", 9).putExtra("from", 1));
                break;
            case R.id.tvSendVote:
                startActivity(new Intent(this, BuildVoteActivity.class));
                break;
        }
        // Runs for every click, including the close icon, so the picker never stays behind the
        // screen it opened and closing simply dismisses it.
        finish();
    }
}
