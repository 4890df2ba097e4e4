/*
 * Overlays floating heart animations on a FrameLayout. addHeart turns a point given in window
 * coordinates into the layout's own coordinates, centres a new heart-shaped ImageView on it, and
 * runs two animations in sequence: a short scale-and-fade entrance, then a 2.5-second drift upward
 * along a randomised cubic Bézier curve while the heart fades out. The heart view is removed when
 * the whole sequence ends, so hearts do not pile up as children. Each heart's colour and path come
 * from one shared Random.
 */
package com.jalsaza.universitypie.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalsaza.universitypie.utils.BezierEvaluator;

import java.util.Random;

/**
 * 点赞动画层：在给定位置冒出一颗彩色的心，沿随机的贝塞尔曲线向上飘并渐渐消失。
 * 盖在页面上方，不接收点击。
 */
public class PeriscopeLayout extends FrameLayout {

    /**
     * One of these colours is picked at random for each heart.
     */
    private static final int[] HEART_COLORS = {
            Color.rgb(0xff, 0x4d, 0x6a), Color.rgb(0xff, 0x8a, 0xa8), Color.rgb(0xff, 0xa9, 0x3d),
            Color.rgb(0xb0, 0x7c, 0xf5), Color.rgb(0x44, 0xd3, 0xc5), Color.rgb(0x5a, 0xb4, 0xf5)};

    private Random random = new Random();
    private int heartSize;
    /**
     * This buffer is reused on every call, so addHeart creates no array each time. Because of that
     * it is not safe to call from more than one thread.
     */
    private int[] ownLocation = new int[2];

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hearts are 30 dp square, for example 90 px at density 3.
        heartSize = (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 在窗口坐标 (x, y) 处（如 View.getLocationInWindow 所得）放出一颗心
     */
    public void addHeart(int x, int y) {
        getLocationInWindow(ownLocation);
        // The layout's own window offset is subtracted, and then half the heart size. With the
        // layout at window y = 200, a tap at y = 800 and 90 px hearts, the heart's top is at 800 −
        // 200 − 45 = 555.
        float startX = x - ownLocation[0] - heartSize / 2f;
        float startY = y - ownLocation[1] - heartSize / 2f;

        final ImageView heart = new ImageView(getContext());
        heart.setImageDrawable(createHeart(HEART_COLORS[random.nextInt(HEART_COLORS.length)]));
        heart.setX(startX);
        heart.setY(startY);
        // The heart is sized by its layout params but placed by setX and setY, so every heart
        // starts at the layout's origin and is then translated to the start point.
        addView(heart, new LayoutParams(heartSize, heartSize));

        AnimatorSet enter = new AnimatorSet();
        enter.playTogether(ObjectAnimator.ofFloat(heart, View.ALPHA, 0.2f, 1f),
                ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.2f, 1f));
        enter.setDuration(200);
        // The overshoot makes the heart grow slightly past full size before settling, over 200 ms.
        enter.setInterpolator(new OvershootInterpolator());

        ValueAnimator floatUp = createFloatAnimator(heart, new PointF(startX, startY));

        AnimatorSet all = new AnimatorSet();
        // The drift starts only after the entrance ends, and the end listener fires only once both
        // have run.
        all.playSequentially(enter, floatUp);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this removal, every heart would stay as an invisible child after its
                // fade.
                removeView(heart);
            }
        });
        all.start();
    }

    private ValueAnimator createFloatAnimator(final View heart, PointF start) {
        // The heart rises at least four heart-heights. From y = 555 it rises 555 px and ends at
        // the top edge. From y = 100 with 90 px hearts, it rises 360 and ends at −260, outside the
        // view.
        float rise = Math.max(start.y, heartSize * 4f);
        float swing = heartSize * 2f;
        // The end point and both control points drift sideways at random, by up to ±2 heart widths
        // each, which gives each heart its own wavy path.
        PointF end = new PointF(start.x + (random.nextFloat() * 2 - 1) * swing, start.y - rise);
        PointF control1 = new PointF(start.x + (random.nextFloat() * 2 - 1) * swing, start.y - rise / 3);
        PointF control2 = new PointF(start.x + (random.nextFloat() * 2 - 1) * swing, start.y - rise * 2 / 3);

        // The two control points sit at one third and two thirds of the rise, and BezierEvaluator
        // is given them to interpolate between start and end.
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.setDuration(2500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                heart.setX(point.x);
                heart.setY(point.y);
                // The opacity falls linearly with the animated fraction, from fully visible at the
                // start of the drift to transparent at its end.
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        return animator;
    }

    /**
     * The outline is drawn in a 100 × 100 box, and PathShape scales that box to the drawable's
     * bounds, so the shape fills whatever size the ImageView gives it.
     */
    private ShapeDrawable createHeart(int color) {
        Path path = new Path();
        path.moveTo(50, 92);
        path.cubicTo(20, 70, 0, 50, 5, 30);
        path.cubicTo(10, 10, 40, 5, 50, 25);
        path.cubicTo(60, 5, 90, 10, 95, 30);
        path.cubicTo(100, 50, 80, 70, 50, 92);
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 100, 100));
        drawable.getPaint().setColor(color);
        drawable.getPaint().setAntiAlias(true);
        // The intrinsic size is set so the ImageView measures the drawable at heartSize, not at
        // the 100 × 100 path box.
        drawable.setIntrinsicWidth(heartSize);
        drawable.setIntrinsicHeight(heartSize);
        return drawable;
    }
}
