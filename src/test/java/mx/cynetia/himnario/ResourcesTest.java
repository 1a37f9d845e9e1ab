package mx.cynetia.himnario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Classes, manifest and resources meet: an app layout inflates under the app theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appLayoutInflatesUnderAppThemeWithPinnedId() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.activity_hymnal, null);
        assertTrue(root instanceof Toolbar);
        assertEquals(R.id.toolbarHymnal, root.getId());
        assertEquals(2131427434, R.layout.activity_hymnal);
        assertEquals("Himnario", context.getString(R.string.app_name));
    }
}
