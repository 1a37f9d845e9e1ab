/*
 * Main screen of the hymnal: it applies the stored theme and night mode, builds an edge-to-edge
 * window, and hosts a bottom navigation bar, a header area (app_container) whose root layout
 * setContentLayout swaps, and a fragment host (content) whose fragment replaceFragment swaps on a
 * background thread. Hymn links in launch or new intents start a HymnLinkTask thread. SongHolder
 * events from other screens go to handleEvent, which picks by action code between the player, a
 * detail page and a fullscreen activity. Static fields (instance, appContext, currentLayoutId, the
 * started and resumed flags) expose this activity's state to other classes. Lifecycle callbacks
 * run StartupTask, reset ad counters and release download overlays.
 */
package mx.cynetia.himnario.activity;

import app.support.DelegatingHolder;

import insets.WindowInsetsListener;

import billing.BillingCallback;

import tasks.HymnLinkTask;
import tasks.StartupTask;
import tasks.NavigationClickListener;
import tasks.FragmentSwapTask;

import app.velmeza.pager.HymnPagerAdapter;

import app.playlist.HymnDetailFragment;
import screens.HymnInteractionListener;
import app.playlist.HymnPagerFragment;
import app.playlist.HymnalTabsFragment;
import screens.FragmentListener;
import screens.PlaylistInteractionListener;
import app.playlist.PlaylistCallback;
import screens.ScreenListener;
import app.playlist.SearchFragment;
import app.playlist.SignInFragment;
import screens.DownloadAdminListener;

import app.player.BillingManager;
import app.player.DismissAction;
import app.player.AdManager;
import app.player.ConsentDismissListener;
import app.player.ConsentState;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import mx.cynetia.himnario.helper.AdMobHelper$2;

import callbacks.InitCallback;

import com.google.android.gms.security.ProviderInstaller;

import app.playlist2.SongHolder;
import app.playlist2.Song;

import androidx.core.view.ViewCompat;
import viewcompat.ViewTagStore;

import androidx.viewpager.widget.ViewPager;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.d_2;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import compat.BaseActivity;
import compat.ThemeValues;
import compat.ThemeManager;

import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.fragment.PlayerFragment;

import widgets.WidgetSettings;

import org.json.JSONObject;

import app.util.AppUtils;
import app.catalog.UserAgentTask;
import androidx.core.view.WindowInsetsControllerCompat;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import mx.cynetia.himnario.util.MessageUtil;
import androidx.core.view.WindowCompat;
import logging.LogRunnable;
import overlays.ProgressOverlay;

