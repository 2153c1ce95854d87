/*
 * Lets the user pick a picture from the camera or from storage, tune contrast, brightness, grid
 * size and colour count, and turn it into an HTML chart shown in a WebView. onCreate starts either
 * the camera or a content picker, depending on the "camera" extra, and onActivityResult decodes
 * the returned URI into bitmap. convertImage runs ImageProcessor in the background. It calls
 * evaluateScale to re-decode and resize the source and set the tile scale, then builds an
 * ImageChartConverter whose output path goes into filename and is shown on the flipper's next
 * page. rework reuses that converter and tile scale to redo the chart with a colour limit, so it
 * needs a finished conversion first. Pressing back deletes the generated chart file and returns to
 * the settings page.
 */
package com.renmevan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renmevan.converter.ImageChartConverter;
import com.renmevan.helper.FileAndImageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ChartSettingsActivity extends AppCompatActivity {
    /**
     * The camera code is also the value of the "camera" intent extra that picks the camera path in
     * onCreate. These two codes are the only ones onActivityResult treats as a returned picture.
     */
    private static final int REQUEST_CODE_ACTION_ADD_FROM_STORAGE = 0;
    private static final int REQUEST_CODE_ACTION_ADD_FROM_CAMERA = 1;
    private LinearLayout customGridSizeLayout;
    /**
     * Spinner position plus one, so 1 to 4 once the spinner reports a selection. It is 0 before
     * that, which sends evaluateScale to its default branch.
     */
    private int sizeChosen;
    private ImageView chosenPicture;
    /**
     * The decoded picture. The contrast and brightness previews only change what the ImageView
     * shows. evaluateScale replaces this field with the resized, adjusted copy that the converter
     * then reads.
     */
    private Bitmap bitmap;
    private ViewFlipper viewFlipper;
    private WebView webView;
    private ImageChartConverter imgConverter;
    private LinearLayout colorLimitLayout;
    /**
     * Both values are set by the seek bars and read both by the live preview and by evaluateScale,
     * so the chart uses whatever the bars last reported.
     */
    private float brightnessValue;
    private float contrastValue;
    /**
     * Pixels per chart cell in each direction, set by evaluateScale and later reused by
     * ColorManipulationTask to size the reworked output.
     */
    private int tileScaleW;
    private int tileScaleH;
    /**
     * Default colour limit. It is used by rework even if the palette picker was never opened.
     */
    private Integer color_limit_chosen = 10;
    /**
     * Set before the camera starts or taken from the picker result. Kept across activity
     * recreation through the saved instance state so the camera result can still be found.
     */
    private Uri chosenImageUri;
    /**
     * Filled only by setCustomGridSize and used as the target height and width in the custom size
     * mode. They are 0 until the user confirms the custom panel.
     */
    int rows,columns;
    TextView color_text;
    /**
     * The label's original text, captured once so each picker change appends a single number
     * instead of piling numbers onto the previous text.
     */
    String colorLimitText ;
    private String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_settings);
        viewFlipper = (ViewFlipper) findViewById(R.id.settings_flipper);
        chosenPicture = (ImageView) findViewById(R.id.choosenImage);

        SeekBar contrast = (SeekBar) findViewById(R.id.contrast_seekbar);
        SeekBar brightness = (SeekBar) findViewById(R.id.brightness_seekbar);
        customGridSizeLayout = (LinearLayout) findViewById(R.id.custom_grid_size_layout);

        brightnessValue = 0.0f;
        contrastValue = 1.0f;
        webView = (WebView) findViewById(R.id.webView);
        // Entry positions map to evaluateScale modes 1 to 4. The listed grid is the resize target
        // divided by the tile scale, for example 240 x 320 / 5 = 48 x 64 for small.
        List<String> size = new ArrayList<>();
        size.add("small: 48 x 64 ");
        size.add("big:96  x 120 ");
        size.add("XL:120 x 160 ");
        size.add("Custom Size");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, size);
        Integer[] colorLimitInt = new Integer[24];
        for(int i=0;i<colorLimitInt.length;i++)
            colorLimitInt[i]=i+1;
        Spinner spinner = (Spinner) findViewById(R.id.spinnerScale);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 3, "Custom Size", becomes mode 4. Picking any other entry does not hide
                // the custom panel.
                sizeChosen = i + 1;
                // The custom panel is overlaid on a dimmed, disabled settings layout until the
                // user confirms or cancels it.
                if (sizeChosen == 4) {
                    customGridSizeLayout.setVisibility(View.VISIBLE);
                    viewFlipper.animate().alpha(0.5f);
                    enableViewFlipper(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        final Intent intent = getIntent();


        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The seek bar progress is shifted so that its midpoint means no change: progress
                // 255 gives 0, progress 0 gives -255 and progress 300 gives 45.
                brightnessValue = i - 255;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The adjustment is applied to the unchanged bitmap each time, so repeated drags
                // never stack on top of each other.
                if (bitmap != null)
                    chosenPicture.setImageBitmap(FileAndImageUtil.changeBitmapContrastBrightness
                            (bitmap, contrastValue, brightnessValue));
            }
        });
        contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The raw progress becomes the contrast factor, so progress 1 matches the starting
                // value of 1.0 and 0 is allowed.
                contrastValue = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (bitmap != null)
                    chosenPicture.setImageBitmap(FileAndImageUtil.changeBitmapContrastBrightness
                            (bitmap, contrastValue, brightnessValue));
            }
        });
        colorLimitLayout = (LinearLayout) findViewById(R.id.color_limit_layout);
        color_text = (TextView)findViewById(R.id.limit_colors);
        // Read after the view lookup so that paletterAction can rebuild the label from this base
        // text.
        colorLimitText=color_text.getText().toString();
        // The default 2 matches neither request code, so an intent without the extra takes the
        // storage picker path.
        if (intent.getIntExtra("camera", 2) == REQUEST_CODE_ACTION_ADD_FROM_CAMERA) {
            // Only the write permission is checked. When it is missing, both storage permissions
            // are requested under code 221, and the camera starts from onRequestPermissionsResult
            // once they are granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 221);
            else
                cameraAction();
        } else {
            // chosenImageUri stays null on this path, so onActivityResult takes the picture URI
            // from the returned data.
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(photoPickerIntent, REQUEST_CODE_ACTION_ADD_FROM_STORAGE);

        }
    }

    private void cameraAction() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "renmevan");
        // A MediaStore entry is inserted first so the camera has a URI to write the full image to.
        // The field is set before launch so the result handler and onSaveInstanceState can see it.
        chosenImageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, chosenImageUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_ACTION_ADD_FROM_CAMERA);
    }

    public void cancelCustomGridSize(View v) {
        // sizeChosen stays 4, so a later conversion still uses the custom mode with whatever rows
        // and columns hold.
        customGridSizeLayout.setVisibility(View.INVISIBLE);
        viewFlipper.animate().alpha(1.0f);
        enableViewFlipper(true);

    }

    public void setCustomGridSize(View v) {
        EditText row = (EditText) findViewById(R.id.row);
        EditText column = (EditText) findViewById(R.id.column);
        // Either field left empty keeps the panel open and leaves rows and columns unchanged.
        if (row.getText().toString().isEmpty() || column.getText().toString().isEmpty())
            Toast.makeText(getBaseContext(), "You have to give values for the row and columns",
                    Toast.LENGTH_SHORT).show();
        else {
            customGridSizeLayout.setVisibility(View.INVISIBLE);
            viewFlipper.animate().alpha(1.0f);
            enableViewFlipper(true);
            // The panel is already hidden before parsing. Text that is not an int, such as
            // 3000000000, makes parseInt throw NumberFormatException out of this click handler.
            rows = Integer.parseInt(row.getText().toString());
            columns = Integer.parseInt(column.getText().toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 221:
                // Only the first result is inspected, which is READ_EXTERNAL_STORAGE given the
                // order of the request array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraAction();
                } else
                    Toast.makeText(getBaseContext(), "Permissions denied", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (filename != null) {
            // strip the "file://" prefix to get the local path
            File file = new File(filename.substring(7));
            if (file.exists()) {
                if(file.delete()) {
                    Log.v("ChartMakerActivity :", "Chart:"+filename+" has been deleted.");
                    // filename is not cleared, so the next back press finds no file and leaves the
                    // activity normally.
                    viewFlipper.showPrevious();
                } else
                    super.onBackPressed();
            } else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns the user to MainActivity in display mode.
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_CODE_ACTION_ADD_FROM_CAMERA == requestCode ||
                    requestCode == REQUEST_CODE_ACTION_ADD_FROM_STORAGE) {
                // The camera URI set in cameraAction takes priority, and the picker's URI is used
                // only when no camera URI exists.
                if (chosenImageUri == null && data != null)
                    chosenImageUri = data.getData();
                bitmap = FileAndImageUtil.decodeFile(chosenImageUri, getContentResolver());
                chosenPicture.setImageBitmap(bitmap);
            } else {
                // A successful result for any other request code opens the editor on the bundled
                // error page.
                Intent intent = new Intent(this, ChartMakerActivity.class);
                filename = "file:///android_asset/error.html";
                intent.putExtra("filename", filename);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("flag", "display");
            startActivity(intent);
        }
    }

    /**
     * Goes back to MainActivity in display mode so another picture can be chosen.
     */
    public void changePicture(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("flag", "display");
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URI is saved. The decoded bitmap and slider values are not written to the
        // bundle.
        if (chosenImageUri != null)
            outState.putString("cameraImageUri", chosenImageUri.toString());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri"))
            chosenImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
    }

    public void setNoOfRows(View view){

    }
    public void setNoOfColumns(View view){

    }
    public void paletterAction(View view){
        colorLimitLayout.setVisibility(View.VISIBLE);
        NumberPicker colorPickers= (NumberPicker) findViewById(R.id.number_of_colors);
        // The picker shows the limit that rework uses, the default 10 until the picker is moved.
        colorPickers.setMinValue(2);
        colorPickers.setMaxValue(24);
        colorPickers.setValue(color_limit_chosen);
        colorPickers.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                color_limit_chosen = j;
                // For example, a label reading "Colors" with 12 chosen becomes "Colors  12".
                color_text.setText(colorLimitText.concat("  "+String.valueOf(color_limit_chosen)));

            }
        });
    }

    /**
     * Redoes the chart with a colour limit in the background. It reads imgConverter and
     * tileScaleW, which exist only after ImageProcessor has run through evaluateScale.
     */
    private class ColorManipulationTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(ChartSettingsActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setTitle("Please Wait");
            dialog.setMessage("Reworking your Chart to have "+String.valueOf(color_limit_chosen)+" colors.");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Integer division rounds the width down to a whole number of tiles. For example, a
            // width of 322 with a tile of 5 gives 64 * 5 = 320.
            int outputImageWidth = bitmap.getWidth() / tileScaleW * tileScaleW;
            return imgConverter.reworkImage(getTemplate(), getBaseContext(),
                    color_limit_chosen, outputImageWidth);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            Intent intent = new Intent(ChartSettingsActivity.this, ChartMakerActivity.class);
            // Passes the filename from the last conversion, not the string returned by
            // doInBackground.
            intent.putExtra("filename", filename);
            startActivity(intent);
        }
    }

    /**
     * The task runs only after the user confirms in the warning dialog. Declining hides the colour
     * limit panel.
     */
    public void rework(View view){
        new AlertDialog.Builder(this).setTitle("Warning !!!").setMessage("Limiting the colors to a very small number reduces the clarity of the chart.Do you still want to continue?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ColorManipulationTask colorManipulationTask=new ColorManipulationTask();
                        colorManipulationTask.execute();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        colorLimitLayout.setVisibility(View.INVISIBLE);
                        dialogInterface.dismiss();
                    }
                }).show();


    }

    /**
     * Only the layout and its direct children are toggled, so views nested deeper keep their
     * enabled state.
     */
    private void enableViewFlipper(boolean enabled) {
        RelativeLayout settingsLayout = (RelativeLayout) findViewById(R.id.settings_layout);
        settingsLayout.setEnabled(enabled);
        for (int i = 0; i < settingsLayout.getChildCount(); i++) {
            View child = settingsLayout.getChildAt(i);
            child.setEnabled(enabled);
        }
    }
    public void convertImage(View view){
        ImageProcessor processorTask=new ImageProcessor();
        processorTask.execute();
    }
    /**
     * Builds the chart in the background and moves the flipper to the result page. Every failure
     * path returns the path of the error page, so onPostExecute always has something to load.
     */
    private class ImageProcessor extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(ChartSettingsActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setTitle("Please Wait");
            dialog.setMessage("This might take a few minutes......................");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s;
            try {
                // If no picture was decoded, bitmap is null and evaluateScale throws before the
                // null check below, so the catch returns the error page.
                evaluateScale(sizeChosen);
                imgConverter = new ImageChartConverter(tileScaleW,tileScaleH);
                Log.v("ChartActivitySettings","Tile Scale :"+tileScaleW+"     "+tileScaleH);
                Log.v("ChartSettingsActivity","Image scaled");
                if (bitmap == null)
                    return "android_asset/error.html";
                // The converter gets the resized, adjusted bitmap that evaluateScale just stored,
                // together with the HTML template.
                s = imgConverter.convertImage(bitmap, getTemplate(), getBaseContext());
                if(s==null)
                    s= "android_asset/error.html";


            } catch (Exception e) {
                e.printStackTrace();
                return "android_asset/error.html";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            filename = "file:///" + result;
            webView.loadUrl(filename);
            // The initial scale is given in percent, so the page starts at 4% and is then fitted
            // by the overview and wide viewport settings.
            webView.setInitialScale(4);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            viewFlipper.showNext();
        }
    }
    /**
     * filename is null if no conversion has run yet.
     */
    public  void goToEdit(View view){
        Intent intent=new Intent(this,ChartMakerActivity.class);
        intent.putExtra("filename",filename);
        startActivity(intent);
    }

    /**
     * Returns the whole template as one string, or null if the asset can't be read.
     */
    private String getTemplate() {
        String htmlTemplate = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream html = getAssets().open("template.html");
            BufferedReader in = new BufferedReader(new InputStreamReader(html, "UTF-8"));
            String str;
            // readLine drops line breaks, so the lines are joined directly. For example,
            // "<p>a</p>" and "<p>b</p>" become "<p>a</p><p>b</p>".
            while ((str = in.readLine()) != null)
                buf.append(str);
            htmlTemplate = buf.toString();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return htmlTemplate;
    }




    /**
     * Picks the tile scale for the chosen size mode and, for modes 1 to 4, re-decodes the original
     * from chosenImageUri. Each conversion therefore starts from the source picture rather than an
     * already resized copy. Contrast and brightness are applied after resizing. A failure, such as
     * a custom size without rows and columns, reaches the caller.
     */
    private void evaluateScale(int sizeMode) throws IOException {
        // h and w start as the current bitmap size. Modes 1 to 3 use them only to test
        // orientation, and the default branch uses them to pick the tile.
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Bitmap bitmap_temp;
        long s;
        int no;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(chosenImageUri);

            switch (sizeMode) {
                case 1:
                    // A square picture falls into the else branch and gets the portrait size.
                    if (h < w) {
                        h = 240;
                        w = 320;
                    } else {
                        h = 320;
                        w = 240;
                    }
                    // The resized image is adjusted for contrast and brightness and then replaces
                    // bitmap for the converter.
                    bitmap_temp = FileAndImageUtil.getResizedBitmap(BitmapFactory.decodeStream(in), h, w);
                    // A tile of 5 on 240 x 320 gives the 48 x 64 grid named in the spinner. Mode 2
                    // gives 288 / 3 = 96 by 360 / 3 = 120, and mode 3 gives 120 x 160.
                    tileScaleH = 5;
                    tileScaleW = 5;
                    bitmap=FileAndImageUtil.changeBitmapContrastBrightness(bitmap_temp,contrastValue,brightnessValue);
                    break;

                case 2:
                    if (h < w) {
                        h = 288;
                        w = 360;
                    } else {
                        h = 360;
                        w = 288;
                    }
                    bitmap_temp = FileAndImageUtil.getResizedBitmap(BitmapFactory.decodeStream(in), h, w);
                    tileScaleH = 3;
                    tileScaleW = 3;
                    bitmap=FileAndImageUtil.changeBitmapContrastBrightness(bitmap_temp,contrastValue,brightnessValue);
                    break;

                case 3:
                    if (h < w) {
                        h = 120;
                        w = 160;
                    } else {
                        h = 160;
                        w = 120;
                    }
                    bitmap_temp = FileAndImageUtil.getResizedBitmap(BitmapFactory.decodeStream(in), h, w);
                    tileScaleH = 1;
                    tileScaleW = 1;
                    bitmap=FileAndImageUtil.changeBitmapContrastBrightness(bitmap_temp,contrastValue,brightnessValue);
                    break;

                // Rows become the target height and columns the target width.
                case 4:
                    h = rows;
                    w = columns;
                    if (h > w)
                        no = h;
                    else
                        no = w;
                    // no / 100 is integer division, done before the rounding. For example, 850
                    // gives 8.
                    s = Math.round(no / 100);
                    if (s > 8) {
                        tileScaleW = 5;
                        tileScaleH = 5;
                    } else if (s > 5) {
                        tileScaleW = 4;
                        tileScaleH = 4;
                    } else if (s > 2) {
                        tileScaleW = 3;
                        tileScaleH = 3;
                    } else {
                        tileScaleW = 2;
                        tileScaleH = 2;
                    }
                    bitmap_temp = FileAndImageUtil.getResizedBitmap(BitmapFactory.decodeStream(in), h, w);
                    // The tile scale ends at 1, as in mode 3, so the resized picture is exactly
                    // rows by columns pixels.
                    tileScaleH = 1;
                    tileScaleW = 1;
                    bitmap=FileAndImageUtil.changeBitmapContrastBrightness(bitmap_temp,contrastValue,brightnessValue);
                    break;

                // Reached when sizeChosen is 0. The bitmap is neither re-decoded nor resized, and
                // the tile comes from its longest side. For example, 1200 gives 12 and a tile of
                // 5, 450 gives 4 and a tile of 3, and 199 gives 1 and a tile of 2.
                default:
                    if (h > w)
                        no = h;
                    else
                        no = w;
                    s = Math.round(no / 100);
                    if (s > 8) {
                        tileScaleW = 5;
                        tileScaleH = 5;
                    } else if (s > 5) {
                        tileScaleW = 4;
                        tileScaleH = 4;
                    } else if (s > 2) {
                        tileScaleW = 3;
                        tileScaleH = 3;
                    } else {
                        tileScaleW = 2;
                        tileScaleH = 2;
                    }
            }
        } finally {
            // closeQuietly accepts null, so this also runs when openInputStream threw before the
            // stream was assigned.
            IOUtils.closeQuietly(in);
        }
    }
}
