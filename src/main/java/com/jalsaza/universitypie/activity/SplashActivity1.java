/*
 * Splash screen that counts down with a skip label and then opens MainActivity, fetching an
 * optional promotional image part-way through. setupSplash sets the count to 4 and posts the first
 * message 300. Each delivery reaches onMessage, which lowers the count, reschedules itself, and at
 * 0 calls goToMain. The tick that reaches 3 also calls loadSplashAd. If that request succeeds, the
 * image fades in and tapping it opens MainActivity with redirect extras. Tapping the skip text
 * cancels the pending ticks and leaves at once.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseActivity2;
import com.jalsaza.universitypie.model.interfaceModel.SplashInfos;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.utils.ScaleTypeImageViewTarget;

public class SplashActivity1 extends BaseActivity2 implements View.OnClickListener {

    ImageView bgImage;

    private TextView skipText;

    /**
     * Seconds left on the skip label, counted down from 4 by each message 300.
     */
    private int countdown;

    private BaseActivity2.BaseActivity2Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this is not the root of its task, it finishes immediately without a layout, so the
        // splash does not run over a task that already exists.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_splash1);
            initViews();
        }
    }

    public void initViews() {
        bgImage = (ImageView) findViewById(R.id.ivBg);
        skipText = (TextView) findViewById(R.id.tvBreak);
        channelIcon = (ImageView) findViewById(R.id.iv_umeng_channel);

        skipText.setOnClickListener(this);

        handler = new BaseActivity2.BaseActivity2Handler(this);
        AppUtils.syncInBackground();
        setupSplash();
    }

    @Override
    protected void onMessage(Message msg) {
        // Trace: 4 is shown at start, and 1.5 s later the count is 3 and the image is requested.
        // Ticks every 1 s then give 2, 1 and 0, so MainActivity opens about 4.5 s after start.
        countdown--;
        if (countdown == 3) {
            handler.sendEmptyMessageDelayed(300, 1000);
            skipText.setText(countdown + "  " + "跳过");
            loadSplashAd();
        } else if (countdown == 0) {
            goToMain();
        } else {
            skipText.setText(countdown + "  " + "跳过");
            if (countdown < 1) {
                skipText.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(300, 300);
            } else {
                handler.sendEmptyMessageDelayed(300, 1000);
            }
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // A click on the background view opens BrowserActivity with the URL stored in its tag. Any
        // other click, in practice the skip text, goes straight to MainActivity.
        if (v.getId() == R.id.ivBg) {
            startActivity(new Intent(this, BrowserActivity.class).putExtra("BROWSER_URL_INFO",
                    (String) v.getTag(R.id.tag_first)).putExtra("isPush", true));
            finish();
        } else {
            // Pending ticks must be removed, or the countdown would later reach 0 and start
            // MainActivity a second time.
            handler.removeMessages(300);
            goToMain();
        }
    }

    private ImageView channelIcon;

    // Message 300 drives the skip countdown, one tick per delivery
    private void setupSplash() {
        countdown = 4;
        int resId = CommonUtils.getChannelIconRes();
        // Only a positive resource id is shown; otherwise the channel icon keeps the visibility it
        // has in the layout.
        if (resId > 0) {
            channelIcon.setVisibility(View.VISIBLE);
            channelIcon.setImageResource(resId);
        }
        skipText.setText(countdown + "  " + "跳过");
        handler.sendEmptyMessageDelayed(300, 1500);
    }

    private void loadSplashAd() {
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(800);
        RequestManager.getInstance().post(UrlConstants.appStartPath, null
                , new ResponseCallback<SplashInfos>() {
            @Override
            public void onSuccess(final SplashInfos data) {
                // The image is shown only for a non-null reply whose state is not "0" and which
                // carries res.
                if (data != null && !"0".equals(data.state) && data.res != null) {
                    bgImage.setVisibility(View.VISIBLE);
                    // Loading through the application instance means Glide ties the request to the
                    // app's lifecycle, not to this activity's.
                    Glide.with(GKApplication.getInstance())
                            .load(data.res.img).asBitmap()
                            .dontAnimate().centerCrop().into(
                            new ScaleTypeImageViewTarget(bgImage) {
                                // Empty bodies replace the target's start and failure handling, so
                                // nothing is drawn into bgImage before a bitmap arrives or after a
                                // failure.
                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                }

                                // The 800 ms fade-in starts only once a bitmap has arrived here
                                // and super.setResource(resource) has run.
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                    bgImage.startAnimation(animation);
                                }
                            });
                    // Tapping the image forwards the reply's redirect_type and redirect_val to
                    // MainActivity and closes the splash.
                    bgImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(
                                    new Intent(SplashActivity1.this, MainActivity.class)
                                            .putExtra("redirect_type",data.res.redirect_type)
                                            .putExtra("redirect_val",data.res.redirect_val)
                            );
                            finish();
                        }
                    });
                }
            }

            // Errors are ignored; the countdown still reaches 0 and opens MainActivity.
            @Override
            public void onError(VolleyError error) {
            }
        }).setTag(this);
    }



}
