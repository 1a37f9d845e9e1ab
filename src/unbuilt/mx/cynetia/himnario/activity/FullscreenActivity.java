package mx.cynetia.himnario.activity;

import android.os.Bundle;

import compat.BaseActivity;

import mx.cynetia.himnario.R;

/**
 * Shows one hymn page over the whole screen. Opened by MainActivity.handleEvent (action 100) with
 * the extras VERSION_SELECCIONADA, HIMNO_SELECCIONADO, TYPE and PAGE. The statics tell other code
 * whether it is open, started or in the foreground.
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
