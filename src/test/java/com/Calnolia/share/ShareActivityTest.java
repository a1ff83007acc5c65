/*
 * Robolectric tests for ShareActivity: a SEND intent is resolved through the package manager to
 * confirm the manifest routes it here, the activity is launched, and the ReactRootView it sets as
 * content is read back to check the share root name and props. Tenant, project and app name appear
 * for every share, while share_file and share_type appear only for an image type that carries a
 * stream extra. A second test checks that saved fragment state is removed on create.
 */
package com.Calnolia.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private static ReactRootView start(Intent intent) {
        // setup() runs onCreate, where the delegate sets the root view as the content view.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void shareStartsShareRootWithTheFileOfAnImageOnly() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        // Resolving the intent checks that the manifest's intent filter sends an image SEND to
        // ShareActivity; the resolved component is then set on the intent so the launch uses it.
        share.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.getComponentName());
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());

        ReactRootView root = start(share);
        assertEquals("CalnoliaShare", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertArrayEquals(new String[] {"evelo"}, props.getStringArray("tenant"));
        assertEquals("calnolia", props.getString("project"));
        assertEquals("Evelo", props.getString("appname"));
        // For image/jpeg with a stream extra, the Uri is passed as its string form and share_type
        // is image.
        assertEquals(image.toString(), props.getString("share_file"));
        assertEquals("image", props.getString("share_type"));

        // Text shares keep the base props but get neither share key.
        props = start(new Intent(Intent.ACTION_SEND).setType("text/plain")).getAppProperties();
        assertEquals("Evelo", props.getString("appname"));
        assertFalse(props.containsKey("share_file"));
        assertFalse(props.containsKey("share_type"));
        // An image type without EXTRA_STREAM also gets no share_file, so both the type and the
        // stream are needed.
        props = start(new Intent(Intent.ACTION_SEND).setType("image/png")).getAppProperties();
        assertFalse(props.containsKey("share_file"));
    }

    @Test
    public void savedFragmentStateIsDroppedBeforeRestore() {
        Bundle saved = new Bundle();
        saved.putBundle("android:fragments", new Bundle());
        // A bare ACTION_MAIN intent is enough, since only onCreate's handling of the saved bundle
        // is checked.
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_MAIN)).create(saved);
        assertFalse(saved.containsKey("android:fragments"));
    }
}
