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

import app.catalog.UserAgentTask;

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
 * screen, top to bottom, and of a dialog shown over it; writes the window to target/screen.png.
 * -Dstart.click names views or options-menu items by id, comma-separated, to tap one after another
 * (id=text types the text into that view, ime:id presses the keyboard's action key on it),
 * printing the screen after each. -Dstart.server points the app's backend and media host at a
 * stand-in server (stubs/server). Posted notifications print after the screen (title | text |
 * actions). Not a test: run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("start.uri", "");
        String server = System.getProperty("start.server", "");
        if (!server.isEmpty()) {
            UserAgentTask.apiBase = server;
            UserAgentTask.mediaBase = server;
        }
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
        print(activity, type.getSimpleName() + (uri.isEmpty() ? "" : " " + uri));
        for (String name : System.getProperty("start.click", "").split(",")) {
            if (name.trim().isEmpty()) continue;
            String[] typed = name.split("=", 2);
            boolean ime = typed[0].trim().startsWith("ime:");
            int id = activity.getResources().getIdentifier(typed[0].trim().replace("ime:", ""), "id", activity.getPackageName());
            View target = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
            if (target != null && typed.length == 2) {
                ((TextView) target).setText(typed[1]);
            } else if (target != null && ime) {
                ((TextView) target).onEditorAction(((TextView) target).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
            } else if (target != null) {
                target.performClick();
            } else if (id == 0 || !org.robolectric.Shadows.shadowOf(activity).clickMenuItem(id)) {
                throw new IllegalStateException("No view or menu item with id " + name + " on the screen");
            }
            print(activity, "after a tap on " + name.trim());
        }
    }

    /** Lets the app settle, then prints the visible texts top to bottom and draws the window. */
    private static void print(Activity activity, String heading) throws Exception {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Host.run();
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
