/*
 * Applies the caching toggle. Choosing yes turns download caching on. Choosing no turns it off
 * and, when hasStoragePermission reports false, requests a permission chosen by Android version.
 * Uncheck events are ignored.
 */
package app.playlist;

import android.Manifest;
import android.os.Build;

import com.google.android.material.button.MaterialButtonToggleGroup;

import mx.cynetia.himnario.R;

public final class PermissionListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int permission, boolean result) {
        if (result) {
            if (R.id.button_caching_no == permission) {
                com.bumptech.glide.d_2.setDownloadToCache(false);
                if (!com.facebook.appevents.j.hasStoragePermission()) {
				  // API 33 and above request READ_MEDIA_AUDIO, 29 to 32 request
				  // READ_EXTERNAL_STORAGE, and older releases request WRITE_EXTERNAL_STORAGE.
				  if(Build.VERSION.SDK_INT >= 29) {
					  if(Build.VERSION.SDK_INT >= 33) {
						com.facebook.appevents.j.requestPermission(Manifest.permission.READ_MEDIA_AUDIO);
					  }else{
                          com.facebook.appevents.j.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
					  }
				  }else{
					com.facebook.appevents.j.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				  }
                }
            } else if (R.id.button_caching_yes == permission) {
                com.bumptech.glide.d_2.setDownloadToCache(true);
            }
        }
    }
}
