/*
 * Checks under Robolectric that ManifestData reads the product id, platform name and top-up
 * channel level from the test application's manifest metadata. It also checks that getInt returns
 * the caller's default when a key is missing or its value is not a number.
 */
package id.co.raltatec.android.sdk.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestDataTest {

    @Test
    public void readsTheManifestValues() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("P1001", ManifestData.getProductId(context));
        assertEquals("Bluefin Games", ManifestData.getPlatform(context).getName());
        assertEquals(5, ManifestData.getTopupChannelLevel(context));
    }

    @Test
    public void getIntFallsBackToTheDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Puts a non-numeric entry into the application's metadata so that getInt is tested
        // against a value that cannot be parsed, not only against an absent key.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        info.metaData.putString("not.a.number", "twelve");
        assertEquals(Integer.valueOf(7), ManifestData.getInt(context, "absent.key", 7));
        assertEquals(Integer.valueOf(7), ManifestData.getInt(context, "not.a.number", 7));
    }
}
