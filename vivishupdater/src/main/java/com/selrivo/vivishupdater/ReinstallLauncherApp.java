/*
 * Gates a launcher reinstall behind a password, then drives the system uninstall and install
 * dialogs until the launcher is installed. A successful login stores a "login" flag in
 * preferences, and later visits skip the password panel and go straight to reinstallLauncher.
 * reinstallLauncher either forwards to MainActivity when the launcher's version code is above 2,
 * or makes sure the bundled apk exists as a file, copying it from a raw resource in the background
 * if needed. It then uninstalls any existing launcher or starts the install. onActivityResult
 * continues the chain: after an uninstall attempt it retries or installs, and after an install it
 * opens MainActivity if the package is present.
 */
package com.selrivo.vivishupdater;

import a.a.a.a.c;
import com.selrivo.vivishupdater.prefs.ReadPrefs;
import com.selrivo.vivishupdater.prefs.SavePrefs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ReinstallLauncherApp extends BasicActivity
{
    /**
     * These request codes let onActivityResult tell whether it is returning from the uninstall
     * dialog or the install dialog.
     */
    public static int uninstallRequestCode = 142;
    public static int installRequestCode = 146;

    // The login password is kept only as its PBKDF2 hash, made with this salt
    private static final String passwordSalt = "com.selrivo.vivishupdater.login";
    private static final String passwordHash = "lgCPpslvx8t3EH2EjDOUwbsxMZEK6HxYtKEDReiogOx=";

    /**
     * Derives a 256-bit PBKDF2-HMAC-SHA1 key over 10000 iterations and Base64-encodes it without
     * line breaks, so it can be compared with passwordHash as a string; any failure returns null,
     * which never equals passwordHash.
     */
    private static String hashPassword(String password)
    {
        try
        {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), passwordSalt.getBytes("UTF-8"), 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * An installed launcher is removed first; the install then follows from onActivityResult once
     * the package is gone.
     */
    private void uninstallOrInstallLauncher()
    {
        if (PackageUtils.isPackageInstalled("com.selrivo.launcher", getApplicationContext()))
        {
            startUninstall();
        }
        else
        {
            startInstall();
        }
    }


    private void startUninstall()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:com.selrivo.launcher"));
            intent.putExtra(Intent.EXTRA_UNINSTALL_ALL_USERS, true);
            // If no activity handles the request, the exception is swallowed and the flow stops
            // without a message.
            startActivityForResult(intent, uninstallRequestCode);
        }
        catch (ActivityNotFoundException e)
        {

        }
    }

    private void startInstall()
    {
        String apkPath = getLauncherApkPath();

        // A null path ends the install attempt without any feedback.
        if (apkPath == null)
        {
            return;
        }

        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The apk is passed as a file URI with the package-archive MIME type so that a package
            // installer handles it.
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            startActivityForResult(intent, installRequestCode);

        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(getApplicationContext(), "Activity found to install app", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        c.a(this, new com.a.a.a_2());

        setContentView(R.layout.launcher_reinstall);

        ReadPrefs readPrefs = new ReadPrefs(getApplicationContext());

        Button btn = (Button)findViewById(R.id.button);
        final RelativeLayout relativeLayout = (RelativeLayout)findViewById((R.id.relativeLayout));

        // When the user is already logged in, the password panel is hidden and the action button
        // is shown.
        if (readPrefs.isLogin())
        {
            relativeLayout.setVisibility(View.INVISIBLE);
            btn.setVisibility(View.VISIBLE);
        }
        else
        {
            relativeLayout.setVisibility(View.VISIBLE);
            btn.setVisibility(View.INVISIBLE);

            AppCompatEditText textinput = (AppCompatEditText)findViewById(R.id.password);
            textinput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // The length test holds for any non-null text, so the error is cleared on
                    // every edit.
                    if (s != null && s.length() >= 0)
                    {
                        AppCompatEditText textinput = (AppCompatEditText)findViewById(R.id.password);
                        textinput.setError(null);
                    }

                }
            });
            Button loginButton = (Button)findViewById(R.id.login);
            loginButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    final AppCompatEditText textinput = (AppCompatEditText)findViewById(R.id.password);
                    Editable editable = textinput.getText();
                    // Blank input is rejected before hashing; otherwise the trimmed text must hash
                    // to exactly passwordHash.
                    if (editable != null && editable.toString().trim().length() > 0 && passwordHash.equals(hashPassword(editable.toString().trim())))
                    {
                        SavePrefs savePrefs = new SavePrefs(getApplicationContext());
                        savePrefs.saved = false;
                        SharedPreferences.Editor editor = savePrefs.prefs.edit();
                        editor.putBoolean("login", true);
                        // saved reflects whether the commit actually reached storage.
                        savePrefs.saved = editor.commit();
                        textinput.setVisibility(View.INVISIBLE);
                        v.setVisibility(View.INVISIBLE);
                        TextView termsAndCondition = (TextView)findViewById(R.id.termsAndCondition);
                        termsAndCondition.setVisibility(View.INVISIBLE);
                        TextView loginSuccessFully = (TextView)findViewById(R.id.loginSuccessful);
                        loginSuccessFully.setVisibility(View.VISIBLE);

                        // The Handler uses the current UI thread's looper, so the view swap and
                        // the reinstall start on the UI thread 2000 ms after the success message
                        // appears.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Button btn = (Button)findViewById(R.id.button);
                                final RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
                                relativeLayout.setVisibility(View.INVISIBLE);
                                btn.setVisibility(View.VISIBLE);

                                reinstallLauncher();
                            }
                        }, 2000);
                    }
                    else
                    {
                        textinput.setError("Invalid password");
                    }
                }
            });
        }

        // This is the same button as btn, whose visibility depends on the login state.
        Button installButton = (Button)findViewById(R.id.button);

        // This is the same condition under which reinstallLauncher forwards to MainActivity
        // instead of reinstalling.
        if (PackageUtils.isPackageInstalled("com.selrivo.launcher", getApplicationContext()) && PackageUtils.getAppVersionCode(1, getApplicationContext()) > 2)
        {
            installButton.setText("Install Guard app");
        }

        installButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        reinstallLauncher();
                    }
                }
        );
        // Before login, the apk is copied in the background so it is ready afterwards, and the
        // copy result is ignored; once logged in, the reinstall starts immediately.
        if (!new ReadPrefs(getApplicationContext()).isLogin())
        {
            String apkPath = getLauncherApkPath();
            // The copy is skipped when the file already exists or the path is unavailable.
            if (apkPath != null && !new File(apkPath).exists())
            {
                new AsyncTask<Void, Void, Boolean>()
                {
                    @Override
                    protected Boolean doInBackground(Void... voids)
                    {
                        return copyRawApkToFile(apkPath);
                    }
                }.execute();
            }
        }
        else
        {
            reinstallLauncher();
        }
        TextView  terms = (TextView) findViewById(R.id.termsAndCondition);
        terms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The terms link opens WebPageActivity, passing the page address in the "url"
                // extra.
                Intent intent = new Intent(getApplicationContext(), WebPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://vendor.example/policies/");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * The checks run in a fixed order: a null path shows a toast and finishes; an installed
     * launcher with version code above 2 forwards to MainActivity with launcherPage set; an
     * existing apk file goes straight to uninstall or install; otherwise the apk is copied first.
     */
    final void reinstallLauncher()
    {
        String apkPath = getLauncherApkPath();
        if (apkPath == null)
        {
            Toast.makeText(getApplicationContext(), "No permission", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (PackageUtils.isPackageInstalled("com.selrivo.launcher", getApplicationContext()) && PackageUtils.getAppVersionCode(1, getApplicationContext()) > 2)
        {
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("launcherPage", true);
            mainIntent.putExtras(bundle);
            startActivity(mainIntent);
            finish();
            return;
        }
        File file = new File(apkPath);
        if (file.exists())
        {
            uninstallOrInstallLauncher();
        }
        else
        {
            // The progress dialog stays up until onPostExecute runs on the UI thread.
            showProgressDialog();
            new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected Boolean doInBackground(Void... voids)
                {
                    return copyRawApkToFile(apkPath);
                }

                @Override
                protected void onPostExecute(Boolean copied)
                {
                    hideProgressDialog();
                    // A failed copy hides the dialog and leaves the screen as it is, without a
                    // message.
                    if (copied)
                    {
                        uninstallOrInstallLauncher();
                    }
                }
            }.execute();
        }
        // This is reached only on the file-exists and copy paths; on the copy path it runs before
        // the background copy has finished.
        registerCloseReceiver();
    }

    final boolean copyRawApkToFile(String apkPath)
    {
        try
        {
            // The raw resource is streamed to storage in 1024-byte chunks, so the whole apk is
            // never held in memory.
            InputStream inputStream = getResources().openRawResource(R.raw.launcher_app_4);
            // Written under another name first, so that launcher.apk exists only once it is whole
            File partFile = new File(apkPath + ".part");
            OutputStream outputStream = new FileOutputStream(partFile);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // The rename result becomes the method's result, so true means the complete file now
            // sits at apkPath.
            return partFile.renameTo(new File(apkPath));
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both branches act on whether the package is present now, and resultCode is never
        // checked.
        boolean launcherExist = PackageUtils.isPackageInstalled("com.selrivo.launcher", getApplicationContext());
        if (requestCode == uninstallRequestCode)
        {
            if (launcherExist)
            {
                Toast.makeText(getApplicationContext(), "App uninstall failed ----------------", Toast.LENGTH_LONG).show();
                // While the launcher remains installed, the uninstall dialog is reopened, so
                // cancelling it brings it straight back.
                startUninstall();
            }
            else
            {
                startInstall();
            }
        }
        else if (requestCode == installRequestCode)
        {
            if (launcherExist)
            {
                // Unlike the forward in reinstallLauncher, this start carries no launcherPage
                // extra.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "bbbbbbbbbbApp installation failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The empty override makes the Back key do nothing on this screen.
     */
    @Override
    public void onBackPressed()
    {

    }
}
