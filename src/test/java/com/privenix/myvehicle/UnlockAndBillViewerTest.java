/*
 * Tests the unlock screen and the bill viewer under Robolectric. The unlock tests build the
 * purchase screen for a new vehicle and read its unlocked flag, once with the normal billing code
 * and once with AdManager shadowed to report the unlimited product as bought. The viewer tests
 * build WebViewActivity from an intent and read the URL its WebView last loaded.
 */
package com.privenix.myvehicle;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.privenix.billing.AdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unlock through the billing stand-in, and the bill viewer. */
public class UnlockAndBillViewerTest extends AppTest {

    /** A paid store: the unlimited product is bought. */
    @Implements(AdManager.class)
    public static class ShadowPaidAdManager {
        /**
         * Answers the unlimited-product check with true, so the screen finds the app paid during
         * setup.
         */
        @Implementation
        protected boolean isUnlimitPurchased() {
            return true;
        }
    }

    private InAppPurchaseActivity unlockScreen() {
        Intent intent = new Intent(context, InAppPurchaseActivity.class)
                .putExtra(AppKeys.dbIdKey, addVehicle("Honda", "City"))
                .putExtra(AppKeys.EXTRA_ADS_FLAG, true);
        return Robolectric.buildActivity(InAppPurchaseActivity.class, intent).setup().get();
    }

    @Test
    public void unlockButtonLeavesTheAppUnpaid() {
        InAppPurchaseActivity a = unlockScreen();
        a.findViewById(R.id.unlimit_but).performClick();
        // Without the shadow, the click does not mark the screen unlocked.
        assertFalse(a.unlocked);
    }

    @Test
    @Config(shadows = ShadowPaidAdManager.class)
    public void paidStatusCheckUnlocks() {
        assertTrue(unlockScreen().unlocked);
    }

    private String loadedUrl(Intent intent) {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The shadow WebView records the last URL passed to loadUrl.
        return shadowOf((WebView) a.findViewById(R.id.new_detail)).getLastLoadedUrl();
    }

    @Test
    public void viewerLoadsTheGivenUrl() {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, Uri.parse("https://example.com/bill.pdf"));
        assertEquals("https://example.com/bill.pdf", loadedUrl(intent));
    }

    @Test
    public void viewerWritesStoredBillToTempFileAndLoadsItsUri() throws Exception {
        // The bytes include 0 and -1, so the comparison shows that raw bytes survive the database
        // and the file write unchanged.
        byte[] bytes = {37, 80, 68, 70, 0, -1, 10};
        ContentValues values = new ContentValues();
        values.put("sid", 1);
        values.put("content", bytes);
        values.put("filename", "bill");
        values.put("file_ext", "pdf");
        long rowId = db().insertBill(values);

        String url = loadedUrl(new Intent(context, WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_ROW_ID, rowId));
        Uri uri = Uri.parse(url);
        assertEquals("content", uri.getScheme());
        assertEquals("com.privenix.myvehicle.fileprovider", uri.getAuthority());
        // The uri's path is relative to the cache folder, as FileProvider resolves it, so joining
        // the two finds the file the viewer wrote.
        File file = new File(context.getCacheDir(), uri.getPath());
        assertTrue(file.getName().startsWith("myvehicle_"));
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }
}
