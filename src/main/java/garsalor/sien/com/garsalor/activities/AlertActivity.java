/*
 * Opens as a dialog-style alert: when launched to view a file URI, it reads that file's metadata
 * and APK details into a FileInfo and shows a scan dialog; otherwise it shows an unplug dialog.
 * onAttachedToWindow adds window flags so the alert can appear over the lock screen and keep the
 * display on.
 */
package garsalor.sien.com.garsalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.dialogs.ScanAlertDialog;
import garsalor.sien.com.garsalor.dialogs.UnplugAlertDialog;
import garsalor.sien.com.garsalor.tools.FileInfo;
import garsalor.sien.com.garsalor.tools.HelperTool;

public class AlertActivity extends Activity {


    static final String TAG = "AlertActivity";

    FileInfo mFileInfo = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Reset first so that any launch failing either check, or throwing before the object is
        // created, falls through to the unplug alert.
        mFileInfo = null;
        try {
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                // A VIEW intent without a scheme makes getScheme() return null. The resulting
                // exception is caught below and ends in the unplug alert.
                if (getIntent().getScheme().equals("file")) {

                    String apkPath = getIntent().getData().getPath();
                    mFileInfo = new FileInfo();
                    mFileInfo.mFile = new File(apkPath);
                    // Formats the modification time as day, month and four-digit year separated by
                    // dashes. The raw millisecond value is kept separately in systemDate for
                    // sorting.
                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    java.util.Date d = new Date(mFileInfo.mFile.lastModified());
                    mFileInfo.date = mSimpleDateFormat.format(d);
                    mFileInfo.size = mFileInfo.mFile.length();
                    mFileInfo.systemDate = mFileInfo.mFile.lastModified();
                    mFileInfo.setPackageName(HelperTool.getAPKPackageName(this, mFileInfo.mFile));
                    mFileInfo.setIcon(HelperTool.getAPKIcon(this, mFileInfo.mFile));
                    mFileInfo.setLabel(HelperTool.getAPKTitle(this, mFileInfo.mFile));
                }
            }
        } catch (Exception exc) {
            // If a step throws after the FileInfo was created, the partly filled object stays
            // assigned, so the scan alert is still chosen.
            Log.d(TAG, "invalid FileInfo");
        }

        // instanceof is false for null, so this acts as a null check.
        if (mFileInfo instanceof FileInfo)
            showScanAlert(mFileInfo);
        else
            showUnplugAlert();

    }

    private void showUnplugAlert() {
        new UnplugAlertDialog(this, R.style.AppTheme_DialogLight).show();
    }


    private void showScanAlert(FileInfo mFileInfo) {
        new ScanAlertDialog(this, mFileInfo, R.style.AppTheme_DialogLight).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_alert, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onAttachedToWindow() {
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED

                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
