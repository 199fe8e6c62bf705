/*
 * Runs the app's home screen, which is a navigation drawer plus a grid of buttons. Each button
 * starts another screen and passes the tapped button's center as "xvalue"/"yvalue" extras. Drawer
 * taps come back through onSelectingItem and share picks through onSelectingApp. Store results
 * from the GateKeepClass singleton arrive in onStoreInfoFetchComplete, which drives the
 * restore-purchase dialogs, watermark consumption and offers. The mEditButtonStatus flag, the
 * sharedPreferences flags and the mRestoreCount/mFetchCount counters link the click handlers, the
 * lifecycle methods and the store callbacks.
 */
package com.obnevex.vizmato.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.obnevex.multimedia.utils.UtilsFacade;
import com.obnevex.vizmato.InApp.offers.OfferManager;
import com.obnevex.vizmato.InApp.sku.InAppManager;
import com.obnevex.vizmato.InApp.sku.SkuCatalog;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.ToolTip.CoachMarkOverlay;
import com.obnevex.vizmato.ToolTip.CoachMarkSkipListener;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.adapters.NavDrawerAdapter;
import com.obnevex.vizmato.customui.RatingDialog;
import com.obnevex.vizmato.referrals.ReferralManager;
import com.obnevex.vizmato.utils.AppFlags;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.DialogStubs;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.TrialManager;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdEventListener;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;