public class MainActivity extends BaseActivity implements FragmentListener, HymnInteractionListener, ScreenListener, PlaylistInteractionListener, PlaylistCallback, DownloadAdminListener {
	/**
	 * Set in onCreate; onRequestPermissionsResult reads the request code and finds views through
	 * it rather than through this.
	 */
	public static MainActivity instance;
	public static Context appContext;
	public static JSONObject jsonData;
    /**
     * True from onStart until onStop; isResumed is set only at the end of onResume and is cleared
     * by onStart, onPause and onStop.
     */
    public static boolean isStarted = false;
    public static boolean isResumed = false;
    /**
     * Last layout passed to setContentLayout, even when that call changed nothing; being static,
     * it outlives the activity, so onCreate can restore it after recreation.
     */
    public static Integer currentLayoutId;
	public BillingClient billingClient;
	public BottomNavigationView navigation;
	public final ConcurrentHashMap cache = new ConcurrentHashMap<>();
	public final HashSet registeredKeys = new HashSet<>();
	public static FirebaseAnalytics firebaseAnalytics;
	/**
	 * Registered in onCreate as the bottom navigation's item-selected listener.
	 */
	public final DelegatingHolder navigationListener = new DelegatingHolder(this, 17);
	public BillingManager playbackController;
	/**
	 * Kept so showHome puts the same tabs instance back instead of building a new one.
	 */
	public HymnalTabsFragment homeFragment;
	public int permissionRequestCode = 1;
	/**
	 * Set true only when phone-state access is granted while no pause-on-call choice is stored.
	 */
	public static boolean callPermissionGranted;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The stored theme's night mode applies before the window is made, as the settings' pick
		// applies it.
		int uiMode = d_2.getUiMode(this);
		// Stored values 3 to 5 select the custom themes below and all map to mode 1
		// (MODE_NIGHT_NO); smaller values pass unchanged, so 4 gives 1 and 2 gives 2.
		AppCompatDelegate.setDefaultNightMode(uiMode > 2 ? 1 : uiMode);
		super.onCreate(savedInstanceState);
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		appContext = getApplicationContext();
		instance = this;
		BillingManager mc = new BillingManager();
		// Looper.myLooper() is the main looper here, because onCreate runs on the UI thread.
		mc.handler = new Handler(Looper.myLooper());
		mc.billingListener = new BillingCallback(mc, 10);
		playbackController = mc;
        // Themes must be set before setContentView so the inflated views use them; any value
        // outside 3 to 5 keeps the manifest theme.
        int savedTheme = d_2.getUiMode(appContext);
        if (savedTheme == 3) {
            setTheme(R.style.ThemeThree);
        } else if (savedTheme == 4) {
            setTheme(R.style.ThemeFour);
        } else if (savedTheme == 5) {
            setTheme(R.style.ThemeFive);
        }
		setContentView(R.layout.activity_main);
		navigation = findViewById(R.id.navigation);
		navigation.setOnNavigationItemSelectedListener(navigationListener);
		if (findViewById(R.id.content) != null) {
			// Added only on a fresh start: after recreation the fragment manager restores its
			// fragments, and adding again would stack a second copy; commitAllowingStateLoss does
			// not throw if state was already saved.
			if (savedInstanceState == null && !isFinishing() && !isDestroyed()) {
				androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
				androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
				if (homeFragment == null) {
					homeFragment = new HymnalTabsFragment();
				}
				ft.add(R.id.content, homeFragment, null);
				ft.commitAllowingStateLoss();
			}
		}
		// On a fresh start the hymnal header is shown; after recreation the last static layout is
		// reused.
		Integer layoutId = savedInstanceState != null && currentLayoutId != null
			? currentLayoutId
			: R.layout.activity_hymnal;
        setContentLayout(layoutId);
		Window window = getWindow();
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
		int color = typedValue.data;
		// On API 35 and later, setStatusBarColor has no effect, so the primary color reaches the
		// bars only through the insets listener below.
		if (Build.VERSION.SDK_INT < VERSION_CODES.VANILLA_ICE_CREAM) {
			window.setStatusBarColor(color);
		}
		if (Build.VERSION.SDK_INT >= VERSION_CODES.O_MR1) {
			Window w2 = getWindow();
			View view = w2.getDecorView();
			// R and later wrap the platform insets controller; earlier versions drive the window
			// flags directly (WindowInsetsControllerCompat picks the implementation by API level).
			WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(w2, view);
			// Dark bar icons unless night mode is on: a uiMode with UI_MODE_NIGHT_YES gives
			// setAppearanceLightStatusBars(false).
			insetsController.setAppearanceLightStatusBars((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES);
			// Transparent, because the decor no longer fits system windows and content is drawn
			// behind the navigation bar.
			w2.setNavigationBarColor(Color.TRANSPARENT);
		}
		View mainRoot = findViewById(R.id.activityMainRoot);
		WindowInsetsListener listener = new WindowInsetsListener(color, 2, this);
		// Static reads kept for their class-initialization side effect.
		WeakHashMap tags = ViewTagStore.tagMap;
		ViewCompat.setOnApplyWindowInsetsListener(mainRoot, listener);
		ThemeValues themeValues = ThemeManager.defaultValues;
		int widgetMode = WidgetSettings.mode;
		// Keeps the display awake while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ExecutorService executor = UserAgentTask.executor;
		// Ads: the banner units, the container measured before the first ad, and consent, whose
		// dismissal (at once where none is required) refreshes the ads.
		AdManager.adUnitIds = getResources().getStringArray(R.array.ad_units);
		findViewById(R.id.adLayout).addOnLayoutChangeListener(new AdMobHelper$2(findViewById(R.id.ad_layout)));
		ConsentState.consentInfo = UserMessagingPlatform.getConsentInformation(this);
		// Errors from the consent update are dropped, so no form is shown then and start-up goes
		// on.
		ConsentState.consentInfo.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, new ConsentDismissListener()),
				formError -> {});
		// installIfNeededAsync must run on the UI thread (checkMainThread throws otherwise); any
		// failure here is swallowed so start-up continues.
		try {
			Context context = AppUtils.getActiveContext();
			InitCallback listener2 = new InitCallback(18);
			GoogleApiAvailabilityLight config = GoogleApiAvailabilityLight.getInstance();
			Preconditions.checkNotNull(context, "Context must not be null");
			Preconditions.checkMainThread("Must be called on the UI thread");
			ProviderInstaller.installIfNeededAsync(context, listener2);
		}  catch (Exception e) {}
		new Thread(new LogRunnable(1)).start();
        try {
		// If this throws, firebaseAnalytics stays null.
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		} catch (Exception e) {}
		// The launch intent is handled here and later intents in onNewIntent, so a link works
		// whether or not the activity already exists.
		handleIntent(getIntent());
    }

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new link instead of the launch intent.
		setIntent(intent);
		handleIntent(intent);
	}

	// Opens a hymn from a himnario://hymn/{version}/{number} or https .../hymn/{version}/{number} link.
	public final void handleIntent(Intent intent) {
		Uri data = intent.getData();
		if (data == null) {
			return;
		}
		// With the custom scheme, the host is "hymn", so the path starts with the version: a path
		// /v2/25 gives version "v2" and number 25. Extra segments are ignored.
		if ("himnario".equals(data.getScheme()) && "hymn".equals(data.getHost())) {
			try {
				List<String> segments = data.getPathSegments();
				if (segments == null || segments.size() < 2) {
					return;
				}
				String version = segments.get(0);
				// A non-numeric number throws NumberFormatException, which the empty catch turns
				// into no action.
				Integer number = Integer.parseInt(segments.get(1));
				new Thread(new HymnLinkTask(this, version, number, 1)).start();
			} catch (Exception e) {}
		} else if ("https".equals(data.getScheme()) && "songbook.example".equals(data.getHost())) {
			if (data.getPath() != null && data.getPath().startsWith("/hymn/")) {
				try {
					List<String> segments = data.getPathSegments();
					if (segments == null || segments.size() < 3) {
						return;
					}
					String version = segments.get(1);
					Integer number = Integer.parseInt(segments.get(2));
					// The last argument tells HymnLinkTask which link form was used: 1 for the
					// custom scheme, 2 for https.
					new Thread(new HymnLinkTask(this, version, number, 2)).start();
				} catch (Exception e) {}
			}
		}
	}

	@Override
    public final void onStart() {
        super.onStart();
		isStarted = true;
        isResumed = false;
        // A new single-thread executor runs one StartupTask; shutdown lets that task finish and
        // then lets the thread end.
        ExecutorService startupExecutor = Executors.newSingleThreadExecutor();
        startupExecutor.execute(new StartupTask(this, 0));
        startupExecutor.shutdown();
    }

	@Override
	public final void onStop() {
		super.onStop();
		isStarted = false;
		isResumed = false;
	}

	@Override
	public final void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The last dialog is closed here so it does not outlive the window it belongs to.
		Dialog dialog = MessageUtil.lastDialog;
		if (dialog != null) {
			dialog.dismiss();
		}
		LinearLayout stack = findViewById(R.id.downloadStack);
		if (stack != null) {
			// Each ProgressOverlay in the download stack is released; other children are left
			// untouched.
			for (int i = 0; i < stack.getChildCount(); i++) {
				View child = stack.getChildAt(i);
				if (child instanceof ProgressOverlay) {
					((ProgressOverlay) child).release();
				}
			}
		}
	}

    @Override
    public final void onResume() {
        super.onResume();
		// Mode 1 of StartupTask runs on every resume, while mode 0 runs on every start.
		new Thread(new StartupTask(this, 1)).start();
		Context context = AppUtils.getActiveContext();
		// Menu item index 2 is reset to its download-off icon and title on each resume.
		navigation.getMenu().getItem(2).setIcon(R.drawable.icon_download_off);
		navigation.getMenu().getItem(2).setTitle(getString(R.string.menu_download));
        // Ad state restarts from zero on every resume.
        AdManager.isLoading = false;
        AdManager.isShowing = false;
        AdManager.retryCount = 0;
        AdManager.shownCount = 0;
        isResumed = true;
    }

    /**
     * The event's position field is an action code: 0 forwards the event to the player controller,
     * 30 opens the hymn's detail page, 100 opens fullscreen, and any other code is ignored.
     */
    public final void handleEvent(SongHolder event) {
        Song selected = event.song;
        int action = event.position;
        if (action != 0) {
            if (action != 30) {
                if (action == 100) {
                    // The static flag stops a second fullscreen activity from being stacked while
                    // one is open.
                    if (!mx.cynetia.himnario.activity.FullscreenActivity.isOpen) {
						Intent intent = new Intent(this, FullscreenActivity.class);
						intent.putExtra("mx.cynetia.himnario.VERSION_SELECCIONADA", selected.version);
						intent.putExtra("mx.cynetia.himnario.HIMNO_SELECCIONADO", selected.number);
						intent.putExtra("mx.cynetia.himnario.TYPE", event.label);
						intent.putExtra("mx.cynetia.himnario.PAGE", selected.rank);
						startActivity(intent);
					}
                }
            } else {
                String versionName = selected.version;
                Integer number = selected.number;
                // Does nothing when the detail page is already shown; the fragment reads the
                // static version and number, so they are set before the swap.
                if (this.isDifferentLayout(R.id.fragmentRootHymn).booleanValue()) {
                    setContentLayout(R.layout.activity_hymnal);
                    HymnDetailFragment detailFragment = new HymnDetailFragment();
                    HymnDetailFragment.version = versionName;
                    HymnDetailFragment.hymnNumber = number;
                    replaceFragment(detailFragment);
                }
            }
        } else {
            Fragment playerFragment = getSupportFragmentManager().findFragmentById(R.id.player);
            // The request is dropped if no PlayerFragment sits in the player slot.
            if (playerFragment instanceof PlayerFragment) {
                PlayerFragment.controller.applyRequest(event);
            }
        }
    }

    /**
     * Returns true when content is empty or its first child's id differs; with a child whose id is
     * fragmentRootHymn, isDifferentLayout(R.id.fragmentRootHymn) gives false.
     */
    public final Boolean isDifferentLayout(int layoutId) {
		Boolean result = false;
		var container = (ViewGroup) findViewById(R.id.content);
		if (container.getChildCount() > 0) {
			if (container.getChildAt(0).getId() != layoutId) {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

    public final void setContentLayout(int layoutId) {
		// Recorded before the early return, so currentLayoutId matches the request even when
		// nothing is re-inflated.
		currentLayoutId = layoutId;
		var container = (ViewGroup) findViewById(R.id.app_container);
        if (container.getChildCount() > 0) {
			View currentRoot = container.getChildAt(0);
            // Only these three layouts are recognized by their root id; any other layout is
            // inflated again on every call.
            if ((currentRoot.getId() == R.id.root_welcome && layoutId == R.layout.activity_welcome)
                    || (currentRoot.getId() == R.id.toolbarHymnal && layoutId == R.layout.activity_hymnal)
                    || (currentRoot.getId() == R.id.rootFullscreen && layoutId == R.layout.activity_fullscreen)) {
				return;
			}
        }
		// Focus is cleared before the old views are removed.
		View focused = container.findFocus();
		if (focused != null) {
			focused.clearFocus();
		}
		// Inflating with attachToRoot false gives the root the container's layout params without
		// adding it twice.
		View newRoot = getLayoutInflater().inflate(layoutId, container, false);
		container.removeAllViews();
        container.addView(newRoot);
        // A header holding the hymnal toolbar makes it the action bar with a back arrow; only
        // activity_hymnal's has it as root, so the other headers are never taken for it.
        if (newRoot.findViewById(R.id.toolbarHymnal) != null) {
            var toolbar = (Toolbar) findViewById(R.id.toolbarHymnal);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 0));
        }
    }

	public final void setBannerVisible(boolean visible) {
		var adContainer = findViewById(R.id.adLayout);
		if (adContainer != null) {
			// GONE also frees the banner's space in the layout, not just its pixels.
			adContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

    public final void selectHymnPage(String version, Integer number, Integer startAt) {
		var viewPager = (ViewPager) findViewById(R.id.fragmentRootHymnPager);
		Song currentSong = null;
		HymnPagerAdapter currentAdapter;
		// The current song is only read when the pager exists and has an adapter; otherwise it
		// stays null.
		if (viewPager != null && (currentAdapter = (HymnPagerAdapter) viewPager.getAdapter()) != null) {
			var currentIndex = viewPager.getCurrentItem();
			currentSong = (Song) currentAdapter.items.get(currentIndex);
		}
        // If the details screen is not shown, or shows the other edition, the pager fragment is
        // built with this hymn and no page jump happens here.
        if (this.isDifferentLayout(R.id.detailsRootHymn).booleanValue() || (currentSong != null && !version.equals(currentSong.version))) {
            setContentLayout(R.layout.activity_hymnal);
			HymnPagerFragment pagerFragment = new HymnPagerFragment();
            HymnPagerFragment.currentVersion = version;
            HymnPagerFragment.currentHymn = number;
            replaceFragment(pagerFragment);
            return;
        }
		// Jumps only when the shown page is not already this hymn; startAt wins over number, and
		// number n goes to index n - 1 clamped at 0, so hymn 25 goes to item 24 and hymn 0 to item
		// 0.
		if (currentSong == null || number == null || !version.equals(currentSong.version) || !number.equals(currentSong.number)) {
			if (startAt != null) {
				viewPager.setCurrentItem(startAt, true);
				return;
			}
			if (number != null) {
				Integer targetIndex = number - 1;
				if (targetIndex < 0) {
					targetIndex = 0;
				}
				viewPager.setCurrentItem(targetIndex, true);
			}
		}
    }

	public final void showHome() {
		// Only a first content child with id screenSearch stops this; any other screen is replaced
		// by the tabs.
		if (!isDifferentLayout(R.id.screenSearch).booleanValue()) {
			return;
		}
		setContentLayout(R.layout.activity_hymnal);
		if (homeFragment == null) {
			homeFragment = new HymnalTabsFragment();
		}
		replaceFragment(homeFragment);
		// The search statics are cleared so the next SearchFragment starts with no query, scroll
		// position or version.
		SearchFragment.scrollPosition = null;
		SearchFragment.lastQuery = null;
		SearchFragment.version = null;
	}

	public final void showLibrary()  {
		if (!isDifferentLayout(R.id.libraryScreen).booleanValue()) {
			return;
		}
        setContentLayout(R.layout.activity_hymnal);
		replaceFragment(new SignInFragment());
		// Item index 3 is checked by hand, since this path does not go through the navigation
		// listener.
		navigation.getMenu().getItem(3).setChecked(true);
    }

	public final void replaceFragment(Fragment fragment) {
		// The swap happens on another thread after this returns, so callers set the fragment's
		// static fields before calling.
		new Thread(new FragmentSwapTask(this, fragment, 0)).start();
	}

    @Override
    public final void onRequestPermissionsResult(int requestCode,
		String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The code is read through instance, the most recently created MainActivity.
		if (requestCode == instance.permissionRequestCode) {
			// permissions and grantResults are walked in parallel, one result per index.
			for (int i = 0; i < permissions.length; i++) {
				var permission = permissions[i];
				var result = grantResults[i];
				// The storage permission checked depends on the API level: below 29 it is
				// WRITE_EXTERNAL_STORAGE, from 29 to 32 READ_EXTERNAL_STORAGE, and from 33 on
				// READ_MEDIA_AUDIO.
				var permissionName = Build.VERSION.SDK_INT < VERSION_CODES.Q ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Build.VERSION.SDK_INT < VERSION_CODES.TIRAMISU ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_AUDIO;
				if (permission.equals(permissionName)) {
					com.facebook.appevents.j.onStoragePermissionResult(result);
				}
				permissionName = Manifest.permission.READ_PHONE_STATE;
				if (permission.equals(permissionName)) {
					var context = AppUtils.getActiveContext();
					var pref = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
					// Acted on only while no pause-on-call choice is stored (-1), so the answer is
					// recorded once and later results are ignored.
					if (pref.getInt("PREF-PAUSE-CALL", -1) == -1) {
						// A denial explains how to enable the permission in settings and stores 0;
						// a grant stores 1 and hides the permission hint.
						if (result != PackageManager.PERMISSION_GRANTED) {
							Dialog dialog = MessageUtil.message(instance, "Leer el estado del télefono",
                                "Si deseas que la música se pause automáticamente cuando tienes una llamada, debes habilitar el permiso desde la configuración de tu teléfono, en la sección de permisos de la aplicación.\n"
                                + "Si tienes alguna duda, escríbenos a nuestro correo.");
							if (dialog != null) {
								dialog.setOnDismissListener(new DismissAction(0));
							}
                            d_2.setPauseOnCall(0);
						} else {
							callPermissionGranted = true;
                            d_2.setPauseOnCall(1);
                            View hint = instance.findViewById(R.id.permissionHint);
                            if (hint != null) {
                                hint.setVisibility(View.GONE);
                            }
                        }
					}
				}
            }
        }
    }
}
