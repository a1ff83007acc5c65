/*
 * Robolectric tests that launch MainActivity from its launcher intent and read back the
 * ReactRootView it sets as content, checking the root module name and the launch props built from
 * build info, device info and notification extras. Other tests check the manifest permissions, the
 * permission and overlay prompts repeated through request codes 1234 and 1235, the default
 * uncaught-exception handler installed by launching, and the removal of saved fragment state.
 * keepHandler and restoreHandler bracket every test so a handler installed by one launch does not
 * carry into later tests.
 */
package com.Calnolia.activity.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;

import com.Calnolia.Manifest;
import com.facebook.react.ReactRootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Default handler in place before the test; launching the activity replaces it, so it is put
     * back after each test.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void keepHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    private static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    private static Intent launcherIntent() {
        // Resolves the launcher entry for the app's package, so tests start whatever activity the
        // manifest marks as launcher rather than naming the class.
        return packageManager().getLaunchIntentForPackage("io.calnolia.Evelo");
    }

    private static ReactRootView start(Intent intent) {
        // setup() drives create, start, post-create, resume and visible, so onCreate and the
        // delegate have placed the root view by the time get() returns.
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The delegate sets the ReactRootView as the content view, which makes it the first child
        // of android.R.id.content.
        return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchStartsCalnoliaRootWithBuildAndDeviceProps() {
        Intent launch = launcherIntent();
        // The launcher entry must resolve to MainActivity; a null intent or component fails here
        // with an exception rather than an assertion.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ReactRootView root = start(launch);
        assertEquals("Calnolia", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertEquals("50", props.getString("build"));
        assertEquals("5.0", props.getString("version"));
        assertEquals("production", props.getString("stage"));
        assertEquals("calnolia", props.getString("project"));
        assertEquals("Evelo", props.getString("appname"));
        assertEquals("pk_live_YOUR_STRIPE_PUBLISHABLE_KEY", props.getString("stripe"));
        assertEquals(Build.MODEL, props.getString("deviceName"));
        assertEquals(Build.VERSION.RELEASE, props.getString("systemVersion"));
        assertArrayEquals(new String[] {"evelo"}, props.getStringArray("tenant"));
        // A plain launch carries no notification extras, so neither key may appear in the props.
        assertFalse(props.containsKey("notificationAction"));
        assertFalse(props.containsKey("idConversation"));
    }

    @Test
    public void manifestDeclaresC2dMessageAndThePermissionsAsked() throws Exception {
        // C2D_MESSAGE is the app's own permission and must be declared with signature protection.
        PermissionInfo c2d = packageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, c2d.getProtection());
        List<String> requested = Arrays.asList(packageManager()
                .getPackageInfo("io.calnolia.Evelo", PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Every runtime permission the activity asks for must also be requested in the manifest,
        // since a runtime prompt cannot grant an undeclared permission.
        assertTrue(requested.containsAll(Arrays.asList(new MainActivity().perms)));
        assertTrue(requested.containsAll(List.of("android.permission.SYSTEM_ALERT_WINDOW", c2d.name)));
    }

    @Test
    public void notificationExtrasBecomePropsOnlyWithNotificationAction() {
        Intent both = new Intent(launcherIntent())
                .putExtra("notificationAction", "actionChat").putExtra("idConversation", "42");
        Bundle props = start(both).getAppProperties();
        assertEquals("actionChat", props.getString("notificationAction"));
        assertEquals("42", props.getString("idConversation"));

        // With notificationAction but no idConversation the key is still put, holding null, so
        // containsKey is true while getString returns null.
        props = start(new Intent(launcherIntent()).putExtra("notificationAction", "actionChat")).getAppProperties();
        assertTrue(props.containsKey("idConversation"));
        assertNull(props.getString("idConversation"));
        // idConversation alone is ignored: the extras become props only when notificationAction is
        // present.
        props = start(new Intent(launcherIntent()).putExtra("idConversation", "42")).getAppProperties();
        assertFalse(props.containsKey("idConversation"));

        // newIntent delivers a fresh intent to the running activity, which must keep it so
        // getIntent returns that same object.
        assertSame(both, Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup()
                .newIntent(both).get().getIntent());
    }

    /**
     * Drains every activity started for result so far into a map from request code to intent; a
     * repeated code overwrites the earlier intent, and drained entries are gone, so each call sees
     * only starts since the previous call.
     */
    private static Map<Integer, Intent> startedForResult(ShadowActivity shadow) {
        Map<Integer, Intent> started = new HashMap<>();
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            started.put(next.requestCode, next.intent);
        }
        return started;
    }

    @Test
    public void permissionPromptsRepeatWhileAnythingIsDenied() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Map<Integer, Intent> started = startedForResult(shadow);
        // On first launch both prompts start: 1234 for the runtime permissions and 1235 for the
        // overlay settings screen opened for this package.
        assertEquals(Set.of(1234, 1235), started.keySet());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.get(1235).getAction());
        assertEquals(Uri.parse("package:io.calnolia.Evelo"), started.get(1235).getData());
        // The runtime prompt asks for exactly the activity's perms array, in the same order.
        assertArrayEquals(activity.perms, shadow.getLastRequestedPermission().requestedPermissions);

        // Overlays allowed, permissions still denied: only the permissions are asked again.
        ShadowSettings.setCanDrawOverlays(true);
        // receiveResult hands the recorded intent back with its request code, so the activity's
        // result handling runs as it would after the system answers.
        shadow.receiveResult(started.get(1234), Activity.RESULT_OK, null);
        assertEquals(Set.of(1234), startedForResult(shadow).keySet());
        // Denied with "don't ask again", which the system answers at once: not asked again.
        shadow.receiveResult(started.get(1234), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, activity.perms)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {-1, 0, 0, 0, 0}));
        // Nothing is started now: overlays are allowed and the result lists the first permission
        // as -1, PERMISSION_DENIED, with the rest 0, granted.
        assertTrue(startedForResult(shadow).isEmpty());

        // Permissions granted, overlays off again: only the overlay screen opens again.
        ShadowSettings.setCanDrawOverlays(false);
        // Granting on the application shadow makes every entry of perms count as granted when the
        // activity checks them.
        shadowOf(activity.getApplication()).grantPermissions(activity.perms);
        // A cancelled overlay result with overlays still off reopens only the settings screen.
        shadow.receiveResult(started.get(1235), Activity.RESULT_CANCELED, null);
        assertEquals(Set.of(1235), startedForResult(shadow).keySet());
    }

    /**
     * The suppression covers the SecurityManager API used below, which is deprecated for removal.
     */
    @Test
    @SuppressWarnings("removal")
    public void onlyClosedOkHttpDispatcherFailureSurvives() {
        start(launcherIntent());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A thread named OkHttp Dispatcher failing with message closed is only logged under tag
        // OkHttp Exception; the logged text joins message and thread name with no space between
        // them.
        handler.uncaughtException(new Thread("OkHttp Dispatcher"), new IllegalStateException("closed"));
        assertEquals("Received exception closedFrom thread OkHttp Dispatcher",
                ShadowLog.getLogsForTag("OkHttp Exception").get(0).msg);

        // Allowing everything except exit turns System.exit into a SecurityException, so the test
        // sees the exit status instead of the JVM stopping.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The same exception on any other thread is not absorbed: the handler calls
            // System.exit with status 1.
            handler.uncaughtException(new Thread("main"), new IllegalStateException("closed"));
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Clearing the manager in finally keeps it from affecting later tests in the same JVM.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void savedFragmentStateIsDroppedBeforeRestore() {
        Bundle saved = new Bundle();
        // android:fragments is the key under which Activity saves fragment state; the activity
        // must remove it from the passed bundle so no fragments are rebuilt from it.
        saved.putBundle("android:fragments", new Bundle());
        // create(saved) passes this very bundle as savedInstanceState, so the test can inspect the
        // same object afterwards.
        Robolectric.buildActivity(MainActivity.class, launcherIntent()).create(saved);
        assertFalse(saved.containsKey("android:fragments"));
    }
}
