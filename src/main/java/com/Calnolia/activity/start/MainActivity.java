/*
 * Starts the React root with build, flavor, device and notification values as props, and drives
 * the runtime permission prompts. getLaunchOptions copies BuildConfig and Build fields, plus
 * notification extras from the current intent, into the Bundle the React side gets at start.
 * onCreate installs a process-wide uncaught exception handler, starts the permission chain and
 * initialises Crashlytics. checkPerms and the two result callbacks call one another, re-prompting
 * until the answers end the cycle.
 */
package com.Calnolia.activity.start;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import com.Calnolia.BuildConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.soloader.SoLoader;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts the React root "Calnolia" and hands it build, flavor and device values as launch props.
 */
public class MainActivity extends ReactActivity {

    private static final String PARAM_VERSION = "version";
    private static final String PARAM_TENANT = "tenant";
    private static final String PARAM_BUILD = "build";
    private static final String PARAM_PROJECT = "project";
    private static final String PARAM_APPNAME = "appname";
    private static final String PARAM_STRIPE = "stripe";
    private static final String PARAM_STAGE = "stage";
    private static final String PARAM_SYSTEM = "systemVersion";
    private static final String PARAM_DEVICE = "deviceName";
    public static final String MULTIAPP = "multiApp";
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1235;
    public static final int PERMISSION_REQ_CODE = 1234;
    public static final String ACTION_CHAT = "actionChat";
    public static final String PARAM_NOTIFICATION_ACTION="notificationAction";
    public static final String PARAM_ID_CONVERSATION="idConversation";
    /**
     * Requested as one batch whenever any entry is denied; onRequestPermissionsResult reads the
     * results back in this order.
     */
    String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET", "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.VIBRATE", "android.permission.CAMERA"};
    DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    @Override
    protected String getMainComponentName() {
        return "Calnolia";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            @Nullable
            protected Bundle getLaunchOptions() {
                Bundle initialProps = new Bundle();
                // VERSION_CODE is an int, so it is sent as text; 50 becomes "50".
                initialProps.putString(PARAM_BUILD, String.valueOf(BuildConfig.VERSION_CODE));
                initialProps.putString(PARAM_VERSION, BuildConfig.VERSION_NAME);
                initialProps.putString(PARAM_STAGE, BuildConfig.stage);
                initialProps.putString(PARAM_PROJECT,BuildConfig.project);
                initialProps.putString(PARAM_APPNAME, BuildConfig.appname);
                initialProps.putString(PARAM_STRIPE, BuildConfig.stripe);
                initialProps.putString(PARAM_DEVICE, Build.MODEL);
                initialProps.putString(PARAM_SYSTEM,Build.VERSION.RELEASE);
                initialProps.putStringArray(PARAM_TENANT, BuildConfig.tenant);
                Intent intent = getIntent();
                Bundle data=null;
                if (intent!=null){
                    data=intent.getExtras();
                }
                // Both notification keys are copied only when notificationAction is present;
                // idConversation is then stored as null if the extras lack it.
                if(data!=null&&data.containsKey(PARAM_NOTIFICATION_ACTION)){
                    initialProps.putString(PARAM_NOTIFICATION_ACTION, data.getString(PARAM_NOTIFICATION_ACTION));
                    initialProps.putString(PARAM_ID_CONVERSATION, data.getString(PARAM_ID_CONVERSATION));
                }
                return initialProps;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate leaves the framework no
        // fragments to restore into the recreated activity.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        // Sets up native library loading for React Native; false turns off native exopackage mode.
        SoLoader.init(this, false);

        // Route uncaught exceptions from any thread through handleUncaughtException
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        checkPerms();

        Fabric.with(this, new Crashlytics());

    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        // Calling equals on the literal also covers a null message. Example: message "closed" on
        // thread "OkHttp Dispatcher" is only logged and that thread ends, while the same message
        // on the main thread exits the process with status 1.
        if ("closed".equals(e.getMessage()) && "OkHttp Dispatcher".equals(thread.getName())) {
            // Log the exception, but don't crash
            Log.e("OkHttp Exception", "Received exception " + e.getMessage() + "From thread " +
                    thread.getName());
        } else {
            // Let it crash as normal:
            System.exit(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls see the new extras;
        // getLaunchOptions reads them only when the delegate builds the root view.
        setIntent(intent);

    }

    /**
     * This applies only on API 23 and above. The overlay settings screen opens first if overlay
     * drawing is off. Both result callbacks call this again, so the prompts repeat while anything
     * askable stays denied.
     */
    public void checkPerms() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (!Settings.canDrawOverlays(this)) {

                // The package URI opens the overlay page for this app alone.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));

                // startActivityForResult returns at once, so the permission check below runs in
                // the same call while the settings screen is up.
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }

            for (String perm : perms) {
                if (checkSelfPermission(perm) == PackageManager.PERMISSION_DENIED) {
                    // The whole array is requested, not just the denied entry, and break keeps it
                    // to a single request.
                    requestPermissions(perms, PERMISSION_REQ_CODE);
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; checkPerms rechecks canDrawOverlays directly, so returning
        // without granting opens the screen again and re-requests any denied permissions.
        switch (requestCode) {
            case OVERLAY_PERMISSION_REQ_CODE:
                checkPerms();
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
                                           int[] grantResults) {
        switch (permsRequestCode) {
            case PERMISSION_REQ_CODE:
                // A denial with "don't ask again" comes back at once, so asking again would loop.
                boolean ask = true;
                // Each denied entry overwrites ask until one still allows a rationale. Example:
                // GRANTED then DENIED with rationale true gives another round; a lone DENIED with
                // rationale false stops the prompts. An empty result array, as from a cancelled
                // request, leaves ask true.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        ask = shouldShowRequestPermissionRationale(permissions[i]);
                        if (ask) {
                            break;
                        }
                    }
                }
                if (ask) {
                    checkPerms();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
