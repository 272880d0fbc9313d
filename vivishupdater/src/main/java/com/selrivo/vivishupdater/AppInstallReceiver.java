package com.selrivo.vivishupdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrivo.vivishupdater.prefs.SavePrefs;

    public class AppInstallReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            String packageName;
            if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                packageName = intent.getDataString();
                if (packageName != null){
                    if(packageName.contains("selrivo.gaurdapp")){
                        SavePrefs savePrefs = new SavePrefs(context);
                        savePrefs.saveDownStatus(3);
                        savePrefs.saveDownPath(null);
                        context.startService(new Intent(context, DeleteApk.class));
                        PackageUtils.sendCloseBroadcast(context);
                        // Launch the guard app

                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.selrivo.gaurdapp");
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                        return;
                    }
                    else if(packageName.contains("com.selrivo.launcher")){
                        PackageUtils.sendCloseBroadcast(context);

                        Intent mainIntent = new Intent(context, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle launch = new Bundle();
                        launch.putBoolean("launcherPage", true);
                        mainIntent.putExtras(launch);
                        context.startActivity(mainIntent);
                    }
                }
            }
        }
    }
