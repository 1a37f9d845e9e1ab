/*
 * Runs MainActivity under Robolectric against a local server that ServerTest starts in a temporary
 * folder, and checks the banner area R.id.ad_layout. Each test writes or leaves the server's
 * ads.json, builds the activity, and moves the main looper past AdManager.retryDelay so the first
 * unit's no fill gives way to the house ad, an AdWebView. report then plays the web view's part:
 * it finishes the page and has the page script pass the body size to the "Android" bridge. Setup
 * marks Play services present, and teardown resets the static AdManager and ConsentState fields,
 * which outlive each activity.
 */
package mx.cynetia.himnario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import ads.bridge.AdScriptBridge;
import ads.bridge.AdWebView;
import app.player.AdManager;
import app.player.ConsentState;
import app.playlist2.AdInfo;
import app.util.AppUtils;
import mx.cynetia.himnario.activity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Banner ads: consent at start, the Mobile Ads unit's no fill, the house ad from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Process server;
    private File folder;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // A new folder for each test, so an ads.json that one test writes is never served to the
        // next.
        folder = Files.createTempDirectory("server").toFile();
        server = ServerTest.start(folder);
        // Robolectric has no Play services: the host reports them present.
        AppUtils.INSTANCE.setPlayServicesAvailable(true);
    }

    @After
    public void stop() throws Exception {
        ServerTest.stop(server);
        AppUtils.INSTANCE.setPlayServicesAvailable(null);
        // These statics keep their values from one activity to the next; without zeroing them,
        // preMeasuredHeightIsAppliedToTheFirstBanner could see a height cached by an earlier test
        // and pass or fail depending on test order.
        AdManager.cachedHeight = AdManager.adHeight = 0;
        AdManager.heightApplied = AdManager.adHeightSet = ConsentState.formDismissed = false;
        ConsentState.consentInfo = null;
    }

    private LinearLayout adLayout() {
        return activity.findViewById(R.id.ad_layout);
    }

    private AdWebView house() {
        // Searches the children rather than using a fixed index, because the layout also holds a
        // separator and, before the no fill, the Mobile Ads banner; returns null until the house
        // ad has been added.
        for (int i = 0; i < adLayout().getChildCount(); i++) {
            if (adLayout().getChildAt(i) instanceof AdWebView) return (AdWebView) adLayout().getChildAt(i);
        }
        return null;
    }

    /** Starts the app with the server's ad, waits out the Mobile Ads unit's no fill and returns the house ad once its page is loaded. */
    private AdWebView houseAd(String content) throws Exception {
        // The reply is a JSON array of objects with a content field, the shape AdEntity is read
        // from.
        String ads = new JSONArray().put(new JSONObject().put("content", content)).toString();
        Files.write(new File(folder, "ads.json").toPath(), ads.getBytes(StandardCharsets.UTF_8));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the main looper clock by AdManager.retryDelay, so the step that is delayed after
        // the first unit's no fill runs without a real wait.
        ShadowLooper.idleMainLooper(AdManager.retryDelay, TimeUnit.MILLISECONDS);
        // The reply comes from a separate server process, so this polls with until rather than
        // idling once; it ends when the house ad's web view has been given its HTML through
        // loadDataWithBaseURL.
        ServerTest.until(() -> house() != null && shadowOf(house().webView).getLastLoadDataWithBaseURL() != null);
        return house();
    }

    /** The page finishes loading and its script reports the body's size, as a web view runs it. */
    private static void report(AdWebView ad, String height) {
        // onPageFinished must come first: the assertion checks that it makes the client load a
        // javascript: URL calling Android.readBodySize, and only then is the bridge called with
        // width "320" and the given height.
        shadowOf(ad.webView).getWebViewClient().onPageFinished(ad.webView, null);
        assertTrue(shadowOf(ad.webView).getLastLoadedUrl().startsWith("javascript:Android.readBodySize("));
        ((AdScriptBridge) shadowOf(ad.webView).getJavascriptInterface("Android")).readBodySize("320", height);
    }

    @Test
    public void consentIsAskedAtStartAndTheFirstUnitLoads() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted work so the consent request made at start completes before the first
        // unit is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(ConsentState.consentInfo);
        assertTrue(ConsentState.formDismissed);
        // Each child of the ad layout carries its AdInfo as its tag; child 0 is the Mobile Ads
        // unit with priority 0.
        AdInfo first = (AdInfo) adLayout().getChildAt(0).getTag();
        assertEquals("admob", first.network);
        assertEquals(0, (int) first.priority);
    }

    @Test
    public void noFillMovesOnToTheHouseAdSizedByItsBody() throws Exception {
        AdWebView ad = houseAd("<p>Himnos en vivo</p>");
        assertTrue(shadowOf(ad.webView).getLastLoadDataWithBaseURL().data.contains("<body><p>Himnos en vivo</p></body>"));
        report(ad, "100");
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The web view truncates while the container rounds: with density 2.625 a reported 100
        // gives 262.5, so the web view gets 262 px and the layout gets 263 px.
        assertEquals((int) (100 * density), ad.webView.getLayoutParams().height);
        assertEquals(Math.round(100 * density), adLayout().getLayoutParams().height);
        // The separator and the house ad: the Mobile Ads banner that found no fill is gone.
        assertEquals(2, adLayout().getChildCount());
    }

    @Test
    public void emptyReplyHidesTheHouseAd() throws Exception {
        AdWebView ad = houseAd("");
        // A body height of 0 counts as an empty ad: after another retryDelay the house ad is
        // hidden, its AdInfo is marked not loaded, and the view tagged "separator" is removed.
        report(ad, "0");
        ShadowLooper.idleMainLooper(AdManager.retryDelay, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, ad.getVisibility());
        assertFalse(((AdInfo) ad.getTag()).loaded);
        assertNull(adLayout().findViewWithTag("separator"));
    }

    @Test
    public void preMeasuredHeightIsAppliedToTheFirstBanner() throws Exception {
        AdWebView ad = houseAd("<p>Himnos en vivo</p>");
        // The player shows the banner's container with it.
        activity.setBannerVisible(true);
        // Polls until the height has been measured; cachedHeight is then the top of R.id.adLayout,
        // a different id from the ad_layout that holds the banners.
        ServerTest.until(() -> AdManager.cachedHeight > 0);
        assertEquals(activity.findViewById(R.id.adLayout).getTop(), AdManager.cachedHeight);
        // Until the ad reports its size the container stays 1 px high; once the size is reported,
        // the cached height counts as applied.
        assertEquals(1, adLayout().getLayoutParams().height);
        report(ad, "100");
        assertTrue(AdManager.heightApplied);
    }
}
