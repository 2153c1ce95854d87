/*
 * Edits a chart stored as a local HTML file inside a JavaScript-enabled WebView. The "filename"
 * extra is a file URL, and its text after the first seven characters is used as the file path; if
 * the extra is missing or the file does not exist, the screen goes to MainActivity and finishes.
 * Toolbar buttons call functions defined in the page's script. Saving injects script that reads
 * the page markup and passes it to WebAppInterface.setHtml through the "HTMLOUT" bridge, which
 * rewrites the file. Palette picks arrive in setValues and are stored as chosenColor, which page
 * script can read through showToast on the "android" bridge.
 */
package com.renmevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.renmevan.adapter.DataTransferInterface;
import com.renmevan.adapter.PaletteAdapter;
import com.renmevan.helper.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ChartMakerActivity extends AppCompatActivity implements DataTransferInterface {
    private WebView webView;
    /**
     * The chart's file URL, used both as the key for DBUtil palette colors and, minus its first
     * seven characters, as the HTML file path.
     */
    private String url;
    private GridView mDrawerList;
    private List<String> paletteColors;
    /**
     * Color as "#rrggbb" set by setValues; it stays null until a palette color is picked.
     */
    private String chosenColor;
    private ImageView palette, deleteColumn, addColumn, deleteRow, addRow, rotateLeft, rotateRight, revert, update;
    private DrawerLayout mDrawerLayout;
    private PaletteAdapter mAdapter;
    private LinearLayout customColorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_maker);
        webView = (WebView) findViewById(R.id.webView);
        mDrawerList = (GridView) findViewById(R.id.navList);

        WebAppInterface webAppInterface = new WebAppInterface();
        // The same bridge object is exposed to page script under both names, so either name
        // reaches showToast and setHtml.
        webView.addJavascriptInterface(webAppInterface, "android");
        webView.addJavascriptInterface(webAppInterface, "HTMLOUT");

        palette = (ImageView) findViewById(R.id.palette_img);
        deleteColumn = (ImageView) findViewById(R.id.delete_column);
        addColumn = (ImageView) findViewById(R.id.add_column);
        deleteRow = (ImageView) findViewById(R.id.delete_row);
        addRow = (ImageView) findViewById(R.id.add_row);
        revert = (ImageView) findViewById(R.id.undo);
        update = (ImageView) findViewById(R.id.update_changes);
        palette.setImageResource(R.drawable.ic_palette_black_24dp);

        rotateLeft = (ImageView) findViewById(R.id.rotate_left);
        rotateRight = (ImageView) findViewById(R.id.rotate_right);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        customColorLayout = (LinearLayout) mDrawerLayout.findViewById(R.id.custom_color_layout);

        final Intent listPageIntent = getIntent();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done(view);
            }
        });

        // Settings are applied before loadUrl so JavaScript is already enabled when the chart page
        // first loads.
        resetWebView();
        String filename = listPageIntent.getStringExtra("filename");

        if(filename != null && filename.length() > 0){
            File file = new File(filename.substring(7));
            if(file.exists()){
                webView.loadUrl(filename);
                url = filename;
                initializePage();
            }else{
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }else{
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        setTitle("");

    }

    /**
     * Reset the web view
     */
    private void resetWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
    }

    @Override
    public void onBackPressed(){
        // Asks whether to keep the chart before leaving. "Yes" runs the same save script as done
        // and then goes to MainActivity. "No" deletes this chart's palette colors and its HTML
        // file before going to MainActivity.
        new AlertDialog.Builder(ChartMakerActivity.this)
                .setTitle("Save!!")
                .setMessage("Do you want to save the Chart?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webView.loadUrl("javascript:(function() { window.HTMLOUT.setHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');})();");
                        Intent intent = new Intent(ChartMakerActivity.this, MainActivity.class);
                        startActivity(intent);
                        ChartMakerActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DBUtil.deleteColors(getBaseContext(), url);
                        System.out.println("ChartMakerActivity  " + url.substring(7));
                        File file = new File(url.substring(7));
                        if(file.exists() && file.delete()){
                            Log.v("ChartMakerActivity :", "Chart:" + url + " has been deleted.");
                        }
                        Intent intent = new Intent(ChartMakerActivity.this, MainActivity.class);
                        startActivity(intent);
                        ChartMakerActivity.super.onBackPressed();
                    }
                })
                .show();
    }

    /**
     * This class provides methods which can be called by the javascript in the html file
     */
    private class WebAppInterface {
        /**
         * Last markup received from the page; it is only stored here and read nowhere else in this
         * class.
         */
        private String html;

        /**
         * Calls java method from js
         * @return The selected color
         */
        @JavascriptInterface
        public String showToast() {
            // Exposed to page script as showToast despite the name; it returns the current
            // chosenColor, which is null before any palette pick.
            return chosenColor;
        }

        /**
         * Takes the new html file and saves it in the respective html file
         * @param html The new html which would replace the previous html contents
         */
        @JavascriptInterface
        public void setHtml(String html){
            // Replaces the file by deleting it, recreating it and writing the markup as UTF-8.
            // This only happens if the file already exists, and a failed delete or create leaves
            // nothing written. Exceptions are printed, not rethrown. Android runs
            // JavascriptInterface methods on a WebView background thread, not the UI thread.
            this.html = html;
            try{
                String filename = url.substring(7);
                File newHtmlFile = new File(filename);
                if(newHtmlFile.exists()){
                    if(newHtmlFile.delete()){
                        if(newHtmlFile.createNewFile()){
                            FileUtils.writeStringToFile(newHtmlFile, html, "UTF-8");
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initializePage(){

        // After each page load finishes, the page's cellSelect function is called twice, once
        // without and once with a trailing semicolon.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.loadUrl("javascript:cellSelect()");
                webView.loadUrl("javascript:cellSelect();");
            }
        });

        // Colors are stored per chart URL as one comma-separated string of decimal ARGB integers,
        // for example "-16777216,-1" becomes ["-16777216", "-1"]. With null, no adapter is set
        // until the first custom color is added.
        String temp = DBUtil.selectColors(getBaseContext(), url);

        if(temp != null){
            String[] paletteArr = temp.split(",");
            paletteColors = new ArrayList<String>(Arrays.asList(paletteArr));
            mAdapter = new PaletteAdapter(getBaseContext(), paletteColors, ChartMakerActivity.this);
            mDrawerList.setAdapter(mAdapter);
        }

        palette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the palette drawer; on opening, the custom-color row is brought to the
                // front and the layout is refreshed so that row is drawn above its siblings.
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                    customColorLayout.bringToFront();
                    mDrawerLayout.requestLayout();
                }
            }
        });

        addColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback means any value the page function returns is ignored.
                webView.evaluateJavascript("addColumn();", null);
            }
        });

        deleteColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript("deleteColumn();", null);
            }
        });

        deleteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript("deleteRow();", null);
            }
        });
        addRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript("addRow();", null);
            }
        });
        revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript("revert();", null);
                Toast.makeText(getBaseContext(), "Changes Reverted.", Toast.LENGTH_SHORT).show();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same save injection as done and the back dialog, but it stays on this screen.
                webView.loadUrl("javascript:(function() { window.HTMLOUT.setHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');})();");
                Toast.makeText(getBaseContext(), "Changes Saved.", Toast.LENGTH_SHORT).show();
            }
        });

        rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean passed to rotateChart is true for the right button and false for the
                // left one.
                webView.evaluateJavascript("rotateChart(true);", null);
            }
        });

        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript("rotateChart(false);", null);
            }
        });

        final ImageButton customColorButton = (ImageButton) mDrawerLayout.findViewById(R.id.custom_color_add);
        customColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker layout is made visible while the dialog is open and hidden again on
                // "ok" or "cancel".
                final LinearLayout colorPickerLayout = (LinearLayout) findViewById(R.id.colorPickerLayout);
                colorPickerLayout.setVisibility(View.VISIBLE);
                ColorPickerDialogBuilder
                        .with(ChartMakerActivity.this)
                        .setTitle("Choose color")
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                // Masking drops the alpha byte and %06x zero-pads, for example
                                // -65536 (0xFFFF0000) gives "#ff0000" and 0xFF0000FF gives
                                // "#0000ff".
                                String hexColor = String.format("#%06x", 0xFFFFFF & selectedColor);
                                Toast.makeText(getBaseContext(), "ColorSelected:"+hexColor, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                if(paletteColors == null) {
                                    paletteColors = new ArrayList<String>();
                                }
                                // Stored as a decimal ARGB string, the same form the database list
                                // uses and setValues parses back.
                                paletteColors.add(Integer.toString(selectedColor));
                                // The adapter is created here only when no saved palette existed;
                                // otherwise it already holds this same list, and updatePalette is
                                // called to reflect the added color.
                                if(mAdapter == null){
                                    mAdapter = new PaletteAdapter(ChartMakerActivity.this, paletteColors, ChartMakerActivity.this);
                                    mDrawerList.setAdapter(mAdapter);
                                }else{
                                    mAdapter.updatePalette();
                                }
                                colorPickerLayout.setVisibility(View.INVISIBLE);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                colorPickerLayout.setVisibility(View.INVISIBLE);
                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    /**
     * Set the chosen color values
     * @param chosenColor the chosen color on the palette
     */
    @Override
    public void setValues(String chosenColor) {
        // Receives the picked color as a decimal ARGB string, for example "-16777216" gives
        // chosenColor "#000000" and a black palette icon background. A non-numeric value throws
        // NumberFormatException.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        Integer colorInteger = Integer.parseInt(chosenColor);
        this.chosenColor = String.format("#%06x", 0xFFFFFF & colorInteger);
        palette.setBackgroundColor(colorInteger);
    }

    /**
     * Saves the chart and opens the chart complete screen
     * @param view The clicked view
     */
    public void done(View view) {
        // Starts the save script and then opens ChartCompleteActivity, passing the chart URL as
        // its "filePath" extra.
        webView.loadUrl("javascript:(function() { window.HTMLOUT.setHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');})();");
        Intent i = new Intent(getBaseContext(), ChartCompleteActivity.class);
        i.putExtra("filePath", url);
        startActivity(i);
    }
}
