package compat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompatActivity, so screens can use the support fragment
 * manager, the support action bar and support action modes.
 */
public class BaseActivity extends AppCompatActivity {
}
