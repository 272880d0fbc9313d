package com.selrivo.launcher.broadcast;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selrivo.launcher.R;

public class DeviceAdminSampleReceiver extends DeviceAdminReceiver {

    void showStatus(Context context, String status) {
        Toast.makeText(context,
                context.getString(R.string.admin_receiver_status, status),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return context.getString(
                R.string.admin_receiver_status_disable_warning);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showStatus(context, context.getString(
                R.string.admin_receiver_status_disabled));
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showStatus(context, context.getString(
                R.string.admin_receiver_status_enabled));
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showStatus(context, context.getString(
                R.string.admin_receiver_status_pw_changed));
    }
}
