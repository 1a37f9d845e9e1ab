package mx.cynetia.himnario.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import app.lookup.LookupResult;
import app.playlist2.ResourceRequest;

import compat.BaseActivity;

import mx.cynetia.himnario.R;

/**
 * Shows one hymn page over the whole screen. Opened by MainActivity.handleEvent (action 100) with
 * the extras VERSION_SELECCIONADA, HIMNO_SELECCIONADO, TYPE (image or music-sheet) and PAGE; the
 * page image is the downloaded file the hymn pager shows, and nothing is shown while it is not
 * downloaded. The statics tell other code whether it is open, started or in the foreground.
 */
public class FullscreenActivity extends BaseActivity {
    public static FullscreenActivity instance;
    /** Same object as instance, under the name older callers use. */
    public static FullscreenActivity activity;
    /** True from onCreate until onDestroy. */
    public static boolean isOpen;
    public static boolean isStarted;
    public static boolean isResumed;
    /** True while started, as isStarted. */
    public static boolean active;

    public String version;
    public Integer number;
    public String type;
    public Integer page;

    public static boolean isInForeground() {
        return isResumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        activity = this;
        isOpen = true;
        version = getIntent().getStringExtra("mx.cynetia.himnario.VERSION_SELECCIONADA");
        number = (Integer) getIntent().getSerializableExtra("mx.cynetia.himnario.HIMNO_SELECCIONADO");
        type = getIntent().getStringExtra("mx.cynetia.himnario.TYPE");
        page = (Integer) getIntent().getSerializableExtra("mx.cynetia.himnario.PAGE");
        setContentView(R.layout.activity_fullscreen);
        ResourceRequest request = new ResourceRequest(type, version, number, false, false);
        // Page 0 is read as offset 1, as the hymn pager does.
        request.offset = page == null || page == 0 ? 1 : page;
        LookupResult result = request.findLocalFile(true);
        if (result.found) {
            ImageView image = findViewById(R.id.img_hymn);
            image.setImageDrawable(Drawable.createFromPath(result.path));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
        active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOpen = false;
        if (instance == this) {
            instance = null;
            activity = null;
        }
    }
}
