/*
 * Opens hymn links in MainActivity and checks how hymn images and music sheets are fetched,
 * stored, shown, kept between openings and inverted at night. Each test gets a new temporary
 * folder for ServerTest.start, and serve writes a generated JPEG under its "media" subfolder. As a
 * result, only files a test serves can be fetched, and a missing one ends in the "La descarga ha
 * fallado." toast. landed asks ResourceRequest whether the app has stored a file locally, and
 * waits go through ServerTest.until.
 */
package mx.cynetia.himnario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.catalog.UserAgentTask;
import app.player.HymnCache;
import app.playlist2.ResourceRequest;
import app.velmeza.pager.HymnPagerAdapter;
import mx.cynetia.himnario.activity.FullscreenActivity;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.util.MessageUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Hymn images, music sheets and the page's downloads, fetched from the stand-in server's media
 * route. Robolectric's files lie under a folder named after the test, and the app writes a path
 * holding "Download" through the MediaStore: test names here avoid that word.
 */
@RunWith(RobolectricTestRunner.class)
public class HymnImageTest {

    private Process server;
    private File folder;
    /**
     * Set only by tapToFullscreen. JUnit builds a new test instance per test, so this is null in
     * every test that never opens fullscreen.
     */
    private ActivityController<FullscreenActivity> fullscreen;

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        server = ServerTest.start(folder);
    }

    /**
     * Tears down the fullscreen activity and any dialog that MessageUtil.lastDialog still points
     * at, before the server stops. lastDialog is static, so it outlives the test that opened it.
     */
    @After
    public void stopServer() {
        if (fullscreen != null) fullscreen.pause().stop().destroy();
        if (MessageUtil.lastDialog != null) MessageUtil.lastDialog.dismiss();
        ServerTest.stop(server);
    }

    /** Opens the hymn link and waits for its pages, running the host's part meanwhile. */
    private static MainActivity open(String link) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        ServerTest.until(() -> HymnPageTest.shown(activity) != null);
        return activity;
    }

    /** Puts a JPEG on the server as file n of the type (a page-map position, not a hymn number). */
    private void serve(String type, int n) throws Exception {
        // The file's place under the folder mirrors the URL: a URL of mediaBase followed by S is
        // written to folder/media followed by S.
        String url = HymnCache.buildMediaUrl(type, "2009", n, null, true);
        File served = new File(folder, "media" + url.substring(UserAgentTask.mediaBase.length()));
        served.getParentFile().mkdirs();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 30 by 40 RGB image encoded as JPEG. Its content does not matter, only that it
        // decodes.
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Files.write(served.toPath(), jpeg.toByteArray());
    }

    private static boolean landed(String type, int n) {
        // found becomes true only once the app has saved that file on the device.
        return new ResourceRequest(type, "2009", n, true, false).findLocalFile(true).found;
    }

    private static ImageView photo(MainActivity activity) {
        return HymnPageTest.page(activity).findViewById(R.id.photo_view);
    }

    /** Taps the view and opens the FullscreenActivity the tap started. */
    private FullscreenActivity tapToFullscreen(MainActivity activity, View view) throws Exception {
        view.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        fullscreen = Robolectric.buildActivity(FullscreenActivity.class, started).setup();
        // Lets the host create any service the fullscreen activity started and fetch its pending
        // downloads before the test inspects it.
        Host.run();
        return fullscreen.get();
    }

    @Test
    public void fullscreenFromTheImageShowsThatPageSwipesAndFetchesAMissingOne() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        // Images 3 and 4 are served and image 2 is not, so the neighbour on one side can land and
        // the other cannot.
        serve("image", 3);
        serve("image", 4);
        activity.findViewById(R.id.switch_image).performClick();
        ServerTest.until(() -> photo(activity).getDrawable() != null);

        FullscreenActivity shown = tapToFullscreen(activity, photo(activity));
        ViewPager pager = shown.findViewById(R.id.pager_fullscreen);
        // Pager positions start at 0: hymn 3 sits at position 2, and position 3 holds hymn 4.
        assertEquals(213, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(((ImageView) pager.findViewWithTag(3)).getDrawable());
        // Waits for both the view tagged 4 and the failure toast. Afterwards image 4 has landed
        // and image 2 has not.
        ServerTest.until(() -> pager.findViewWithTag(4) != null && "La descarga ha fallado.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(landed("image", 4));
        assertFalse(landed("image", 2));
        assertEquals("La descarga ha fallado.", ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(3);
        assertNotNull(((ImageView) pager.findViewWithTag(4)).getDrawable());
    }

    @Test
    public void menuItemOpensThePageButtonsDialog() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        shadowOf(activity).clickMenuItem(R.id.action_download);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list rows are laid out asynchronously, so the test waits until all four exist before
        // reading their texts.
        ServerTest.until(() -> dialog.getListView().getChildCount() == 4);
        String texts = StartTest.texts(dialog.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Descargar - Himno # 3") && texts.contains("Partitura"));
    }

    @Test
    public void dialogFetchesTheChosenFilesAndThePageShowsTheImage() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        serve("cantado", 3);
        serve("image", 3);
        // Sheet file 4 belongs to hymn 3 here, because serve takes a page-map position, not a hymn
        // number.
        serve("music-sheet", 4);
        activity.findViewById(R.id.icon_download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        ServerTest.until(() -> choices.getChildCount() == 4);
        // Only rows 0 and 1 are ticked. The cantado file is served too but must not be stored, as
        // the assertion below checks.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerTest.until(() -> landed("image", 3) && landed("music-sheet", 4));
        assertTrue(landed("image", 3) && landed("music-sheet", 4));
        assertFalse(new ResourceRequest("cantado", "2009", 3, false, false).findLocalFile(true).found);

        activity.findViewById(R.id.switch_image).performClick();
        // The image is already local, so the progress view is gone right after switching.
        assertEquals(View.GONE, HymnPageTest.page(activity).findViewById(R.id.image_progress).getVisibility());
        ServerTest.until(() -> photo(activity).getDrawable() != null);
        assertNotNull(photo(activity).getDrawable());
    }

    @Test
    public void imageTheServerLacksShowsTheRetryPanelAndTheError() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        // Nothing is served in this test, so the fetch fails and the page shows its retry panel.
        activity.findViewById(R.id.switch_image).performClick();
        ServerTest.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("La descarga ha fallado.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, HymnPageTest.page(activity).findViewById(R.id.retry_panel).getVisibility());
    }

    @Test
    public void chosenTextImageOrSheetIsKeptOnReopen() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        // The chosen view lives in the static HymnPagerAdapter.mediaType. Each new activity must
        // reopen with it: "music-sheet" after the sheet, null after text.
        activity.findViewById(R.id.switch_music_sheet).performClick();
        MainActivity again = open("himnario://hymn/2009/3");
        assertEquals(View.VISIBLE, HymnPageTest.page(again).findViewById(R.id.media_layout).getVisibility());
        assertEquals("music-sheet", HymnPagerAdapter.mediaType);
        again.findViewById(R.id.switch_text).performClick();
        MainActivity third = open("himnario://hymn/2009/3");
        assertEquals(View.VISIBLE, HymnPageTest.page(third).findViewById(R.id.text_layout).getVisibility());
        assertEquals(null, HymnPagerAdapter.mediaType);
    }

    @Test
    public void nextPageButtonShowsTheSheetsSecondPage() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/2");
        // Hymn 2's sheet spans files 2 and 3. The next-page button brings file 3 in, after which
        // its label reads "Página 1".
        serve("music-sheet", 2);
        serve("music-sheet", 3);
        activity.findViewById(R.id.switch_music_sheet).performClick();
        ServerTest.until(() -> photo(activity).getDrawable() != null);
        TextView next = HymnPageTest.page(activity).findViewById(R.id.button_next_page);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        ServerTest.until(() -> landed("music-sheet", 3) && photo(activity).getDrawable() != null);
        assertTrue(landed("music-sheet", 3));
        assertNotNull(photo(activity).getDrawable());
        assertEquals("Página 1", next.getText().toString());
    }

    @Test
    @Config(qualifiers = "+night")
    public void imagesAreInvertedAtNight() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        serve("image", 3);
        activity.findViewById(R.id.switch_image).performClick();
        ServerTest.until(() -> photo(activity).getDrawable() != null);
        // The night qualifier must give both the page image and the fullscreen image tagged 3 a
        // color filter.
        assertNotNull(photo(activity).getColorFilter());
        FullscreenActivity shown = tapToFullscreen(activity, HymnPageTest.page(activity).findViewById(R.id.button_fullscreen));
        assertNotNull(((ImageView) shown.findViewById(R.id.pager_fullscreen).findViewWithTag(3)).getColorFilter());
    }
}
