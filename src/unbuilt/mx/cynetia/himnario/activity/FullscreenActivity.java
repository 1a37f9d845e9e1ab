package mx.cynetia.himnario.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The fullscreen hymn page screen. Only the members AppUtils reads are here: the running
 * instance and whether it is started (the core helper writes the screen itself).
 */
public class FullscreenActivity extends AppCompatActivity {
    public static FullscreenActivity instance;
    public static boolean isStarted = false;
}
