/*
 * Draws a round center image, two 120-degree arcs around it, and up to six filled tag bubbles
 * placed at fixed angles around the center. Callers supply tags, the image and a vertical offset
 * dy through setters, and each setter triggers a redraw. onDraw recomputes all sizes from the view
 * width on every pass: the tag radius is width/10 and the arc radius is width/4 - 20, so a value
 * given to setTagSize is overwritten before it is used. computePosition places each tag by scaling
 * the center coordinates by the cosine and sine of its angle.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewCommunityCircle extends View {

    private List<String> tags;

    private int tagSize = 0;

    private Bitmap centerImage;
    /**
     * Vertical shift in pixels applied to everything drawn, including the tags, the image and the
     * arcs.
     */
    private int dy = 0;

    private Context context;
    private int radius;

    public ViewCommunityCircle(Context context) {
        super(context);
        init(context);
    }

    public ViewCommunityCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewCommunityCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Angles in degrees, one per tag index. Tags beyond the sixth are not
        // drawn in onDraw.
        angles.add(185);
        angles.add(355);
        angles.add(225);
        angles.add(315);
        angles.add(145);
        angles.add(35);
    }

    /**
     * Field initializers run right after super() and before the rest of each constructor body, so
     * this list already exists when init adds to it.
     */
    private List<Integer> angles = new ArrayList<Integer>();

    private int getDefaultTagSize() {
        // For example, a width of 1000 gives a tag radius of 100.
        return (int) (getWidth() / 10F);
    }

    public void setTagData(List<String> tagData) {
        this.tags = tagData;
        invalidate();
    }

    public void setTagSize(int size) {
        this.tagSize = size;
        invalidate();
    }

    public void setDy(int dy) {
        this.dy = dy;
        invalidate();
    }

    public void setImageData(Bitmap imageData) {
        centerImage = BitmapUtils.cropToSquare(imageData);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This overwrites whatever setTagSize stored.
        tagSize = getDefaultTagSize();
        radius = getXuanDefaultRadius();
        int width = getWidth();
        int height = getHeight();
        Point ball = new Point();
        ball.x = width / 2;
        ball.y = height / 2 + dy;
        if (tags != null) {
            // The count is capped by the six angles, so extra tags are ignored and fewer tags fill
            // only the first angles.
            for (int i = 0; i < Math.min(tags.size(), angles.size()); i++) {
                // 绘制每个Tag的位置
                Point position = computePosition(ball, angles.get(i), i);
                drawTag(canvas, position, tags.get(i));
            }
        }


        // 绘制中心图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The default header icon is decoded once and kept in centerImage, so later draws reuse
        // it.
        if(centerImage==null){
            centerImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.topic_default_header_icon, options);
        }
        // A new scaled and rounded bitmap is allocated on every draw.
        Bitmap roundedImage = toRoundedBitmap(centerImage, centerImage.getWidth());
        canvas.drawBitmap(roundedImage, (width - roundedImage.getWidth()) / 2, (height - roundedImage.getHeight()) / 2 + dy, null);


        Paint paint = new Paint();
        paint.setColor(Color.rgb(0xbb, 0xe0, 0xe6));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setAntiAlias(true);


        // Example with width 1000 and height 800: radius 230 gives left 270, top 170, right 730
        // and bottom 630, and the oval is then shifted down by dy.
        int left = (width - radius*2) / 2;//左边距
        int top = (height - radius*2) / 2;//上边距
        int right = left + radius*2;//右边距
        int bottom = top + radius*2;//下边距
        RectF oval = new RectF(left, top + dy, right, bottom + dy);

        // Canvas angles run clockwise from three o'clock, so -60 to 60 is the right arc and 120 to
        // 240 the left one, leaving gaps at top and bottom.
        canvas.drawArc(oval, -60f, 120f, false, paint);
        canvas.drawArc(oval, 120f, 120f, false, paint);
        super.onDraw(canvas);
    }

    private int getXuanDefaultRadius() {
        return (getWidth() / 4) - 20;
    }

    public Bitmap toRoundedBitmap(Bitmap bitmap, int cornerDips) {
        Bitmap roundedBitmap = null;
        Bitmap scaledBitmap = scaleToFit(bitmap);
        if (scaledBitmap != null) {
            // A corner radius equal to the longer side exceeds half of either side, so the corners
            // round off completely, which gives a circle for a square bitmap.
            int height = Math.max(scaledBitmap.getHeight(), scaledBitmap.getWidth());
            int cornerRadius = height;
            roundedBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            // SRC_IN keeps the bitmap's pixels only where the rounded shape was painted, clipping
            // the image to that shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(scaledBitmap, null, rect, paint);
        }
        return roundedBitmap;
    }

    private Bitmap scaleToFit(Bitmap bitmap) {
        // 目标边长
        int rectSize = getWidth() / 5 - 20;
        rectSize = rectSize * 2;
        // 图片较短边的长度
        float bitmapSize = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
        // Scales so the shorter side matches the target; a 720x480 bitmap with target 360 gets a
        // ratio of 0.75 and becomes 540x360. A target of zero or less falls back to a ratio of 1.
        float scaleSize = rectSize / bitmapSize;
        if (scaleSize <= 0) {
            scaleSize = 1;
        }
        return scaleBitmap(bitmap, scaleSize);
    }

    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * 绘制Tag
     *
     * @param canvas
     * @param position
     * @param tag
     */
    public void drawTag(Canvas canvas, Point position, String tag) {

        Paint cirlePaint = new Paint();
        cirlePaint.setColor(Color.rgb(0x44,0x9f,0xcc));
        canvas.drawOval(new RectF(position.x - tagSize, position.y - tagSize, position.x + tagSize, position.y + tagSize), cirlePaint);

        Paint paint = new Paint();
        int color = Color.rgb(0xff, 0xff, 0xff);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The text size is 28/132 of the bubble diameter using integer math: a radius of 100 gives
        // 200*28/132 = 42.
        paint.setTextSize(tagSize*2*28/132);

        Rect rect = new Rect();
        paint.getTextBounds(tag, 0, tag.length(), rect);
        int tagWidth = rect.width();
        int tagHeight = rect.height();

        int left = position.x - tagWidth / 2;
        int top = position.y;
        // The text is centered horizontally on the position, and its baseline sits half the text
        // height below the center so the glyphs straddle it; STROKE style draws outlined letters.
        canvas.drawText(tag, left, top + tagHeight / 2, paint);
    }

    /**
     * A mutable pair of pixel coordinates, used instead of android.graphics.Point.
     */
    class Point {
        public int x;
        public int y;
    }

    /**
     * 计算位置
     *
     * @param ball
     * @param degrees
     * @param index
     * @return
     */
    private Point computePosition(Point ball, int degrees, int index) {

        Point position = new Point();

        // The center coordinates minus tagSize serve as the two radii, so dy also widens the
        // vertical reach. Example with width 1000, height 800, dy 0, tagSize 100 and angle 355: xt
        // = (int)(400*0.996) = 398 and yt = (int)(300*-0.087) = -26, giving the position (898,
        // 374).
        int xt = (int) ((ball.x - tagSize) * cosDegrees(degrees));
        int yt = (int) ((ball.y - tagSize) * sinDegrees(degrees));

        position.x = xt + ball.x;
        position.y = yt + ball.y;
        System.out.println("x:y" + "=" + position.x + " ： " + position.y);

        return position;
    }

    /**
     * 角度计算
     *
     * @param degrees
     * @return
     */
    private double sinDegrees(int degrees) {
        // Multiples of 180 return an exact 0, avoiding the tiny nonzero result Math.sin gives for
        // multiples of pi.
        return degrees % 180 == 0 ? 0 : Math.sin(Math.toRadians(degrees));

    }

    /**
     * 角度计算
     *
     * @param degrees
     * @return
     */
    private double cosDegrees(int degrees) {
        // Angles of 90 plus a multiple of 180 return an exact 0 for the same reason, since
        // Math.cos of pi/2 is not exactly zero.
        return (degrees - 90) % 180 == 0 ? 0 : Math.cos(Math.toRadians(degrees));
    }

}
