package com.renmevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher screen: take a photo, choose a picture from the gallery, or open the saved charts.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void takePhoto(View view) {
        openSettings(1);
    }

    public void choosePicture(View view) {
        openSettings(0);
    }

    public void showCharts(View view) {
        startActivity(new Intent(this, ChartDisplayActivity.class));
    }

    /**
     * ChartSettingsActivity reads "camera": 1 takes a photo, 0 opens the gallery picker.
     */
    private void openSettings(int camera) {
        Intent intent = new Intent(this, ChartSettingsActivity.class);
        intent.putExtra("camera", camera);
        startActivity(intent);
    }
}
