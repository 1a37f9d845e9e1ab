package mx.cynetia.himnario.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.catalog.AppConstants;
import app.catalog.PageMapLoader;

import compat.BaseActivity;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.adapter.HymnPageViewFullScreenAdapter;

/**
 * Pages through the book's images of one type over the whole screen. Opened by
 * MainActivity.handleEvent (action 100) with the extras VERSION_SELECCIONADA, HIMNO_SELECCIONADO,
 * TYPE (image or music-sheet) and PAGE, it starts on the image the hymn pager shows; the adapter
 * downloads missing images. The statics tell other code whether it is open, started or in the
 * foreground.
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
        ViewPager pager = findViewById(R.id.pager_fullscreen);
        pager.setAdapter(new HymnPageViewFullScreenAdapter(this, AppConstants.pageCountsByType.get(type + "-" + version), type, version));
        // The hymn's first image from the page map, then PAGE on from it; page 0 is read as 1, as
        // the hymn pager does. Pager positions start at 0.
        int first = PageMapLoader.findPageMapping(this, number, type, version);
        pager.setCurrentItem(first + (page == null || page == 0 ? 1 : page) - 2);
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
