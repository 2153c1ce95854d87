/*
 * Checks the chart grid with one chart made by ChartFiles: the cell shows the chart's page on
 * white, a long press marks it, and a double tap opens it in ChartMakerActivity.
 */
package com.renmevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDisplayActivityTest {
    @Rule
    public ChartFiles files = new ChartFiles();

    /**
     * Sends one touch at (10, 10) with no meta state; a gesture's down and up must share the same
     * downTime.
     */
    private static void touch(WebView cell, long downTime, long time, int action) {
        cell.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 10, 10, 0));
    }

    @Test
    public void longPressMarksChartAndDoubleTapOpensEditor() throws Exception {
        String url = ChartFiles.chart(RuntimeEnvironment.getApplication(), 3);
        ChartDisplayActivity activity = Robolectric.buildActivity(ChartDisplayActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.chartGrid);
        assertEquals(1, grid.getAdapter().getCount());
        WebView cell = (WebView) grid.getAdapter().getView(0, null, grid);
        assertEquals(url, shadowOf(cell).getLastLoadedUrl());
        assertEquals(Color.WHITE, shadowOf(cell).getBackgroundColor());

        // Holding the finger down for one second of looper time counts as a long press.
        long down = SystemClock.uptimeMillis();
        touch(cell, down, down, MotionEvent.ACTION_DOWN);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(cell, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP);
        // The mark is checked on a freshly bound view, so it must come from the adapter's data and
        // not only from the touched cell.
        WebView rebound = (WebView) grid.getAdapter().getView(0, null, grid);
        assertEquals(Color.parseColor("#ff9999"), shadowOf(rebound).getBackgroundColor());

        down = SystemClock.uptimeMillis();
        touch(cell, down, down, MotionEvent.ACTION_DOWN);
        // A 10 ms tap, a 100 ms pause and a second down make a double tap.
        touch(cell, down, down + 10, MotionEvent.ACTION_UP);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        long second = SystemClock.uptimeMillis();
        touch(cell, second, second, MotionEvent.ACTION_DOWN);
        // The editor must start on the second down, and the second up must not start it again.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartMakerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(url, editor.getStringExtra("filename"));
        touch(cell, second, second + 10, MotionEvent.ACTION_UP);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
