/*
 * Launches the share React root with tenant, project and app name as props and, for a single
 * shared image, its content URI. getLaunchOptions reads the action and MIME type of the intent
 * that started the activity; only ACTION_SEND with an image type and a non-null stream URI adds
 * share_file and share_type. Any other share reaches the React side with just the three config
 * props.
 */
package com.Calnolia.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.Calnolia.BuildConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts the React root "CalnoliaShare" for content sent into the app, with tenant, project and app
 * name as props.
 */
public class ShareActivity extends ReactActivity {

    private static final String PARAM_TENANT = "tenant";
    private static final String PARAM_PROJECT ="project";
    private static final String PARAM_APPNAME ="appname";
    public static final String PARAM_SHARE_FILE = "share_file";
    public static final String PARAM_SHARE_TYPE = "share_type";
    public static final String MULTIAPP = "multiApp";

    @Override
    protected String getMainComponentName() {
        return "CalnoliaShare";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            @Nullable
            protected Bundle getLaunchOptions() {
                Bundle initialProps = new Bundle();
                initialProps.putStringArray(PARAM_TENANT, BuildConfig.tenant);
                initialProps.putString(PARAM_PROJECT,BuildConfig.project);
                initialProps.putString(PARAM_APPNAME, BuildConfig.appname);
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String actionshare = intent.getAction();
                String type = intent.getType();
                // Example: ACTION_SEND with type "image/png" qualifies; "text/plain" or
                // ACTION_SEND_MULTIPLE does not, and a null type fails before startsWith is
                // called.
                if (Intent.ACTION_SEND.equals(actionshare) && type != null && type.startsWith("image/")) {
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (imageUri != null) {
                        // The URI goes as its string form, and share_type is "image" whatever the
                        // exact image subtype.
                        initialProps.putString(PARAM_SHARE_FILE, imageUri.toString());
                        initialProps.putString(PARAM_SHARE_TYPE, "image");
                    }
                }
                return initialProps;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As in the main activity, saved fragment state is dropped so none is restored.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
    }


}
