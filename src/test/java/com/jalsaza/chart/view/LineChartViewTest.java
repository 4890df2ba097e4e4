/*
 * Checks the yearly trend chart on the forecast screen. A knowledge-point reply lists three years
 * out of order, and ForecastAuthorityActivity puts a LineChartView into rlLineChart once that
 * reply arrives. The test redraws the chart into a bitmap canvas whose Robolectric shadow records
 * every text and path drawn. From those records it checks that the years run left to right in
 * ascending order and that a count scale label appears.
 */
package com.jalsaza.chart.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ForecastAuthorityActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The line chart, through the yearly trend of a forecast point. */
@RunWith(RobolectricTestRunner.class)
public class LineChartViewTest {

    @Test
    public void theTrendIsDrawnWithItsYearsInOrderAndAScaleInTimes() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
        // kp_trend arrives newest first (2016, 2015, 2014), so the ascending order asserted below
        // has to be produced by the app rather than copied from the reply.
        ApiStub.reply("tiku-getKpInfo", "{\"errcode\":\"0\",\"res\":{\"kp_id\":\"k1\",\"kp_name\":\"函数\",\"kp_difficulty\":\"4\","
                + "\"kp_attendance_rate\":\"92\",\"kp_familiar_type\":\"2\",\"kp_trend\":[{\"year\":\"2016\",\"count\":\"9\"},"
                + "{\"year\":\"2015\",\"count\":\"5\"},{\"year\":\"2014\",\"count\":\"7\"}]}}");
        ForecastAuthorityActivity activity = Robolectric.buildActivity(ForecastAuthorityActivity.class,
                new Intent().putExtra("kp_id", "k1")).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.rlLineChart);
        // A width above zero shows layout has run; createBitmap below needs a non-zero width and
        // height.
        ApiStub.idleUntil(() -> container.getChildCount() == 1 && container.getChildAt(0).getWidth() > 0);
        LineChartView chart = (LineChartView) container.getChildAt(0);

        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> years = new ArrayList<>();
        List<Float> xs = new ArrayList<>();
        boolean scale = false;
        // Walks every recorded text draw in order. Four-digit strings starting with 20 are taken
        // as year labels, and their x positions are kept alongside.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            String text = drawn.getDrawnTextEvent(i).text;
            if (text.matches("20\\d\\d")) {
                years.add(text);
                xs.add(drawn.getDrawnTextEvent(i).x);
            }
            // Becomes true once any drawn text ends with the (次) suffix, which marks the count
            // scale; it is never reset.
            scale |= text.endsWith("(次)");
        }
        assertEquals(java.util.Arrays.asList("2014", "2015", "2016"), years);
        // Strictly rising x values mean the years, already in order in the list, are also laid out
        // left to right.
        assertTrue(xs.get(0) < xs.get(1) && xs.get(1) < xs.get(2));
        assertTrue(scale);
        assertTrue(drawn.getPathPaintHistoryCount() >= 2);
    }
}
