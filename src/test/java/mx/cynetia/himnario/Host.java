package mx.cynetia.himnario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.Pair;
import android.view.Surface;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import com.google.android.exoplayer2.util.MimeTypes;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android's part in runs that Robolectric, the host here, lacks: it creates no service the app
 * starts, its DownloadManager fetches nothing and its MediaCodec has no MP3 decoder. {@link #run()}
 * creates each service the app started (with the decoder in place) or hands a running one the new
 * start, and lists it as running; destroys each one the app stopped or that stopped itself; and fetches each new
 * download request's URL into its destination, reporting its status. As Android's DownloadManager
 * does, {@link Downloads} reads -1 as the total size of a request not fetched yet;
 * robolectric.properties registers it for every run.
 * {@link #signIn} plays the sign-in screen that FirebaseUI would show.
 */
public final class Host {

    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private static int starts;

    public static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ComponentName name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) stop(name, activities);
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName name = start.getComponent();
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(activities.getRunningServices(Integer.MAX_VALUE));
            if (running.stream().noneMatch(info -> info.service.equals(name))) {
                mp3Decoder();
                services.put(name, Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), start).create());
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = name;
                running.add(info);
                shadowOf(activities).setServices(running);
            }
            services.get(name).withIntent(start).startCommand(0, ++starts);
        }
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            stop(stop.getComponent(), activities);
        }
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                DownloadManager.Request request = shadowOf(downloads).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                if (shadowOf(request).getStatus() == 0) fetch(shadowOf(request));
            }
        }
    }

    private static void stop(ComponentName name, ActivityManager activities) {
        ServiceController<? extends Service> stopped = services.remove(name);
        if (stopped == null) return;
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(activities.getRunningServices(Integer.MAX_VALUE));
        running.removeIf(info -> info.service.equals(name));
        shadowOf(activities).setServices(running);
        stopped.destroy();
    }

    /**
     * If the activity's next started activity is FirebaseUI's sign-in, signs in the user named
     * "uid,email,name,provider" (through the FirebaseAuth stand-in) and answers RESULT_OK.
     */
    public static void signIn(Activity activity, String user) {
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        if (user == null || next == null || !"com.firebase.ui.auth.SIGN_IN".equals(next.intent.getAction())) return;
        shadowOf(activity).getNextStartedActivityForResult();
        String[] f = user.split(",");
        UserInfo provider = new UserInfo() {
            public String getUid() { return f[0]; }
            public String getProviderId() { return f[3]; }
        };
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser() {
            public String getUid() { return f[0]; }
            public String getProviderId() { return "firebase"; }
            public String getEmail() { return f[1]; }
            public String getDisplayName() { return f[2]; }
            public List<UserInfo> getProviderData() { return List.of(this, provider); }
        });
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * The device's MP3 decoder, which Robolectric's MediaCodec lacks: for each Layer III frame
     * ExoPlayer's extractor hands it, it gives back that frame's samples (1152 for MPEG-1, 576
     * for MPEG-2) of 16-bit PCM as silence, which is what the tests' silent frames decode to.
     */
    private static void mp3Decoder() {
        String name = "host.mp3.decoder";
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_MPEG);
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(8192, 9216, new ShadowMediaCodec.CodecConfig.Codec() {
            private int channels;

            @Override
            public void onConfigured(MediaFormat input, Surface surface, MediaCrypto crypto, int flags) {
                channels = input.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                if (in.remaining() < 4) return;
                int samples = (in.get(in.position() + 1) & 0x18) == 0x18 ? 1152 : 576;
                in.position(in.limit());
                out.put(new byte[samples * 2 * channels]);
            }
        }));
    }

    /** DownloadManager as the host answers it: see the class comment. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            shadowOf(request).setTotalSize(-1);
            return id;
        }
    }

    private static void fetch(ShadowDownloadManager.ShadowRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            for (Pair<String, String> header : request.getRequestHeaders()) connection.setRequestProperty(header.first, header.second);
            try (InputStream in = connection.getInputStream()) {
                long size = Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
                request.setTotalSize(size);
                request.setBytesSoFar(size);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (Exception e) {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
    }
}
