package app.playlist;

// The default kind of app.playlist.PlaylistSyncTask2: decrypts the server configuration into
// MainActivity.jsonData. The app never constructs this kind (TaskResultCallback builds kind 0
// only), and it needs AppConstants.encodedKey, a key the tree does not hold (hidden data: no key
// or decoder is written for it). Moved here from src/main/java/app/playlist/PlaylistSyncTask2.java,
// with the field and constructor it reads.

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONObject;

import app.catalog.AppConstants;
import app.config.ConfigApplier;

public final class PlaylistSyncTask2 {
    public final int kind;
    public PlaylistSyncTask2(int kind) { this.kind = kind; }
	public final void execute(Object[] results) {
		switch(kind) {
		default: {
		String[] google2= (String[]) results;
		if (google2.length > 0 && google2[0] != null) {
			try {
				byte[] bytes = AppConstants.encodedKey.getBytes();
				SecretKeySpec keySpec = new SecretKeySpec(bytes, "Blowfish");
				byte[] dataBytes = Base64.decode(google2[0], Base64.DEFAULT);
				Cipher cipher = Cipher.getInstance("Blowfish");
				cipher.init(Cipher.DECRYPT_MODE, keySpec);
				byte[] values = cipher.doFinal(dataBytes);
				String valueString = new String(values, StandardCharsets.UTF_8);
				MainActivity.jsonData = new JSONObject(valueString);
				com.facebook.appevents.g_2.t();
				if (MainActivity.callPermissionGranted)
					ConfigApplier.apply();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return;
	}
		}
	}
}
