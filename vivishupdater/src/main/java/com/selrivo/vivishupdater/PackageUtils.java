/*
 * Looks up the version and presence of installed packages, manages an apk folder under external
 * storage, and sends a close broadcast. getApkDirectory builds the path <external
 * storage>/visishUpdater/apk, creating each missing level, and clearApkFilesAsync deletes the
 * files in that same folder on a background thread. The version and presence checks both go
 * through the context's PackageManager. Every method is static and no state is shared between
 * calls.
 */
package com.selrivo.vivishupdater;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

public final class PackageUtils
{
    // pkgId 0 is the guard app, 1 is the launcher
    public static int getAppVersionCode(final int pkgId, final Context context)
    {
        // packageName stays null for any pkgId other than 0 or 1, so the lookup is skipped and 0
        // is returned; for example, pkgId 2 gives 0.
        String packageName = null;
        if (pkgId == 0)
        {
            packageName = "com.selrivo.gaurdapp";
        }
        else if (pkgId == 1)
        {
            packageName = "com.selrivo.launcher";
        }
        if (packageName != null)
        {
            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                return pInfo.versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // A missing package falls through to the final return 0, so callers cannot tell
                // "not installed" apart from an unknown id.
                e.printStackTrace();
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }
        return 0;
    }

    public static boolean isPackageInstalled(String packagename, Context context)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            // The flag only shapes the returned info and the result is discarded; presence is
            // decided solely by whether NameNotFoundException is thrown.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static void clearApkFilesAsync()
    {
        // Nothing is reported back, so a caller cannot know when the deletion has finished.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... aVoid)
            {
                try
                {
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state))
                    {
                        File externalDir = Environment.getExternalStorageDirectory();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(externalDir.getAbsolutePath());
                        stringBuilder.append("/visishUpdater");

                        File file = new File(stringBuilder.toString());
                        // Unlike getApkDirectory, this creates no folders and returns early if
                        // either level is missing.
                        if (!file.exists())
                        {
                            return null;
                        }

                        stringBuilder.append("/apk");

                        file = new File(stringBuilder.toString());
                        if (!file.exists())
                        {
                            return null;
                        }
                        if (file.isDirectory())
                        {

                            // listFiles returns null on an I/O error; only direct children are
                            // deleted, delete results are ignored, and a non-empty subfolder
                            // survives.
                            File[] files = file.listFiles();
                            if (files != null && files.length > 0)
                            {
                                for (File f : files)
                                {
                                    f.delete();
                                }
                            }
                        }
                    }
                }
                catch (SecurityException e)
                {
                    //nothing to do
                }
                catch (IllegalStateException e)
                {
                    //nothing to do
                }
                return null;
            }
        }.execute();
    }

    /**
     * Returns null when external storage is not mounted, so callers must check for null; otherwise
     * the path is returned even if mkdir failed.
     */
    public static String getApkDirectory()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File externalDir = Environment.getExternalStorageDirectory();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(externalDir.getAbsolutePath());
            stringBuilder.append("/visishUpdater");

            File file = new File(stringBuilder.toString());
            if (!file.exists())
            {
                // mkdir creates one level only, so the parent folder must be made before the apk
                // child.
                file.mkdir();
            }

            stringBuilder.append("/apk");

            file = new File(stringBuilder.toString());
            if (!file.exists())
            {
                file.mkdir();
            }

            return stringBuilder.toString();
        }
        return null;
    }

    public static void sendCloseBroadcast(Context context)
    {
        Intent intent = new Intent();
        // Sends an implicit broadcast; only receivers registered for the action "closeAct" react.
        intent.setAction("closeAct");
        context.sendBroadcast(intent);
    }
}
