/*
 * Builds a grid of the saved chart pages: it lists the Chart_*.html files in the app's data
 * folder, wraps each one as an unmarked Chart, and hands that list to WebViewAdapter for the
 * chartGrid view.
 */
package com.renmevan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.renmevan.adapter.WebViewAdapter;
import com.renmevan.vo.Chart;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Grid of the saved chart files, the Chart_*.html files that ImageChartConverter writes.
 */
public class ChartDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_display);
        ArrayList<Chart> charts = new ArrayList<>();
        // The same relative path that ImageChartConverter writes to.
        File[] files = new File("data/data/com.renmevan").listFiles(
                (FileFilter) new WildcardFileFilter("Chart_*.html"));
        // listFiles returns null when the folder is missing or can't be read, which leaves the
        // grid empty.
        if (files != null) {
            for (File file : files)
                charts.add(new Chart(file.getPath(), false));
        }
        GridView gridView = (GridView) findViewById(R.id.chartGrid);
        gridView.setAdapter(new WebViewAdapter(this, charts));
    }
}