import app.media.player.ThemeTweaks;
import app.analytics.Analytics;
import app.capability.DeviceCapability;
import app.support.BackgroundInitThread;
import app.effects.AppSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DZMainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
		HuaweiApiClient.OnConnectionFailedListener, HuaweiApiClient.ConnectionCallbacks,
		CoachMarkSkipListener, NavDrawerAdapter.NavItemListener, StoreHelper.IUIStoreCallback {
	private final static boolean VERBOSE = false;
	private static final String TAG = DZMainActivity.class.getSimpleName();
	private static final String SCHEME_HTTP = "http";
	private static final String SCHEME_HTTPS = "https";
	private final String[] mDrawerItems;
	/**
	 * Cleared by both openRecordScreen and startEditActivity and set back to true only in
	 * onResume. After one of those two launches, neither can launch again until the activity
	 * resumes.
	 */
	boolean mEditButtonStatus = true; // using this flag to handle multiple
										// click touch events
	private ImageButton mImageEdit, mImageRecord, mImageGif, mImageSlideshow, mImageExplore, mImageMyStudio;
	private DrawerLayout mDrawer;
	private SharedPreferences sharedPreferences;
	/**
	 * Created in onCreate after setupViews, so it is null until onCreate has run that far.
	 * callOfferNotification is only reached from a later store callback.
	 */
	private OfferManager mOfferNotification;
	private TextView mSlideshowText, editText;
	private FrameLayout mParentLayout;
	private CoachMarkOverlay coachMarkOverlay;

	private final static String exitPoint = "HomeScreen";
	private final static String APP_SOURCE = "HomePage";

	private ArrayList<StoreProduct> purchasedProduct;

	private BannerView mAdView;
	private boolean isPurchaseValueRestoreStarted = false;
	private Context context;

	/**
	 * The restore progress timer waits mTimeDuration ms on its first tick and mMaxTimeDuration ms
	 * on its second. See initializeTimer for the full trace.
	 */
	private long mMaxTimeDuration = 3000;
	private long mTimeDuration = 0;
	/**
	 * Is -1 while no restore is running. A restore drawer tap sets it to 0, and
	 * onStoreInfoFetchComplete counts it up and reports the result on the second completion.
	 */
	private int mRestoreCount = -1;
	/**
	 * Set to true by onStoreInfoFetchComplete and read by initializeTimer to end the restore
	 * progress dialog early.
	 */
	private boolean mStoreFetchComplete = false;

	/**
	 * Static, so the referral credit check in onStoreInfoFetchComplete runs at most once per
	 * process, not once per activity instance.
	 */
	private static boolean sCheckedBranch = false;

	/**
	 * Supplies the drawable resource names and the slideshow label used to style the home buttons.
	 * It is assigned in onCreate before setupViews, which reads it.
	 */
	private ThemeTweaks mixpanelABTestHelper;

	/**
	 * Resources come from the application context because the activity has no base context yet
	 * while it is being constructed. The array order matters: onSelectingItem matches a tapped
	 * label against fixed indexes 0 to 7.
	 */
	public DZMainActivity(){
		this.context = DZDazzleApplication.getAppContext();
		mDrawerItems = new String[]{
				context.getResources().getString(R.string.navigation_sharevizmato),
				context.getResources().getString(R.string.navigation_settings),
				context.getResources().getString(R.string.navigation_faq),
				context.getResources().getString(R.string.navigation_contact_support),
				context.getResources().getString(R.string.navigation_restorepurchase),
				context.getResources().getString(R.string.navigation_ratevizmato),
				context.getResources().getString(R.string.navigation_dataprivacy),
				context.getResources().getString(R.string.navigation_aboutvizmato)
		};
	}

	/**
	 * Each getter returns a drawable name, which getIdentifier resolves to an id in this package.
	 * An unknown name resolves to 0, and setBackgroundResource(0) removes the background. A null
	 * button or helper throws on the first such line, so the buttons after it keep their old
	 * backgrounds.
	 */
	private void backgroundColorsForButtons(){
		Context context = getContext();
		Resources res = context.getResources();

		try{
			mImageEdit.setBackgroundResource(res.getIdentifier(mixpanelABTestHelper.getEditColor(), "drawable", getPackageName()));
			mImageExplore.setBackgroundResource(res.getIdentifier(mixpanelABTestHelper.getExploreColor(), "drawable", getPackageName()));
			mImageRecord.setBackgroundResource(res.getIdentifier(mixpanelABTestHelper.getBgColor(), "drawable", getPackageName()));
			mImageGif.setBackgroundResource(res.getIdentifier(mixpanelABTestHelper.getGifColor(), "drawable", getPackageName()));
			mImageMyStudio.setBackgroundResource(res.getIdentifier(mixpanelABTestHelper.getStudioColor(), "drawable", getPackageName()));
			mImageSlideshow.setBackgroundResource(res.getIdentifier(mixpanelABTestHelper.getSlideshowColor(), "drawable", getPackageName()));

		}
		catch (NullPointerException npe){
			npe.printStackTrace();
		}
	}

	/**
	 * Writes "current_login_date" on every call. It writes "first_login_date" only while that key
	 * is still absent, because the -1 default is below zero. Both writes go into one apply()
	 * before the offer check.
	 */
	private void callOfferNotification() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		long currentTime = System.currentTimeMillis();
		editor.putLong("current_login_date", currentTime);
		if (sharedPreferences.getLong("first_login_date", -1) < 0)
			editor.putLong("first_login_date", currentTime);

		editor.apply();
		mOfferNotification.showOfferIfNeeded(getSupportFragmentManager());
	}

	/**
	 * Setting coachMarkOverlayKey to true records that onboarding was declined. The OK path in
	 * showOnBoardingPopupWindow stores false instead.
	 */
	private void cancelOnBoarding() {
		Analytics.from(getBaseContext()).logRestoreEvent();
		sharedPreferences.edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).apply();
	}

	/**
	 * The application-wide exit flag is a one-shot signal. It is cleared before finish() so that
	 * the next launch of this screen does not close at once.
	 */
	private void checkAppExitStatus()
	{
		if (DZDazzleApplication.getExitStatus())
		{
			DZDazzleApplication.setExitStatus(false);
			finish();
		}
	}

	/**
	 * Shows the progress view and count label first. onConsumed hides them again once the store
	 * helper reports a consumed item.
	 */
	private void consumeProducts(View progress, TextView text) {
		progress.setVisibility(View.VISIBLE);
		GateKeepClass helper = GateKeepClass.getInstance(this);
		text.setVisibility(View.VISIBLE);
		helper.consumeAll();
	}

	private void enableHiphop() {
		SharedPreferences pref = Utils.getVizmatoPrefs(this);
		pref.edit().putBoolean("hiphopstatus", true).apply();
	}

	/**
	 * Prepares the shared store helper and makes this activity its callback before requesting
	 * product info. The results come back through onStoreInfoFetchComplete.
	 */
	private void fetchStoreInfo() {
		GateKeepClass helper = GateKeepClass.getInstance(this);
		helper.setUpStoreHelper(this);
		helper.setHelperCallback(this);
		helper.fetchProductInfo();
	}

	/**
	 * Acts on an optional "url" extra. A URI with scheme "vizmato" and host "store" opens the
	 * store screen; other URIs reach openUrl, which accepts only http/https strings. Any exception
	 * is swallowed, so a bad link does nothing.
	 */
	private void handleIntent() {
		try {
			String uriStr = getIntent().getStringExtra("url");
			if( uriStr == null || uriStr.isEmpty() ) return;

			Uri uri = Uri.parse(uriStr);
			if( uri == null ) return;

			if( !openStoreActivityIfNotified(uri) )
				openUrl(uri);
		} catch (Exception ignore) {
		}
	}

	private void iconsForButtons(){
		Context context = getContext();
		Resources res = context.getResources();

		try{
			mImageSlideshow.setImageResource(res.getIdentifier(mixpanelABTestHelper.getSlideshowIcon(), "drawable", getPackageName()));
			mImageGif.setImageResource(res.getIdentifier(mixpanelABTestHelper.getGifIcon(), "drawable", getPackageName()));
		}
		catch (NullPointerException npe){
			npe.printStackTrace();
		}
	}

	/**
	 * Called from onStart, so a referral session is started every time the screen becomes visible.
	 */
	private void initializeReferral() {
		ReferralManager.getInstance().initSession();
	}

	/**
	 * Trace for a restore, which sets mTimeDuration to 1000. After 1000 ms, if no fetch has
	 * completed, mTimeDuration becomes 3000 (the max) and the timer reposts itself. After 3000
	 * more ms the durations are equal, so the dialog is dismissed whether or not the fetch has
	 * finished. The dialog therefore stays up at most about 4000 ms, or about 1000 ms if the fetch
	 * completed in time.
	 */
	private void initializeTimer(){

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mTimeDuration != mMaxTimeDuration && !mStoreFetchComplete) {
					mTimeDuration = mMaxTimeDuration;
					initializeTimer();
				} else {
					DialogUtils.dismissProgressDialog();
				}
			}
		}, mTimeDuration);

	}


	/**
	 * True only for API levels above 19. For example, API 19 gives false and API 21 gives true.
	 */
	private boolean isSlideShowSupported() {
		int version = android.os.Build.VERSION.SDK_INT;

		if (version > 19)
			return true;
		return false;
	}

	/**
	 * getDouble throws when "Purchase Value" is missing. The catch then leaves the method
	 * silently, just like the early return for a zero value. An in-app message check runs only
	 * when SkuCatalog decides a spending offer applies.
	 */
	private void loadOffer() {
		try{
			double purchaseValue = Analytics.from(context).getEventPayload().getDouble("Purchase Value");
			if( purchaseValue == 0 )
				return;

			if( SkuCatalog.showSpendingOffers(this,
					purchaseValue,
					Analytics.from(context).getEventPayload().getJSONArray("Purchase List")) ) {
				InAppManager.getInstance().checkForIam(this);
			}
		}
		catch ( Exception e ) {}
	}

	/**
	 * Both branches build the same extras; the newer branch also adds the record button's center
	 * in window coordinates. For example, with loc at (100, 800) and a 200x150 button, x = 100 +
	 * 100 = 200 and y = 800 + 75 = 875.
	 */
	private void openRecordScreen() {
		if (mEditButtonStatus) {
			mEditButtonStatus = false;

			mImageRecord.setClickable(false);
			mImageRecord.setSelected(false);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				float x, y;
				Rect rectangle = new Rect();
				Window window = getWindow();
				mImageRecord.setClickable(false);

				window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
				int[] loc = new int[2];
				mImageRecord.getLocationInWindow(loc);

				x = loc[0] + mImageRecord.getWidth() / 2.0f;
				y = loc[1] + mImageRecord.getHeight() / 2.0f;

				Intent i = new Intent(this, DZVideoEditingActivity.class);
				i.putExtra("xvalue", x);
				i.putExtra("yvalue", y);
				i.putExtra("parent_context", "main_screen");
				i.putExtra("gif_mode", false);
				i.putExtra("key_show_library", false);
				i.putExtra("is_slideshow", false);
				i.putExtra("save_selections", false);
				Analytics.from(getBaseContext()).logSearchEvent();
				startActivity(i);
			} else {
				Intent i = new Intent(this, DZVideoEditingActivity.class);
				i.putExtra("parent_context", "main_screen");
				i.putExtra("gif_mode", false);
				i.putExtra("key_show_library", false);
				i.putExtra("is_slideshow", false);
				i.putExtra("save_selections", false);
				Analytics.from(getBaseContext()).logSearchEvent();
				startActivity(i);
			}
		}
		// This runs even when the guard above blocked a second launch, so "vssrwmo" is always
		// cleared on a record tap.
		if (sharedPreferences != null)
			sharedPreferences.edit().putBoolean("vssrwmo", false).apply();
	}

	/**
	 * Returns true only after the store activity has been started with the full URI as its data. A
	 * non-matching URI or a failing start returns false, so handleIntent falls through to openUrl.
	 */
	private boolean openStoreActivityIfNotified(Uri uri) {
		try {
			if( !"vizmato".equals(uri.getScheme()) ) return false;
			if( !"store".equals(uri.getHost()) ) return false;

			Intent intent = new Intent(this, DZStoreActivity.class);
			intent.setData(uri);
			startActivity(intent);

			return true;
		} catch (Exception ignore) {
		}

		return false;
	}

	/**
	 * Strings that start with neither prefix are ignored. This covers custom schemes that
	 * openStoreActivityIfNotified did not claim.
	 */
	private void openUrl(Uri uri) {
		String uriStr = uri.toString();
		if( !uriStr.startsWith(SCHEME_HTTP) && !uriStr.startsWith(SCHEME_HTTPS)) return;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);

		startActivity(intent);
	}

	/**
	 * Analytics are flushed before the slideshow screen starts. The slideshow button disables
	 * itself before calling this method, and onResume enables it again. Passing 0,0 to
	 * overridePendingTransition right after startActivity turns off the default transition.
	 */
	private void presentActivity(View v) {

		if (sharedPreferences != null)
			sharedPreferences.edit().putBoolean("vssrwmo", false).apply();

		Analytics.from(this).flush();

		Intent i = new Intent(this, DZSlideshowActivity.class);
		i.putExtra("parent_context", "main_screen");
		i.putExtra("key_show_recommended_tab", false);
		i.putExtra("key_show_library", true);
		i.putExtra("is_slideshow", true);
		i.putExtra("outro_logo", false);
		i.putExtra("save_selections", true);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			float x, y;
			Rect rectangle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			int[] loc = new int[2];
			v.getLocationInWindow(loc);

			x = loc[0] + v.getWidth() / 2.0f;
			y = loc[1] + v.getHeight() / 2.0f;
			i.putExtra("xvalue", x);
			i.putExtra("yvalue", y);
		}
		startActivity(i);
		overridePendingTransition(0, 0);
	}
	/**
	 * Only checks whether the purchased list is non-empty; the first product itself is not used
	 * further. Once a purchase is logged, "purchase_value_restored" stops onStoreInfoFetchComplete
	 * from calling this again on later launches.
	 */
	private void restorePurchaseValue() {
		StoreProduct product = null;
		purchasedProduct = GateKeepClass.getInstance(this).getPurchasedProduct();
		if( purchasedProduct.size() > 0 )
			product = purchasedProduct.get(0);

		if (product != null) {
			Analytics.from(this).logPurchase(GateKeepClass.getInstance(this).getPurchaseType());
			sharedPreferences.edit().putBoolean("purchase_value_restored", true).apply();
		}
	}

	/**
	 * Sends the stored "advertising_id", or an empty string if none is saved. It is called from
	 * onCreate before super.onCreate.
	 */
	private void sendUniqueIdToMixPanel() {
		SharedPreferences prefs = Utils.getVizmatoPrefs(this);
		String uuid = prefs.getString("advertising_id", "");
		Analytics.from(this).logCollectionEvent(uuid);
	}

	/**
	 * The toggle gets no toolbar and only serves as a drawer listener here. Every time the drawer
	 * fully opens, an analytics event is logged.
	 */
	private void setDrawerNavigationListener() {
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, null, R.string.drawer_open, R.string.drawer_close) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				Analytics.from(getBaseContext()).logRewardEvent();
			}

		};
		// Set the drawer toggle as the DrawerListener
		mDrawer.addDrawerListener(mDrawerToggle);

	}

	/**
	 * Sets the library typeface on the six label views under the home buttons. It needs the
	 * content view, so it only works after setContentView.
	 */
	private void setUpButton() {

		TextView edit_text,explore_text,record_text,my_studio_text,gif_text,slideshow_text;

		edit_text = (TextView) findViewById(R.id.edit_text);
		explore_text=(TextView)findViewById(R.id.explore_text);
		record_text=(TextView)findViewById(R.id.record_text);
		my_studio_text=(TextView) findViewById(R.id.my_studio_text);
		gif_text=(TextView)findViewById(R.id.gif_text);
		slideshow_text=(TextView)findViewById(R.id.slideshow_text);

		Typeface typeface = DZDazzleApplication.getLibraryTypeface();

		edit_text.setTypeface(typeface);
		explore_text.setTypeface(typeface);
		record_text.setTypeface(typeface);
		my_studio_text.setTypeface(typeface);
		gif_text.setTypeface(typeface);
		slideshow_text.setTypeface(typeface);
	}

	/**
	 * Each icon first tries the native app, either with an explicit package or an app-specific URI
	 * scheme. If that start throws, for example because the app is not installed, it falls back to
	 * CommunityActivity with a web URL in "key_url".
	 */
	private void setUpCommunity() {

		ImageView Youtube, Twiter, Facebook, Instagram, Tumbler;
		TextView community_text;

		Youtube = (ImageView) findViewById(R.id.youtube);
		Twiter = (ImageView) findViewById(R.id.twiter);
		Facebook = (ImageView) findViewById(R.id.facebook);
		Instagram = (ImageView) findViewById(R.id.instagram);
		Tumbler = (ImageView) findViewById(R.id.tumbler);
		community_text = (TextView) findViewById(R.id.community_text);

		community_text.setTypeface(DZDazzleApplication.getAppTypeface());

		Youtube.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setPackage("com.google.android.youtube");
					intent.setData(Uri.parse("https://www.youtube.com/user/SampleAppChannel"));
					startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(DZMainActivity.this, CommunityActivity.class);
					intent.putExtra("key_url",
							"https://www.youtube.com/channel/SAMPLE_CHANNEL_ID");
					startActivity(intent);
				}
			}
		});

		Facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// getPackageInfo throws when the package is not installed, which sends control
					// to the in-app web fallback before any intent is built.
					getPackageManager().getPackageInfo("com.facebook.katana", 0);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(DZMainActivity.this, CommunityActivity.class);
					intent.putExtra("key_url", "http://touch.facebook.com/sampleapp/");
					startActivity(intent);
				}
			}
		});

		Twiter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=SampleApp"));
					startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(DZMainActivity.this, CommunityActivity.class);
					intent.putExtra("key_url", "https://twitter.com/sampleapp");
					startActivity(intent);
				}
			}
		});

		Instagram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("http://instagram.com/_u/sampleapp");
					Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

					likeIng.setPackage("com.instagram.android");
					startActivity(likeIng);
				}

				catch (Exception e) {

					Intent intent = new Intent(DZMainActivity.this, CommunityActivity.class);
					intent.putExtra("key_url", "https://www.instagram.com/sampleapp/");
					startActivity(intent);
				}
			}

		});

		Tumbler.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("tumblr://x-callback-url/blog?blogName=sampleapp");
					Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
					likeIng.setPackage("com.tumblr");
					likeIng.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(likeIng);
				}

				catch (Exception e) {

					Intent intent = new Intent(DZMainActivity.this, CommunityActivity.class);
					intent.putExtra("key_url", " http://blog.sampleapp.example/");
					startActivity(intent);

				}

			}
		});
	}

	/**
	 * Order matters: backgroundColorsForButtons and iconsForButtons touch mImageSlideshow and
	 * mImageMyStudio. Those are only looked up further down in this method, so both calls must
	 * stay at the end.
	 */
	private void setupViews() {

		setUpButton();

		mSlideshowText = (TextView) findViewById(R.id.slideshow_text);
		// initialize the drawer menu
		mDrawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
		this.setDrawerNavigationListener();
		ListView list = (ListView) findViewById(R.id.nav_list);
		// The adapter gets the same mDrawerItems array that onSelectingItem indexes, so taps on
		// the list map back by label.
		NavDrawerAdapter adapter = new NavDrawerAdapter(DZMainActivity.this, this, mDrawerItems);
		list.setAdapter(adapter);

		setUpCommunity();


		mDrawer.setLayoutTransition(null);

		final ImageView drawerImage = (ImageView) findViewById(R.id.drawer_image);

		mImageEdit = (ImageButton) findViewById(R.id.img_edit);
		mImageExplore = (ImageButton) findViewById(R.id.img_explore);
		mImageRecord = (ImageButton) findViewById(R.id.img_record);
		mImageGif = (ImageButton) findViewById(R.id.img_gif);

		// The GIF button does not check mEditButtonStatus, so repeated taps can start the library
		// more than once.
		mImageGif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLibraryActivity(true);
			}
		});

		drawerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.openDrawer(8388611);
			}
		});

		drawerImage.setVisibility(View.VISIBLE);

		mImageEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until coachMarkOverlayTag has been written true, the first edit tap shows the
				// onboarding popup. The popup writes that tag when it opens.
				if (!sharedPreferences.getBoolean(ToolTipKeys.coachMarkOverlayTag, false))
					showOnBoardingPopupWindow();
				else
					startEditActivity();
			}
		});

		mImageMyStudio = findViewById(R.id.homescreen_my_studio);
		mImageMyStudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 21 and up the button center is sent for the reveal position and the
				// default transition is turned off after the start. Older versions only get
				// "parent_context".
				Intent i = new Intent(DZMainActivity.this,DZMyVideosActivity.class );
				int version = android.os.Build.VERSION.SDK_INT;
				if(version>=21) {
					float x, y;
					Rect rectangle = new Rect();
					Window window = getWindow();
					window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
					int[] loc = new int[2];
					mImageMyStudio.getLocationInWindow(loc);

					x = loc[0] + mImageMyStudio.getWidth() / 2.0f;
					y = loc[1] + mImageMyStudio.getHeight() / 2.0f;

					i.putExtra("xvalue", x);
					i.putExtra("yvalue", y);
					i.putExtra("parent_context", "main_screen");

				}
				else {
					i.putExtra("parent_context", "main_screen");
				}
				Analytics.from(getBaseContext()).logSettingsChange();
				startActivity(i);
				if(version>=21) {
					overridePendingTransition( 0, 0);
				}

			}
		});


		mImageRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openRecordScreen();
			}
		});

		mImageExplore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// send analytics event
				Analytics.from(DZMainActivity.this).logEnvironment();
				// Unlike the other buttons, this one always computes the center and has no API
				// level check.
				Intent intent = new Intent(DZMainActivity.this, ExploreActivity.class);

				float x, y;
				Rect rectangle = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
				int[] loc = new int[2];
				mImageExplore.getLocationInWindow(loc);

				x = loc[0] + mImageExplore.getWidth() / 2.0f;
				y = loc[1] + mImageExplore.getHeight() / 2.0f;

				intent.putExtra("xvalue", x);
				intent.putExtra("yvalue", y);
				intent.putExtra("parent_context", "main_screen");
				DZDazzleApplication.setExploreAnimationStatus(true);
				DZMainActivity.this.overridePendingTransition( 0, 0);
				startActivity(intent);
			}
		});

		mImageSlideshow = (ImageButton) findViewById(R.id.img_slideshow);
		mImageSlideshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImageSlideshow.setEnabled(false);
				presentActivity(v);
			}
		});

		// These run after every button is assigned; onResume calls them again so the theme is
		// reapplied on each return.
		backgroundColorsForButtons();
		iconsForButtons();

		mSlideshowText.setText(mixpanelABTestHelper.getSlideshowText());

		updateButtonUi();
	}

	/**
	 * The network type and event listener are set on the shared DZAdManager before loadBanner, so
	 * this banner load uses those settings. The listener only writes log lines.
	 */
	private void showBannerAds() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mAdView = (BannerView) findViewById(R.id.adMobView);
		DZAdManager adManager = DZAdManager.getInstance();
		adManager.setNetworkType(DZAdManager.DZAdNetworkType.HMS_ADS);
		adManager.setEventListener(new AdEventListener() {
			@Override
			public void onAdLoadSuccess() {

			}

			@Override
			public void onRewarded(int rewardAmount) {

			}

			@Override
			public void onAdLoadFailed(String error) {
				Log.i(TAG, "onAdLoadFailed: " + error);
			}

			@Override
			public void onAdClick() {
				Log.i(TAG, "onAdClick: ");
			}

			@Override
			public void onAdImpression() {
				Log.i(TAG, "onAdImpression: ");
			}

			@Override
			public void onAdStarted() {

			}

			@Override
			public void onAdCompleted() {

			}

			@Override
			public void onAdClosed() {

			}
		});
		adManager.loadBanner(this, mAdView);
	}

	/**
	 * Right after show(), coachMarkOverlayTag is set true and coachMarkOverlayKey false, so later
	 * edit taps skip the popup. Cancelling with back runs onCancel, which sets the tag back to
	 * false, so the popup appears again next time.
	 */
	private void showOnBoardingPopupWindow() {
		Analytics.from(getBaseContext()).logTrimEvent();
		final Dialog onBoardingScreen = new Dialog(this);
		onBoardingScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams params = onBoardingScreen.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		onBoardingScreen.getWindow().setAttributes(params);

		onBoardingScreen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// setCanceledOnTouchOutside is called twice and the later false wins. Outside taps do not
		// close the dialog, but back still cancels it.
		onBoardingScreen.setCanceledOnTouchOutside(true);
		onBoardingScreen.setContentView(R.layout.onboarding_popup_screen);
		onBoardingScreen.setCancelable(true);
		onBoardingScreen.setCanceledOnTouchOutside(false);
		Button btnOK = (Button) onBoardingScreen.findViewById(R.id.btnok);
		btnOK.setTypeface(DZDazzleApplication.getLibraryTypeface());
		btnOK.setEnabled(true);
		Button btnCncel = (Button) onBoardingScreen.findViewById(R.id.btncncel);
		btnCncel.setTypeface(DZDazzleApplication.getLibraryTypeface());
		((TextView) onBoardingScreen.findViewById(R.id.onboarding_text)).setTypeface(DZDazzleApplication.getAppTypeface());
		((TextView) onBoardingScreen.findViewById(R.id.topbar_text)).setTypeface(DZDazzleApplication.getAppTypeface());
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.from(getBaseContext()).logEnd();
				sharedPreferences.edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, false).apply();
				onBoardingScreen.dismiss();
				startEditActivity();
			}
		});
		btnCncel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOnBoarding();
				onBoardingScreen.dismiss();
				startEditActivity();
			}
		});
		onBoardingScreen.show();
		onBoardingScreen.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				sharedPreferences.edit().putBoolean(ToolTipKeys.coachMarkOverlayTag, false).apply();
				sharedPreferences.edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).apply();
			}
		});


		sharedPreferences.edit().putBoolean(ToolTipKeys.coachMarkOverlayTag, true).apply();
		sharedPreferences.edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, false).apply();

	}

	/**
	 * Sends the share text with an implicit ACTION_SEND. If no activity can take it, the exception
	 * is swallowed and nothing is shown.
	 */
	private void showShareChooser() {
		String text = getResources().getString(R.string.share_others_description) + " "
				+ getResources().getString(R.string.vizmato_store_link);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		try {
			startActivity(shareIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * The analytics event is logged only when no coach mark overlay is showing. The overlay is
	 * removed 500 ms later on the calling thread's looper, the drawer is unlocked and the field is
	 * cleared, whether or not the guard allowed a launch.
	 */
	private void startEditActivity() {
		if (mEditButtonStatus) {
			mEditButtonStatus = false;
			mImageEdit.setSelected(false);
			mImageEdit.setClickable(false);

			if( coachMarkOverlay == null ) {
				Analytics.from(getBaseContext()).logStoreView();
			}
			startLibraryActivity(false);
		}

		if (coachMarkOverlay != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					mParentLayout.removeView(coachMarkOverlay);
					coachMarkOverlay = null;
				}
			}, 500);
		}
	}

	/**
	 * The reveal center comes from whichever button matches the mode, either GIF or edit. The
	 * library is always shown, and the application's library count is reset to 0 before the start.
	 */
	private void startLibraryActivity(boolean isGifMode) {

		if (sharedPreferences != null)
			sharedPreferences.edit().putBoolean("vssrwmo", false).apply();

		int[] loc = new int[2];
		float x, y;
		if (isGifMode) {
			mImageGif.getLocationInWindow(loc);
			x = loc[0] + mImageGif.getWidth() / 2.0f;
			y = loc[1] + mImageGif.getHeight() / 2.0f;
		} else {
			mImageEdit.getLocationInWindow(loc);
			x = loc[0] + mImageEdit.getWidth() / 2.0f;
			y = loc[1] + mImageEdit.getHeight() / 2.0f;
		}

		Intent intent = new Intent(this, DZVideoEditingActivity.class);
		intent.putExtra("xvalue", x);
		intent.putExtra("yvalue", y);
		intent.putExtra("parent_context", "main_screen");
		intent.putExtra("gif_mode", isGifMode);
		intent.putExtra("key_show_library", true);
		intent.putExtra("is_slideshow", false);
		intent.putExtra("save_selections", false);
		DZDazzleApplication.setLibraryAnimationStatus(true);
		overridePendingTransition( 0, 0);
		DZDazzleApplication.setLibraryCount(0);

		startActivity(intent);
	}

	/**
	 * Both fixes are posted so that they run after layout, when getX and getWidth are real. The
	 * slideshow label is moved back to x = 0 if it starts off the left edge.
	 */
	private void updateButtonUi() {
		mSlideshowText.post(new Runnable() {
			@Override
			public void run() {
				if (mSlideshowText != null && mSlideshowText.getX() < 0)
					mSlideshowText.setX(0);
			}
		});

		// With a Russian locale, the edit label is moved left so that its right edge fits the
		// screen. For example, on a 1080 px screen with x = 950 and width 200, 1150 is over 1080,
		// so x becomes 880.
		if (Utils.isRussianLocale()) {
			editText = (TextView) findViewById(R.id.edit_text);
			final DisplayMetrics metrics = Utils.getDisplayMetrics2(this);

			final float screenWidth = metrics.widthPixels;
			editText.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (editText.getX() + editText.getWidth() > screenWidth)
							editText.setX(screenWidth - editText.getWidth());
					} catch (Exception e) {
					}
				}
			});

		}
	}

	/**
	 * Acts only when "vssrwmo" is true and a one-time watermark purchase exists. In that case it
	 * clears the helper's watermark preference and the flag, then consumes the purchase. It is
	 * called from onStoreInfoFetchComplete.
	 */
	private void validateWatermark() {

		SharedPreferences pref = Utils.getVizmatoPrefs(this);
		if( pref.getBoolean("vssrwmo", false) && GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased() ) {
			GateKeepClass.getInstance(this).updateOneTimeWaterMarkPreferences(false);
			pref.edit().putBoolean("vssrwmo", false).apply();
			GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// The store helper gets the first look at every result. super sees only results that the
		// helper reports as not handled.
		if( !GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// A back press closes an open drawer instead of leaving the screen.
		if (mDrawer.isDrawerOpen(8388611)) {
			mDrawer.closeDrawer(8388611, true);
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onConnected() {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Hides the progress views shown by consumeProducts. A missing view throws, and the exception
	 * is ignored.
	 */
	@Override
	public void onConsumed(StoreProduct item) {
		try {
			View progress = findViewById(R.id.test_consume_progress_store);
			TextView text = (TextView) findViewById(R.id.test_consume_store_count);
			progress.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		} catch ( Exception e) {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before super.onCreate and setContentView, because
		// window features cannot be requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sendUniqueIdToMixPanel();
		super.onCreate(savedInstanceState);
		AppSettings.setEnabled(false);

		// open expiry screen if needed
		com.obnevex.multimedia.utils.Utils u = new com.obnevex.multimedia.utils.Utils();
		// An expired build opens the expiry screen and returns at once. No views, store helper or
		// preferences field are set up in that case.
		if (u.isExpired()) {
			Intent i = new Intent(this, DZExpiryActivity.class);
			startActivity(i);
			finish();
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DZDazzleApplication.setMovie(null);

		if (!Utils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}	

		setContentView(R.layout.activity_dzmain2);
		// Must be set before setupViews, which reads it through backgroundColorsForButtons,
		// iconsForButtons and the slideshow text.
		mixpanelABTestHelper = ThemeTweaks.getInstance(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		// setupViews' click handlers and the store callbacks read this field, so it is assigned
		// before either can run.
		sharedPreferences = Utils.getVizmatoPrefs(getApplicationContext());

		setupViews();
		fetchStoreInfo();

		mOfferNotification = new OfferManager(getApplicationContext());
		DialogStubs.doNothing(this);
		findViewById(R.id.mainscreen_store_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.from(DZMainActivity.this).logEffectDetail("HomePage");
				Intent intent = new Intent(DZMainActivity.this, DZStoreActivity.class);
				DZMainActivity.this.startActivity(intent);
			}
		});

		final View progress = findViewById(R.id.test_consume_progress_store);
		final TextView text = (TextView) findViewById(R.id.test_consume_store_count);
		Button consume = (Button) findViewById(R.id.test_consume_store);
		// A tap consumes all products through the store helper. A long press resets the trial and
		// offer data and shows a toast.
		consume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consumeProducts(progress, text);
			}
		});
		consume.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				TrialManager.resetAll(DZMainActivity.this);
				SkuCatalog.resetOffers(DZMainActivity.this);
				Toast.makeText(DZMainActivity.this,"Clean trail data",Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		// resetting the onboarding video id
		DZDazzleApplication.setOnboardingVideoId(0);
		// Written on every create, so an earlier declined-onboarding value is overwritten with
		// true here.
		sharedPreferences.edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).apply();

		mParentLayout = findViewById(R.id.home_screen_layout);

		if (!AppFlags.hiphopPremium)
			enableHiphop();

		if (!AppFlags.storeEnabled) {
			findViewById(R.id.mainscreen_store_button).setVisibility(View.GONE);
		}

		BackgroundInitThread.launch();

		//	Show AD
		if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) != 0)
			Log.e(TAG, "onCreate: Play services not available or not updated!");
		else {
			// The banner is requested 1000 ms after create, and only when the ad session says ads
			// are enabled. Any exception there is swallowed, so the screen simply shows no banner.
			mParentLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (AdSessionHelper.getInstance(getApplicationContext()).isAdEnabled()) {
							showBannerAds();
						}
					} catch (Exception ex) {
					}
				}
			}, 1000);
		}

		try{
			// When the value is not a multiple of 3, an outdated-app dialog is shown. Every choice
			// finishes the activity; the positive button opens the market page first.
			if (UtilsFacade.getAccStatusFallback(this) % 3 != 0)
				DialogUtils.showMessageDialog(this, R.string.outdated_app, R.string.ok_button_text, R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RatingDialog.openMarket(DZMainActivity.this);
								DZMainActivity.this.finish();
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DZMainActivity.this.finish();
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								DZMainActivity.this.finish();
							}
						});
		}catch(Exception e) {}

		// Resets the completion counter that onStoreInfoFetchComplete uses to time the session
		// consume and the offer prompt.
		mFetchCount = 0;

		// Runs last, so a "url" extra can start another screen only after this one is fully set
		// up.
		handleIntent();
	}


	@Override
	public void onDestroy() {
		// The banner exists only if showBannerAds ran, so it is null-checked before destroy.
		if (mAdView != null) {
			mAdView.destroy();
		}

		mImageEdit = null;
		mImageRecord = null;
		mDrawer = null;

		// Releases the shared store helper and clears the media selections and library count held
		// by the application.
		GateKeepClass.getInstance(this).disposeHelper();

		DZDazzleApplication.clearSelectedMedias(true);
		DZDazzleApplication.clearDropboxSelection();
		DZDazzleApplication.setLibraryCount(0);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Makes the edit and record buttons clickable again. Their launch guard mEditButtonStatus
		// is reset separately in onResume.
		mImageEdit.setClickable(true);
		mImageRecord.setClickable(true);
		super.onPause();
	}

	@Override
	public void onPurchase(StoreProduct item) {

		InAppManager.getInstance().dismissPopup();
	}

	/**
	 * onResume returns the screen to a tappable state after another activity closes, and it also
	 * re-registers this activity as the store helper's callback.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		// May call finish() if another screen asked the app to exit. The rest of this method still
		// runs afterwards.
		checkAppExitStatus();

		mImageSlideshow.setEnabled(true);
		mEditButtonStatus = true;
		DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());

		CoachMarkManager.getInstance().setListener(null);

		backgroundColorsForButtons();
		iconsForButtons();

		// Ads are only hidden here, never shown, so a banner that was hidden stays hidden for this
		// activity.
		if (!DZAdManager.getInstance().shouldShowAds2(this)) {
			if (mAdView != null)
				mAdView.setVisibility(View.GONE);
		}

		GateKeepClass.getInstance(this).setHelperCallback(this);
		InAppManager.getInstance().checkForIam(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each branch checks the name case-insensitively on its own, so only the matching share target
	 * runs. Except for the Facebook invite, every target gets the same text: a description plus
	 * the store link.
	 */
	public void onSelectingApp(String item) {

		Intent emailIntent;

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		String text = getResources().getString(R.string.share_others_description) + " "
				+ getResources().getString(R.string.vizmato_store_link);
		// The invite dialog's exceptions are caught and shown as the not-installed toast.
		if (item.equalsIgnoreCase("facebook")) {

			try {
				String imagePath ="http://cdn.sampleapp.example/sampleapp-explore/facebookimage_promotion.jpgpur ha";
				AppInviteDialog.show(this,
						new AppInviteContent.Builder()
								.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
								.setPreviewImageUrl(imagePath)
								.build());


			} catch (Exception e) {
				Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
			}

		}

		// The explicit package limits the send to that app. When it is not installed,
		// startActivity throws ActivityNotFoundException and a toast is shown instead.
		if (item.equalsIgnoreCase("line")) {
			shareIntent.setType("text/plain");
			shareIntent.setPackage("jp.naver.line.android");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			try {
				startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
			}
		}

		if (item.equalsIgnoreCase("whatsapp")) {
			shareIntent.setType("text/plain");
			shareIntent.setPackage("com.whatsapp");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			try {
				startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
			}
		}

		if (item.equalsIgnoreCase("wechat")) {
			shareIntent.setType("text/plain");
			shareIntent.setPackage("com.tencent.mm");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			try {
				startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
			}
		}

		if (item.equalsIgnoreCase("messenger")) {
			shareIntent.setType("text/plain");
			shareIntent.setPackage("com.facebook.orca");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			try {
				startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
			}
		}

		// Scans all ACTION_SEND handlers for a package name containing "android.gm". Each match
		// overwrites the component, so the last match in the list is the one used. If no handler
		// matches, emailIntent stays a bare ACTION_SEND, and a failed start shows the toast.
		if (item.equalsIgnoreCase("mail")) {
			PackageManager pm = this.getPackageManager();
			emailIntent = new Intent(Intent.ACTION_SEND);

			final Intent queryIntent = new Intent(android.content.Intent.ACTION_SEND);
			queryIntent.setType("*/*");

			String emailText = getResources().getString(R.string.share_email_description) + " "
					+ getResources().getString(R.string.vizmato_store_link);

			List<ResolveInfo> resInfo = pm.queryIntentActivities(queryIntent, 0);
			for (int i = 0; i < resInfo.size(); i++) {
				// target the Gmail app if it is installed
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;

				if (packageName.contains("android.gm")) {
					emailIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
					emailIntent.setAction(Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.share_email_subject));
				}
			}

			try {
				startActivity(emailIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			} catch (Exception e) {
				Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Matches the tapped label against mDrawerItems by index, so the order set in the constructor
	 * decides which action runs. Each check is a separate if, so two identical labels would both
	 * run their actions.
	 */
	@Override
	public void onSelectingItem(String item) {
		if (item.equals(mDrawerItems[0])) {
			showShareChooser();
		}


		if (item.equals(mDrawerItems[1])) {
			startActivity(new Intent(DZMainActivity.this, SettingActivity.class));
		}

		if (item.equals(mDrawerItems[2])) {
			Intent intent = new Intent(this, CommunityActivity.class);
			intent.putExtra("key_url", "https://support.vendor.example/m/sampleapp-android-pro/");
			intent.putExtra("key_action_bar", true);
			intent.putExtra("toolbar_title", getResources().getString(R.string.navigation_faq));

			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}

		if (item.equals(mDrawerItems[3])) {
			// The device info is UTF-8 encoded, then Base64 without line breaks, then
			// percent-escaped with Uri.encode so that '+', '/' and '=' fit in a URL path.
			String appInfo = AppHelpers.appendDeviceInfo(this, DeviceCapability.buildDeviceInfo(this));
			String data = Base64.encodeToString(appInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
			String contactSupport = "https://support.vendor.example/m/sampleappandroid/contactsupport/" + Uri.encode(data);
			Intent intent = new Intent(this, CommunityActivity.class);
			intent.putExtra("key_url", contactSupport);
			intent.putExtra("key_action_bar", true);
			intent.putExtra("is_fullscreen", false);
			intent.putExtra("toolbar_title", getResources().getString(R.string.navigation_contact_support));

			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}

		if (item.equals(mDrawerItems[4])) {
			if (!Utils.isNetworkConnected(getBaseContext())) {
				DialogUtils.showTitledDialog(
						this,
						getResources().getString(R.string.no_internet_connection),
						getResources().getString(R.string.no_internet_connection_des));
			} else {
				// Arms the restore tracking before the fetch: mRestoreCount = 0 lets
				// onStoreInfoFetchComplete count completions, and the timer caps how long the
				// progress dialog stays open. The restore, a new product fetch and a referral
				// restore then all start together.
				mTimeDuration = 1000;
				mRestoreCount = 0;
				GateKeepClass.getInstance(this).restore(this);
				initializeTimer();
				DialogUtils.showStyledProgressDialog(this, R.string.restore_purchase, R.style.SaveChangesDialog);
				GateKeepClass.getInstance(this).setUpStoreHelper(this);
				GateKeepClass.getInstance(this).setHelperCallback(this);
				GateKeepClass.getInstance(this).fetchProductInfo();
				ReferralManager.getInstance().restoreReferrals(new ReferralManager.RestoreListener() {
					@Override
					public void isRestored(boolean success) {

					}
				});
			}
		}

		if (item.equals(mDrawerItems[5])) {
			RatingDialog rating = new RatingDialog();
			rating.rateApp(this);
		}

		if (item.equals(mDrawerItems[6])) {
			startActivity(new Intent(DZMainActivity.this, DZDataPrivacyActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}

		if (item.equals(mDrawerItems[7])) {
			startActivity(new Intent(DZMainActivity.this, AboutActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	@Override
	protected void onStart() {
		// Referral init and the subscription-status analytics event run on every start, not only
		// on the first create.
		super.onStart();
		initializeReferral();
		Analytics.from(getApplicationContext()).logBannerEvent();
		String subscribed = GateKeepClass.getInstance(this).isSubscribedToTrial() ? "Subscribed" : "Not subscribed";
		Analytics.from(this).logInviteEvent(subscribed);
	}

	/**
	 * The overlay is removed and the drawer unlocked only when the parent layout exists. The field
	 * is cleared either way.
	 */
	@Override
	public void skipCoachMarkOverlay() {
		if (coachMarkOverlay != null) {
			if (mParentLayout != null) {
				mParentLayout.removeView(coachMarkOverlay);
				mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				Analytics.from(this).logFilterEvent(exitPoint);
			}
		}
		coachMarkOverlay = null;
	}

	/**
	 * mFetchCount counts store fetch completions for this activity instance. mShowOffer keeps the
	 * offer prompt to one per instance.
	 */
	private int mFetchCount;
	private boolean mShowOffer = true;

	@Override
	public void onStoreInfoFetchComplete(boolean success) {
		// Restore trace: a restore sets the count to 0. The first completion takes it to 1 and the
		// second to 2, which is more than 1, so the result dialog is shown and the count goes back
		// to -1. Fetches with no restore pending leave it at -1.
		if( mRestoreCount > -1 ) mRestoreCount++;
		if( mRestoreCount > 1 ) {
			mRestoreCount = -1;
			if( GateKeepClass.getInstance(this).hasAnyPurchase() ) {
				DialogUtils.showOkDialog(this, R.string.restore_purchase_success);
				Analytics.from(this).logDeviceInfo(exitPoint);
			}
			else
				DialogUtils.showOkDialog(this, R.string.restore_purchase_no_product);
		}

		mStoreFetchComplete = true;
		validateWatermark();
		final SharedPreferences mSharedPrefs = getSharedPreferences("STORE_FIX", 0);
		// The referral credit restore runs only when the "STORE_FIX" prefs mark it as needed. On
		// success the mark is cleared; on failure it stays for the next process.
		if (!sCheckedBranch) {
			if (mSharedPrefs.getBoolean("BranchCreditUpdateRequired", false)) {
				ReferralManager.getInstance().restoreReferrals(new ReferralManager.RestoreListener() {
					@Override
					public void isRestored(boolean success) {
						mSharedPrefs.edit().putBoolean("BranchCreditUpdateRequired", !success).apply();
					}
				});
			}
			sCheckedBranch = true;
		}
		boolean valueRestored = sharedPreferences.getBoolean("purchase_value_restored", false);
		// Runs at most once per instance, and only until "purchase_value_restored" is saved.
		// loadOffer follows so that spending offers use the restored value.
		if (!isPurchaseValueRestoreStarted && !valueRestored) {
			restorePurchaseValue();
			isPurchaseValueRestoreStarted = true;
			loadOffer();
		}

		if( SkuCatalog.needsOfferUpdate(getApplicationContext()) )
			loadOffer();

		// The check comes before the increment, so the offer prompt fires on the fourth
		// completion, when mFetchCount is 3. The session consume runs only on the first
		// completion, when mFetchCount is 0.
		if( mShowOffer && mFetchCount > 2 ) {
			mShowOffer = false;
			Analytics.from(this).logPurchase(GateKeepClass.getInstance(this).getPurchaseType());
			callOfferNotification();
		}

		if( mFetchCount == 0 )
			GateKeepClass.getInstance(this).consumeVizmatoSession();

		mFetchCount++;
	}

	/**
	 * An overload that takes the value and list directly. The array is wrapped in a JSONArray, and
	 * any exception from that or from the offer check is ignored.
	 */
	private void loadOffer(float purchaseValue, String[] purchaseList) {
		if( purchaseValue == 0 )
			return;

		try {
			if( SkuCatalog.showSpendingOffers(this, purchaseValue, new JSONArray(purchaseList)) ) {
				InAppManager.getInstance().checkForIam(this);
			}
		}
		catch ( Exception e ) {}
	}

	/**
	 * Returns the activity itself. backgroundColorsForButtons and iconsForButtons use it to
	 * resolve drawable names against this package's resources.
	 */
	@Override
	public Context getContext() {
		return DZMainActivity.this;
	}

	@Override
	public void onFailed(StoreProduct item, int error) {

	}

	@Override
	public void onError(StoreProduct item) {

	}
}
