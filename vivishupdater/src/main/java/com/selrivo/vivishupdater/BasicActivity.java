package com.selrivo.vivishupdater;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.selrivo.vivishupdater.prefs.ReadPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BasicActivity extends AppCompatActivity{

    private final int requestCode = 124;
    public CloseReceiver closeReceiver;
    public boolean resumed = false;
    public ProgressDialog progressDialog;
    private Dialog dialog;

    private boolean addPermissionIfMissing(List<String> perms, String permission){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                perms.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    public static String getLauncherApkPath(){
        String path = PackageUtils.getApkDirectory();
        if(path != null){
            return path +"/"+"launcher.apk";
        }
        return null;
    }

    private boolean checkStoragePermissions(){

        List<String> permissionsList;
        List<String> permissionString;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        if(dialog != null){
            try {
                dialog.dismiss();
            } catch (Exception ex){

            }
            dialog = null;
        }

        permissionsList = new ArrayList<>();
        permissionString = new ArrayList<>();

        if(!addPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionString.add("Read Storage");

        if(!addPermissionIfMissing(permissionsList,  Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionString.add("Write Storage");

        if (permissionsList.size() > 0) {
            int i;
            String permissionStr;
            final ReadPrefs prefs = new ReadPrefs(getApplicationContext());

            if (permissionString.size() > 0) {

                boolean fstTime = prefs.prefs.getBoolean("fstTime", true);

                if(fstTime){
                    SharedPreferences.Editor editor = prefs.prefs.edit();
                    editor.putBoolean("fstTime", false);
                    editor.commit();
                }

                if(!fstTime) {
                    // Need Rationale
                    permissionStr = "You need to grant access to " + permissionString.get(0);
                    for (i = 1; i < permissionString.size(); i++)
                        permissionStr += ", " + permissionString.get(i);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                    alertDialog.setMessage(permissionStr);
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    dialog = alertDialog.create();
                    dialog.show();
                    return false;
                }
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), requestCode);
            }

            return false;
        }
        return true;
    }

    public final void registerCloseReceiver(){
        if(closeReceiver == null) {
            closeReceiver = new CloseReceiver();
            IntentFilter closeFilter = new IntentFilter("closeAct");
            registerReceiver(closeReceiver, closeFilter);
        }
    }

    public final void showProgressDialog(){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.downloadingGuardAppMsg));
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public final void hideProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing() && resumed)
            progressDialog.cancel();
    }

    final class CloseReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String launcherPath = getLauncherApkPath();
            if(launcherPath != null){

                // Delete the launcher apk in the background, then close the activity
                new AsyncTask<String, Void, Void>(){

                    @Override protected final Void doInBackground(String... params) {
                        File file = new File(params[0]);
                        if(file.exists()){
                            file.delete();
                        }
                        return null;
                    }

                    @Override
                    public final void onPostExecute(Void result) {
                        finish();
                    }

                }.execute(launcherPath);

            }
            else {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        if(requestCode != this.requestCode){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkStoragePermissions();
        resumed = true;
    }
}
