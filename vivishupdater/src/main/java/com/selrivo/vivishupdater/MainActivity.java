package com.selrivo.vivishupdater;

import a.a.a.a.c;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.vivishupdater.prefs.ReadPrefs;
import com.selrivo.vivishupdater.prefs.SavePrefs;

import java.io.File;

public class MainActivity extends BasicActivity{

    public static boolean isNetworkAvailable(Context context) {
        if(context == null) {
            return false;
        }
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean connected = false;
            if (activeNetworkInfo != null){
                connected = activeNetworkInfo.isConnected();
            }
            return connected;
        } catch (Exception e) {
        }
        return false;
    }

    private DownloadStateReceiver downloadReceiver;

    public static String generateApkFileName(){
        return "raw"+System.currentTimeMillis()/100+".apk";
    }

    public static String getDownloadDirectory(){
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        PackageUtils.getApkDirectory();

        return "/visishUpdater/apk";
    }

    final class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(intent != null && resumed) {
                updateInstallButton();
                String path = new ReadPrefs(getApplicationContext()).getDownPath();
                if(path != null) {
                    Button button = (Button)findViewById(R.id.button);
                    button.performClick();
                }

            }
        }
    }

    private void updateInstallButton() {
        final ReadPrefs rPrefs = new ReadPrefs(getApplicationContext());
        int downStatus = rPrefs.getDownStatus();
        TextView clearInstalledTxt = (TextView)findViewById(R.id.clearInstalled);
        String btnName = "Download Guard app";
        Button downLoad = (Button)findViewById(R.id.button);
        switch(downStatus) {
            case 3: {
                new SavePrefs(getApplicationContext()).saveDownStatus(0);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("App installed successfully");
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
                clearInstalledTxt.setVisibility(View.INVISIBLE);
                break;
            }
                    case 2:
            if(rPrefs.getDownPath() != null) {
                btnName = "Install app";
                clearInstalledTxt.setVisibility(View.VISIBLE);
                hideProgressDialog();
            } else {
                btnName = "Download Guard App";
                clearInstalledTxt.setVisibility(View.INVISIBLE);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Download failed. Please check internet and try again.");
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
                new SavePrefs(getApplicationContext()).saveDownStatus(0);
                hideProgressDialog();
            }
            break;
            case 1: {
                showProgressDialog();
                btnName = "Downloading app ...";
                clearInstalledTxt.setVisibility(View.INVISIBLE);
                break;
            }
            case 0: {
                clearInstalledTxt.setVisibility(View.INVISIBLE);
                break;
            }
            default: {
                clearInstalledTxt.setVisibility(View.INVISIBLE);
                SavePrefs savePrefs = new SavePrefs(getApplicationContext());
                savePrefs.saveDownStatus(0);

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                StringBuilder strBuilder = new StringBuilder("Download Failed! ");

                int errorReason = rPrefs.prefs.getInt("errorReason", 0);
                if(errorReason > 0) {
                    strBuilder.append(" Error: ").append(errorReason).append("\n");
                }
                strBuilder.append("Please try again");
                alert.setMessage(strBuilder.toString());
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
                savePrefs.saveErrorReason(0);
                savePrefs.saveDownStatus(0);
                hideProgressDialog();
                break;
            }


        }
        downLoad.setText(btnName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            boolean isPkgInstalled = PackageUtils.isPackageInstalled("com.selrivo.gaurdapp", getApplicationContext());
            if(!isPkgInstalled) {
                String path = new ReadPrefs(getApplicationContext()).getDownPath();
                if(path != null) {
                    try {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(installIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), "Activity found to install app", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c.a(this, new com.a.a.a_2());

        setContentView(R.layout.activity_main);

        Button downLoad = (Button)findViewById(R.id.button);
        downLoad.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                boolean isDownloading = false;
                if (progressDialog != null && progressDialog.isShowing())
                    return;
                final ReadPrefs rPrefs = new ReadPrefs(getApplicationContext());

                int downStatus = rPrefs.getDownStatus();
                if(downStatus == 2) {
                    if (rPrefs.getDownPath() != null) {
                        // An older guard app is uninstalled first; the downloaded apk is installed afterwards
                        if (PackageUtils.isPackageInstalled("com.selrivo.gaurdapp", getApplicationContext())
                                && PackageUtils.getAppVersionCode(0, getApplicationContext()) < 24) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DELETE);
                                intent.setData(Uri.parse("package:com.selrivo.gaurdapp"));
                                intent.putExtra(Intent.EXTRA_UNINSTALL_ALL_USERS, true);
                                MainActivity.this.startActivityForResult(intent, 123);
                            } catch (ActivityNotFoundException e) {
                            }
                            return;
                        }
                        String path = new ReadPrefs(getApplicationContext()).getDownPath();
                        if(path != null) {
                            try {
                                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                installIntent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(installIntent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getApplicationContext(), "Activity found to install app", Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                    }
                    return;
                }

                if(downStatus != 1) {
                    DownloadManager downManager;
                    DownloadManager.Request request;
                    boolean internetFlag = isNetworkAvailable(getApplicationContext());

                    if(internetFlag) {
                        String path = getDownloadDirectory();

                        if(path != null) {
                            isDownloading = true;
                            try {
                                downManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                                String downloadUrl = "https://downloads.example/app/acme_app.apk";
                                request = new DownloadManager.Request(Uri.parse(downloadUrl));

                                String name = MainActivity.generateApkFileName();
                                request.setTitle("Downloading Acme app");
                                request = request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).setDestinationInExternalPublicDir(path, name);
                                downManager.enqueue(request);
                                new SavePrefs(getApplicationContext()).saveDownStatus(1);
                                showProgressDialog();
                            } catch(IllegalArgumentException ex) {

                            }catch(IllegalStateException ex) {

                            }
                        }

                    }

                    if(!isDownloading) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);

                        String message=null;

                        if(!internetFlag) {
                            message = "Please connect to internet";
                        }
                        else {
                            message = "Sd card is not mounted";
                        }

                        alertBuilder.setMessage(message);
                        alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertBuilder.create().show();
                    }
                    return;
                }
            }
        });
        final TextView clearInstalledTxt = (TextView)findViewById(R.id.clearInstalled);
        clearInstalledTxt.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {

                boolean deleteFlag = true;
                String path =  new ReadPrefs(getApplicationContext()).getDownPath();
                try {
                    if(path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            deleteFlag = file.delete();
                        }
                    }

                    PackageUtils.clearApkFilesAsync();
                } catch (SecurityException ex) {
                }

                if(deleteFlag) {
                    SavePrefs sPrefs = new SavePrefs(getApplicationContext());
                    sPrefs.saveDownStatus(0);
                    sPrefs.saveDownPath(null);
                    updateInstallButton();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    String err = "Please try again";
                    alert.setMessage(err);
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            TextView t = (TextView)findViewById(R.id.clearInstalled);
                            t.performClick();
                        }
                    });
                    alert.create().show();
                }

            }
        });

        if(downloadReceiver == null) {
            downloadReceiver = new DownloadStateReceiver();
            IntentFilter downFilter = new IntentFilter("downAct");
            registerReceiver(downloadReceiver,downFilter);
        }

        Intent startIntent = getIntent();
        if(startIntent!=null) {
            Bundle value = startIntent.getExtras();
            if(value != null) {
                boolean launcherPage = value.getBoolean("launcherPage",false);
                if(launcherPage) {
                    downLoad.performClick();
                }
            }
        }
        registerCloseReceiver();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
        if (downloadReceiver != null){
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateInstallButton();
    }

}
