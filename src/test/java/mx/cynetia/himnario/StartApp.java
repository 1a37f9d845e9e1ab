package mx.cynetia.himnario;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.bridge.AdWebView;
import app.catalog.UserAgentTask;
import app.player.AdManager;
import app.playlist2.AdInfo;
import app.util.AppUtils;
import mx.cynetia.himnario.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric as the launcher does (the manifest's launcher activity, or the
 * activity that handles the URI given in -Dstart.uri) and prints the visible texts of the shown
 * screen, top to bottom, of a dialog shown over it and of a new toast; writes the window to
 * target/screen.png. -Dstart.click names views or options-menu items by id, comma-separated, to
 * tap one after another (id=text types the text into that view, ime:id presses the keyboard's
 * action key on it), printing the screen after each; a view not on the screen is looked up in the
 * dialog shown, android:name (or a name the app lacks) names a platform id such as a dialog's
 * android:button1, and an activity of the app that a tap starts becomes the screen.
 * -Dstart.server points the app's backend and media host at a stand-in server (stubs/server).
 * -Dstart.user=uid,email,name,provider names the user that the sign-in screen (FirebaseUI, not
 * served) signs in. Posted notifications print after the screen (title | text | actions). Not a
 * test: run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int toasts;

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("start.uri", "");
        String server = System.getProperty("start.server", "");
        if (!server.isEmpty()) {
            UserAgentTask.apiBase = server;
            UserAgentTask.mediaBase = server;
        }
        // Robolectric has no Play services: the host reports them present (ads and billing ask).
        AppUtils.INSTANCE.setPlayServicesAvailable(true);
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("No activity of the manifest handles " + intent);
        }
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (!server.isEmpty()) {
            // Lets the Mobile Ads banner's no fill move on to the house ad from the server.
            ShadowLooper.idleMainLooper(AdManager.retryDelay, TimeUnit.MILLISECONDS);
        }
        activity = print(activity, type.getSimpleName() + (uri.isEmpty() ? "" : " " + uri));
        for (String name : System.getProperty("start.click", "").split(",")) {
            if (name.trim().isEmpty()) continue;
            String[] typed = name.split("=", 2);
            boolean ime = typed[0].trim().startsWith("ime:");
            String idName = typed[0].trim().replace("ime:", "").replace("android:", "");
            int id = typed[0].contains("android:") ? 0 : activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android");
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            View target = id == 0 ? null : find(activity.getWindow().getDecorView(), id, typed.length == 2 || ime);
            if (target == null && id != 0 && dialog != null && dialog.isShowing()) {
                target = find(dialog.getWindow().getDecorView(), id, false);
            }
            if (target != null && typed.length == 2) {
                ((TextView) target).setText(typed[1]);
            } else if (target != null && ime) {
                ((TextView) target).onEditorAction(((TextView) target).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
            } else if (target != null) {
                target.performClick();
            } else if (id == 0 || !org.robolectric.Shadows.shadowOf(activity).clickMenuItem(id)) {
                throw new IllegalStateException("No view or menu item with id " + name + " on the screen");
            }
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Host.run(); // the tap and setup() move the clock on: fetch what they asked for before the app polls
            activity = print(activity, activity.getClass().getSimpleName() + " after a tap on " + name.trim());
        }
    }

    @After
    public void leave() {
        AppUtils.INSTANCE.setPlayServicesAvailable(null);
    }

    /**
     * Lets the app settle, then prints the visible texts top to bottom and draws the window; a main
     * activity that was destroyed and made anew (a theme pick) is followed, and the one printed is
     * returned.
     */
    private Activity print(Activity activity, String heading) throws Exception {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Host.run();
            Host.signIn(activity, System.getProperty("start.user"));
        }
        if (activity instanceof MainActivity && activity.isDestroyed() && MainActivity.instance != activity) {
            activity = MainActivity.instance;
        }
        View root = activity.getWindow().getDecorView();
        List<int[]> places = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(root, places, texts);
        Integer[] order = new Integer[texts.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> places.get(a)[1] != places.get(b)[1]
                ? Integer.compare(places.get(a)[1], places.get(b)[1])
                : Integer.compare(places.get(a)[0], places.get(b)[0]));
        System.out.println("== " + heading);
        for (Integer i : order) {
            System.out.println(texts.get(i));
        }
        ViewGroup ads = activity.findViewById(R.id.ad_layout);
        for (int i = 0; ads != null && i < ads.getChildCount(); i++) {
            View ad = ads.getChildAt(i);
            if (ad.getTag() instanceof AdInfo) {
                org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = ad instanceof AdWebView ? org.robolectric.Shadows.shadowOf(((AdWebView) ad).webView).getLastLoadDataWithBaseURL() : null;
                System.out.println("== ad container: " + ((AdInfo) ad.getTag()).network + (ad.getVisibility() == View.VISIBLE ? " shown " : " hidden ") + (page == null ? "" : page.data.replaceAll(".*<body>|</body>.*", "")));
            }
        }
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("== toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), new ArrayList<>(), dialogTexts);
            System.out.println("== dialog: " + String.join(" | ", dialogTexts));
        }
        NotificationManager notes = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification note : org.robolectric.Shadows.shadowOf(notes).getAllNotifications()) {
            List<String> noteTexts = new ArrayList<>(List.of(String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TITLE)),
                    String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT))));
            for (Notification.Action action : note.actions == null ? new Notification.Action[0] : note.actions) noteTexts.add(String.valueOf(action.title));
            System.out.println("== notification: " + String.join(" | ", noteTexts));
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== window drawn to target/screen.png");
        }
        return activity;
    }

    /** The view with that id, depth first; a text field when one is to be typed into. */
    private static View find(View view, int id, boolean textField) {
        if (view.getId() == id && (!textField || view instanceof TextView)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, textField);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<int[]> places, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                int[] place = new int[2];
                view.getLocationOnScreen(place);
                places.add(place);
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), places, texts);
            }
        }
    }
}
