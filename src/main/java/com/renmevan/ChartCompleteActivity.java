/*
 * Shows a finished chart in a WebView and lets the user export, share or reopen it. The page URL
 * comes from the "filePath" extra. The menu either navigates (chart list, the editor with the same
 * URL as "filename", a plain-text share chooser) or exports the page as an image or PDF through
 * FileAndImageUtil. Each export, and each listing of saved files, first checks storage permission;
 * when it is missing, a request goes out with a code that onRequestPermissionsResult maps back to
 * the same action. After a save, fileOpenOption offers to open the new file through openFile.
 */
package com.renmevan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevan.helper.FileAndImageUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class ChartCompleteActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private ListView listView;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Backing list of arrayAdapter; fileListAction clears and refills it, and the drawer's click
     * listener reads file names from it by position.
     */
    private List<String> filesList;
    /**
     * URL of the chart page from the "filePath" extra; it is handed back to ChartMakerActivity as
     * "filename" on back and on edit.
     */
    private String filePath;
    private WebView webView;

    private ShareActionProvider mShareActionProvider;

    /**
     * Request codes tell onRequestPermissionsResult which pending action to resume once the user
     * answers the permission dialog.
     */
    private final int REQUEST_PERMISSION_PDF = 221;
    private final int REQUEST_PERMISSION_IMAGE = 222;
    private final int REQUEST_PERMISSION_LIST_PDF = 223;
    private final int REQUEST_PERMISSION_LIST_IMAGE = 224;
    /**
     * Set by getFileList to either the PDF-list or the image-list code just before requesting
     * permissions, so the result can be routed to the right file type.
     */
    private int REQUEST_PERMISSION_FILE_LIST;

    /**
     * Folder under the external storage root; fileListAction lists it and joins listed names onto
     * it to build full paths for openFile.
     */
    private String dir = Environment.getExternalStorageDirectory() + File.separator + "renmevan/patterns";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chart_complete);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent filePathIntent = getIntent();
        filePath = filePathIntent.getStringExtra("filePath");

        setTitle("");

        webView = (WebView) findViewById(R.id.webView_finish);
        // A scale of 0 lets the WebView use its default, which together with overview mode and
        // wide viewport zooms out so the page fits the screen width.
        webView.setInitialScale(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(dir);

        // Without the extra there is no chart to show, so a bundled asset page is loaded instead.
        if(filePath != null) {
            webView.loadUrl(filePath);
        }else{
            webView.loadUrl("file:///android_asset/error.html");
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.file_drawer_layout);
        listView = (ListView) findViewById(R.id.fileExplorer);
        filesList = new ArrayList<>();
        // The adapter is only attached to the list inside fileListAction, and only when matching
        // files exist.
        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filesList);
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(ChartCompleteActivity.this, ChartMakerActivity.class);
        intent.putExtra("filename", filePath);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                // The home item only closes the saved-files drawer here.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                System.out.println("Does it come here");
                break;
            case R.id.menu_item_list:
                Intent intent = new Intent(getApplicationContext(), ChartDisplayActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_item_edit:
                Intent editIntent = new Intent(ChartCompleteActivity.this, ChartMakerActivity.class);
                editIntent.putExtra("filename", filePath);
                startActivity(editIntent);
                break;
            case R.id.menu_item_share :
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // The chooser receives a fixed subject and body text only; the chart file itself
                // is not attached.
                sharingIntent.setType("text/plain");
                String shareBody = "Share the knitting chart";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share ");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            case R.id.image_menu:
                // Only WRITE_EXTERNAL_STORAGE is checked; when it is missing, both read and write
                // are requested under REQUEST_PERMISSION_IMAGE, and saveAsImg runs later from
                // onRequestPermissionsResult if granted.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_IMAGE);
                }else{
                    saveAsImg();
                }
                break;
            case R.id.pdf :
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_PDF);
                }else {
                    // This local shadows the field. It holds the path of the newly written PDF,
                    // or null if it could not be written.
                    String filePath = FileAndImageUtil.saveAsPdf(webView);
                    // A null path means saveAsPdf could not write the file; on success the user is
                    // asked whether to open it.
                    if(filePath != null){
                        AlertDialog alertDialog = fileOpenOption(filePath);
                        alertDialog.show();
                    }else{
                        Toast.makeText(getBaseContext(), "There was an error in saving the file. Try again !!!!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default :
                break;
        }

        // The superclass result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chart_complete_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        return true;
    }

    /**
     * Provide the action for various user accepted and rejected events
     * @param requestCode The code generated for certain type of functionality
     * @param permissions Permissions requested
     * @param grantResults The result of all the permissions requested
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        // An empty grantResults array, which Android gives when the request is interrupted, fails
        // the length check and is treated like a denial. grantResults[0] is the first permission
        // in the requested array, READ_EXTERNAL_STORAGE.
        switch (requestCode){
            case REQUEST_PERMISSION_PDF :
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    String filePath = FileAndImageUtil.saveAsPdf(webView);
                    if(filePath != null){
                        AlertDialog alertDialog = fileOpenOption(filePath);
                        alertDialog.show();
                    }else{
                        Toast.makeText(getBaseContext(), "There was an error in saving the file. Try again !!!!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getBaseContext(), "Permissions denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PERMISSION_IMAGE :
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveAsImg();
                }else{
                    Toast.makeText(getBaseContext(), "Permissions denied", Toast.LENGTH_SHORT).show();
                }
                break;
            // The two list codes map back to the flags getFileList uses: 1 for PDFs and 2 for
            // images.
            case REQUEST_PERMISSION_LIST_PDF :
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fileListAction(1);
                }else{
                    Toast.makeText(getBaseContext(), "Permissions denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PERMISSION_LIST_IMAGE :
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fileListAction(2);
                }else{
                    Toast.makeText(getBaseContext(), "Permissions denied", Toast.LENGTH_SHORT).show();
                }
                break;
                default :
                    break;
        }
    }

    /**
     * Saves the image of the WebView content
     */
    private void saveAsImg(){
        // Returns the saved image's path, or null when saving failed.
        String filePath = FileAndImageUtil.saveAsImage(webView, false, "");
        if(filePath != null){
            // The media-scanner broadcast lets gallery apps index the new image without waiting
            // for a rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(filePath);
            Uri contentUri = Uri.fromFile(f);
            intent.setData(contentUri);
            sendBroadcast(intent);

            AlertDialog alertDialog = fileOpenOption(filePath);
            alertDialog.show();
        }else{
            Toast.makeText(getBaseContext(), "There was an error in saving the file. Try again !!!!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Method to get the list of files based on the parameter passed
     * @param view The clicked view whose tag selects pdf (1) or image files
     */
    public void getFileList(View view){
        // The tag must be a numeric string: a non-number throws NumberFormatException and a
        // missing tag throws NullPointerException. A tag of "1" lists PDFs; any other number lists
        // JPGs.
        final int flag = Integer.parseInt(view.getTag().toString());

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if(flag == 1){
                // The chosen code is kept in a field only so it can be passed to
                // requestPermissions; onRequestPermissionsResult matches on the constants
                // themselves.
                REQUEST_PERMISSION_FILE_LIST = REQUEST_PERMISSION_LIST_PDF;
            }else{
                REQUEST_PERMISSION_FILE_LIST = REQUEST_PERMISSION_LIST_IMAGE;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_FILE_LIST);
        }else{
            fileListAction(flag);
        }
    }

    /**
     * Lists files in dir matching *.pdf when flag is 1 and *.jpg for any other flag, then opens
     * the drawer. Example: with a.pdf and b.jpg in the folder, flag 2 leaves filesList as
     * ["b.jpg"].
     */
    private void fileListAction(int flag){
        File directory = new File(dir);
        FileFilter fileFilter;
        if(flag == 1) {
            fileFilter = new WildcardFileFilter("*.pdf");
        }else{
            fileFilter = new WildcardFileFilter("*.jpg");
        }

        // listFiles returns null when the folder does not exist or cannot be read, and that case
        // is handled like an empty folder.
        File[] files = directory.listFiles(fileFilter);
        filesList.clear();

        if(files != null && files.length > 0) {
            for(File item : files) {
                filesList.add(item.getName());
            }
            mDrawerLayout.openDrawer(GravityCompat.START);
            listView.setAdapter(arrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes filesList as it is when the item is clicked, and the
                    // full path is rebuilt from dir.
                    openFile(dir + File.separator + filesList.get(position));
                }
            });
        }else{
            Toast.makeText(this, "You have no saved files", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open the pdf or image file previously saved
     * @param fileName The name of the file
     */
    private void openFile(String fileName){
        File file = new File(fileName);
        // The authority is the package name plus ".provider" and has to match a FileProvider
        // declared for this app; a file outside the provider's configured paths makes
        // getUriForFile throw IllegalArgumentException.
        Uri path = FileProvider.getUriForFile(getBaseContext(), getBaseContext().getApplicationContext().getPackageName() + ".provider", file);

        Intent fileOpenintent = new Intent(Intent.ACTION_VIEW);
        fileOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String type = "";
        // The MIME type is picked by substring rather than by true extension; a name containing
        // neither ".pdf" nor ".jpg" gets an empty type.
        if(fileName.contains(".pdf")) {
            type = "application/pdf";
        }else if(fileName.contains(".jpg")){
            type = "image/jpeg";
        }
        fileOpenintent.setDataAndType(path, type);
        // Gives the receiving app temporary read access to the content URI, which it could not
        // open otherwise.
        fileOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(fileOpenintent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "No app found to open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get the option to whether open the file or not
     * @param fileName The fileName of the just saved file
     * @return alertDialog
     */
    private AlertDialog fileOpenOption(final String fileName){
        // The dialog is returned unshown so the caller decides when to show it; "Yes" opens the
        // file through openFile and "No" only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(ChartCompleteActivity.this)
                .setTitle("Open File")
                .setMessage("Chart saved successfully.Do you want the open the file?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openFile(fileName);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }



}
