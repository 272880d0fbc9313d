package com.selrivo.vivishupdater;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started once the guard app is installed: clears the downloaded apk files, then stops.
 */
public class DeleteApk extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PackageUtils.clearApkFilesAsync();
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
