/*
 * Sends the app's usage and purchase analytics to Mixpanel through one MixpanelAPI instance, which
 * the constructor obtains and the object keeps for its whole life. Construction seeds
 * people-profile defaults and a default trial status, so an instance is usable as soon as it
 * exists. Most interface methods pack their arguments into a JSONObject and pass it to track under
 * a fixed event name. A smaller group writes people-profile properties or super properties, which
 * the library attaches to each later event. Purchase state lives in both places:
 * addProductToPurchaseList, resetPurchase and setUpUserPurchaseProperties keep the super
 * properties and the profile in step through updatePeopleProductList.
 */
package com.obnevex.vizmato.Analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obnevex.multimedia.utils.CapTest;
import com.obnevex.multimedia.utils.RootUtil;
import com.obnevex.vizmato.InApp.store.PurchaseType;
import com.obnevex.vizmato.utils.Utils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.OnMixpanelUpdatesReceivedListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelAnalytics implements TrackingCalls {
    private static final String TAG = "MixPanelAnalytics";
    public static final  String FIRE_BASE_SERVER_ID = "YOUR_FIREBASE_SENDER_ID";
    public static final String MIXPANEL_TOKEN_PRODUCTION = "YOUR_MIXPANEL_TOKEN";
    public static final String MIXPANEL_TOKEN_DEVELOPER = "YOUR_MIXPANEL_TOKEN";
    public static final String MIXPANEL_TOKEN_BETA = "YOUR_MIXPANEL_BETA_TOKEN";
    /**
     * The constructor reads this once to choose the Mixpanel project. It is bound to the
     * production constant, so binding it to the developer or beta constant sends every event and
     * profile update from later instances to that project instead.
     */
    public static final String MIXPANEL_TOKEN = MIXPANEL_TOKEN_PRODUCTION;
    /**
     * The only state the class keeps. Instance methods reach the library only through this field,
     * and it is assigned before anything else in the constructor, so no method sees it unset once
     * construction has finished.
     */
    private MixpanelAPI    mMixpanelAPI;

    /**
     * Order matters here. The field is assigned first because setPeopleProperties and
     * setTrialStatusToDefaultIfRequired both use it. The people defaults are written before the
     * trial check. MixpanelAPI.getInstance returns the library's shared instance for a token, so
     * several MixPanelAnalytics objects built with the same token share one event queue and one
     * set of super properties.
     */
    public MixPanelAnalytics(Context context)
    {
        this.mMixpanelAPI = MixpanelAPI.getInstance( context,MIXPANEL_TOKEN );
        // The listener only logs at error level when the library reports people updates. It
        // changes no state, so tracking does not depend on it.
        this.mMixpanelAPI.getPeople().addOnMixpanelUpdatesReceivedListener( new OnMixpanelUpdatesReceivedListener() {
            @Override public void onMixpanelUpdatesReceived() {
                Log.e( "MixPanelAnalytics" , "onMixpanelUpdatesReceived: new update" );
            }
        } );
        setPeopleProperties( context );
        setTrialStatusToDefaultIfRequired();
    }

    public static String getId(Context context) {
        return "";
    }

    /**
     * Seeds the people profile on every construction. The counters use setOnce, which keeps an
     * existing value. They therefore start at 0 only on a profile that has never had them, and
     * counts added later through incrementUserProperty are not wiped on the next launch. Keys are
     * matched exactly, so callers incrementing these counters must pass the same strings, spaces
     * included.
     */
    private void setPeopleProperties(Context context)
    {
        mMixpanelAPI.getPeople().setOnce( " Visit Count", 0 );
        mMixpanelAPI.getPeople().setOnce( "Video Recorded Count", 0 );
        mMixpanelAPI.getPeople().setOnce( "Videos Edited Count", 0 );
        mMixpanelAPI.getPeople().setOnce( "Video Shared Count", 0 );
        mMixpanelAPI.getPeople().setOnce( "Themes Used Count", 0 );
        mMixpanelAPI.getPeople().setOnce( "Live Themes Used Count", 0 );
        // These two use set rather than setOnce, so each construction overwrites them with "YES".
        // That replaces whatever onNotificationUpdateStatus stored earlier under the same key.
        mMixpanelAPI.getPeople().set( "Notifiation Explore", "YES" );
        mMixpanelAPI.getPeople().set( "Notification Update", "YES" );

        mMixpanelAPI.getPeople().setOnce( " Visual Fx count", 0 );
        mMixpanelAPI.getPeople().setOnce( "Live Visual Fx Count", 0 );
        mMixpanelAPI.getPeople().setOnce( " Sound Fx Count", 0 );
        mMixpanelAPI.getPeople().setOnce( "Live Sound FX Count", 0 );
        mMixpanelAPI.getPeople().setOnce( "Text Added Count", 0 );
        mMixpanelAPI.getPeople().setOnce( "Video Recorded Count", 0 );

        // The flag depends only on whether the returned profile value is a multiple of 11: 22
        // gives "No" and 23 gives "Yes". Because it is written with setOnce, the value recorded
        // first for a profile stays, even if a later launch computes a different one.
        boolean isSuspectedToTampered = CapTest.getHardwareAccelerationProfile( context ) % 11 != 0;
        String tampered = isSuspectedToTampered ? "Yes" : "No";
        mMixpanelAPI.getPeople().setOnce( "Tampered", tampered );

        // The same setOnce rule applies: the profile keeps the rooted state seen when this
        // property was first written.
        String rooted = RootUtil.isDeviceRooted() ? "Yes" : "No";
        mMixpanelAPI.getPeople().setOnce( "Rooted", rooted );

        // Any exception while reading the default locale is swallowed. The constructor then still
        // goes on to the trial-status default, and the profile simply lacks Language.
        try {
            mMixpanelAPI.getPeople().setOnce( "Language", Locale.getDefault().getLanguage() );
        }
        catch (Exception e){
        }
    }

    /**
     * Registers "Not subscribed" only when no Trial Status super property exists yet. org.json's
     * getString throws JSONException for a missing key, and that exception is the branch that
     * writes the default. When a value is present, it is read into a local and discarded, so a
     * status written earlier by setTrialStatus is not replaced by later constructions.
     */
    private void setTrialStatusToDefaultIfRequired()
    {
        // getString throws when no trial status has been registered yet
        try {
            String status = this.mMixpanelAPI.getSuperProperties().getString( "Trial Status" );
        }
        catch (JSONException e) {
            setTrialStatus( "Not subscribed" );
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the purchase super properties with the not-purchased baseline: status "Not
     * Purchased", an empty list, empty dates and a total of 0.0. It then mirrors the same values
     * onto the profile. registerSuperProperties replaces existing values for these keys, so
     * calling this discards any purchase history already accumulated; resetPurchase depends on
     * exactly that. The registration and the profile update follow the puts inside the try, so a
     * JSONException skips both.
     */
    @Override public void setUpUserPurchaseProperties() {
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put( "Purchase Status", "Not Purchased" );
            superProperties.put( "Purchase List", new JSONArray() );
            superProperties.put( "Purchase Date", new JSONArray() );
            superProperties.put( "Purchase Value", (double) 0 );
            this.mMixpanelAPI.registerSuperProperties( superProperties );

            updatePeopleProductList(new JSONArray(), new JSONArray(), 0, "Not Purchased");

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps type 1 to "Yes" and every other value to "No". setOnce keeps an existing Tampered
     * value, and the constructor also writes this key with setOnce, so whichever write reaches the
     * profile first is the one kept.
     */
    @Override public void setUserType(int type) {
        String tampered = type == 1 ? "Yes" : "No";
        mMixpanelAPI.getPeople().setOnce( "Tampered", tampered );
    }

    /**
     * Writes the status in two places. As a super property it rides on each event tracked
     * afterwards, and on the people profile it shows on the user record. A JSONException from put
     * skips both writes, since they follow it inside the try.
     */
    @Override public void setTrialStatus(String status) {
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put( "Trial Status", status );
            this.mMixpanelAPI.registerSuperProperties( superProperties );
            mMixpanelAPI.getPeople().set( "Trial Status", status );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one purchase to the stored history and raises the running total. The list and the
     * dates are each read back from super properties; on any exception a fresh empty array is
     * used, so a first purchase starts from empty. All three values are registered together at the
     * end, and the early returns after a failed put leave the stored state unchanged. Example:
     * list ["a"], dates ["d1"] and total 4.99, then adding ("b", "d2", 2.5), yields ["a","b"],
     * ["d1","d2"] and 7.49.
     */
    @Override public void addProductToPurchaseList(String productName, String date, double value) {
        JSONObject superProperties = new JSONObject();
        JSONArray purchaseList;
        //Get Purchase list
        try {
            purchaseList = this.mMixpanelAPI.getSuperProperties().getJSONArray( "Purchase List" );
        }
        catch (Exception ex) {
            purchaseList = new JSONArray();
        }

        try {

            // Names are appended without a duplicate check, so adding the same product twice lists
            // it twice, with two matching date entries.
            purchaseList.put( productName );
            superProperties.put( "Purchase List", purchaseList );
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JSONArray purchaseDate;
        //Get Purchase dates
        try {
            purchaseDate = this.mMixpanelAPI.getSuperProperties().getJSONArray( "Purchase Date" );
        }
        catch (Exception ex) {
            purchaseDate = new JSONArray();
        }
        try {
            purchaseDate.put( date );
            superProperties.put( "Purchase Date", purchaseDate );
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        //Get Purchase Value
        double purchaseValue = 0;
        try {
            purchaseValue = mMixpanelAPI.getSuperProperties().getDouble( "Purchase Value" );
        }
        catch (Exception e) {
        }
        purchaseValue += value;
        try {
            // The "##.##" pattern keeps at most two fraction digits, drops trailing zeros and has
            // no grouping, so 12345.678 formats as "12345.68" and 10.0 as "10". Locale.US fixes
            // '.' as the decimal separator so Float.parseFloat can read the text back. Under a
            // comma locale "7,49" would not parse, and the NumberFormatException that follows is
            // not caught here.
            DecimalFormat df = new DecimalFormat( "##.##", DecimalFormatSymbols.getInstance( Locale.US ) );
            String p = df.format( purchaseValue );
            // The rounded total is narrowed to float, and then put widens it back to double, so
            // 7.49 is stored as roughly 7.4899997711. The value is registered as a super property
            // and also given to updatePeopleProductList.
            float purchaseValue1 = Float.parseFloat( p );
            superProperties.put( "Purchase Value", purchaseValue1 );
            this.mMixpanelAPI.registerSuperProperties( superProperties );
            // Only this purchase's amount is charged, not the new total. The profile's charge
            // history grows by one entry per purchase, while Purchase Value holds the sum.
            trackCharges( value );
            // The profile receives the same arrays and total, plus status "Purchased", which keeps
            // it equal to the super properties just registered.
            updatePeopleProductList( purchaseList,purchaseDate,purchaseValue1,"Purchased" );
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Copies purchase state onto the people profile with set, overwriting all four properties.
     * Callers pass the values they have just registered as super properties, and that is how the
     * two stores stay equal. Calling this with other values would let them diverge.
     */
    private void updatePeopleProductList(JSONArray purchaseList, JSONArray purchaseDate, float purchaseValue1, String purchaseStatus)
    {
        this.mMixpanelAPI.getPeople().set( "Purchase List", purchaseList );
        this.mMixpanelAPI.getPeople().set( "Purchase Date", purchaseDate );
        this.mMixpanelAPI.getPeople().set( "Purchase Value", purchaseValue1 );
        this.mMixpanelAPI.getPeople().set( "Purchase Status", purchaseStatus );
    }

    /**
     * Only PurchaseType.STATE_PREMIUM yields "Purchased"; every other value, including null,
     * yields "Not Purchased". Unlike addProductToPurchaseList, this changes only the status, in
     * both the super properties and the profile, and leaves the list, dates and total as they
     * were.
     */
    @Override public void updatePurchaseStatus(PurchaseType type) {
        JSONObject superProperties = new JSONObject();
        try {
            String purchaseStatus = type == PurchaseType.STATE_PREMIUM ? "Purchased" : "Not Purchased";
            superProperties.put( "Purchase Status", purchaseStatus );
            this.mMixpanelAPI.registerSuperProperties( superProperties );
            mMixpanelAPI.getPeople().set( "Purchase Status", purchaseStatus );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels recorded revenue and then restores the baseline. The stored total is read first and
     * sent as a negative charge: a total of 7.49 records -7.49, so the profile's charges net to
     * zero. setUpUserPurchaseProperties then sets the total to 0, which is why the read must come
     * before it. A missing total is logged, and a charge of -0.0 is sent.
     */
    @Override public void resetPurchase() {
        double purchaseValue = 0;
        try {
            // This reads through the overriding getSuperProperties, which also merges device info
            // into the result. Only Purchase Value is used here.
            purchaseValue =getSuperProperties().getDouble( "Purchase Value" );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        mMixpanelAPI.getPeople().trackCharge( -purchaseValue,null );
        setUpUserPurchaseProperties();
    }

    /**
     * Stored as the caller's string with set, so each call replaces the previous value rather than
     * accumulating.
     */
    @Override public void updateFirstLaunchDate(String days) {
        mMixpanelAPI.getPeople().set( "Days Since First Visit", days );
    }

    @Override public void setUtmParameters() {

    }

    @Override public void lastVisistedDays(String days) {
        // Same as updateFirstLaunchDate: the caller's string overwrites the previous value.
        mMixpanelAPI.getPeople().set( "Days Since Last Visit", days );
    }

    /**
     * identify is called with the current distinct id before each increment, so the people update
     * is tied to the same id that events are tracked under. increment adds 1 to a numeric
     * property, so a counter seeded at 0 by setPeopleProperties reads 1 after the first call. A
     * key never seeded starts from the increment itself.
     */
    @Override public void incrementUserProperty(String key) {
        this.mMixpanelAPI.getPeople().identify( this.mMixpanelAPI.getDistinctId() );
        this.mMixpanelAPI.getPeople().increment( key, 1d );
    }

    @Override public void startVideo(String source, String videoSource) {

    }

    @Override public void videoPreview(String source, int duration, int width, int height, boolean portrait, boolean horizontal) {

    }

    @Override public void videoSaved(String shareSource, int duration, int themesCount, int mediaCount, int photoCount, int videoCount) {

    }

    @Override public void videoDeleted() {

    }

    @Override public void videoFullScreen() {

    }

    @Override public void tapVideo(String source, String videoSource) {

    }

    @Override public void onPageSelected() {
        mMixpanelAPI.track( "Open My Music" );
    }

    @Override public void musicPanelSelected() {
        mMixpanelAPI.track( "Open Add Music" );
    }

    @Override public void onOpenMusic() {
        mMixpanelAPI.track( "Open My Music" );
    }

    @Override public void onOpenRecommendedVideo() {
        mMixpanelAPI.track( "Enter Edit Recommended" );
    }

    @Override public void onOpenMyVideos() {
        mMixpanelAPI.track( "Enter Edit My Videos" );
    }

    @Override public void onOpenGallery() {

    }

    /**
     * The origin is recorded under lower-case "source", the same key used by the store, purchase
     * and restore events, so those events can be grouped by where they started.
     */
    @Override public void startFreeTrial(String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "source", source );
            mMixpanelAPI.track( "Start Free Trial", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override public void purchaseOneYearSubscription(String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "source", source );
            mMixpanelAPI.track( "Tap to purchase 1 year Trial", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void purchaseSixMonthsSubscription(String source) {

        JSONObject properties = new JSONObject();
        try {
            properties.put( "source", source );
            mMixpanelAPI.track( "Tap to purchase 6 months Trial", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void purchasePopup(String source, String item, String price) {

    }

    /**
     * Price is put as the caller's string, not a number, so it is stored exactly as formatted.
     * This event, onPurchaseComplete and onCancelPurchasePopup share the source, Item and Price
     * keys.
     */
    @Override public void onPurchasePopup(String source, String item, String price) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "source", source );
            properties.put( "Item", item );
            properties.put( "Price", price );
            mMixpanelAPI.track( "Purchase Pop Up", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keys as onPurchasePopup plus campaign. A null argument makes put remove that key, so
     * the event is sent without it.
     */
    @Override public void onPurchaseComplete(String campaign, String source, String item, String price) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "campaign", campaign );
            properties.put( "source", source );
            properties.put( "Item", item );
            properties.put( "Price", price );
            mMixpanelAPI.track( "Purchase Complete", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the origin is sent. No purchase super property or profile value changes here; updating
     * those is left to addProductToPurchaseList and updatePurchaseStatus.
     */
    @Override public void onPurchaseRestored(String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "source", source );
            mMixpanelAPI.track( "Purchase Restored", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void onCancelPurchasePopup(String source, String item, String price) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "source", source );
            properties.put( "Item", item );
            properties.put( "Price", price );
            mMixpanelAPI.track( "Cancel Purchase Pop up", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All three names are optional in effect: put with a null value removes the key, so a tap from
     * a screen without, say, a music name sends only the other two.
     */
    @Override public void tapToPurchase(String themeName, String effectName, String musicName) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Theme Name", themeName );
            properties.put( "Effect Name", effectName );
            properties.put( "Music Name", musicName );
            mMixpanelAPI.track( "Tap to Purchase", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void onInAppOfferShown(String campaign, String source, String item) {

    }

    public static void setUpGcm(Context context) {
    }

    public static void checkForIam(Activity activity) {
    }

    @Override public void sendGoogleAdvertisingId(String advId) {
        Log.i( TAG , "sendGoogleAdvertisingId: " + advId );
        this.mMixpanelAPI.getPeople().set( "CrashlyticsId", advId );
    }

    /**
     * The three sign-in events carry no properties; their meaning comes only from the event name
     * and the super properties attached to it.
     */
    @Override public void exploreStartSignIn() {
        this.mMixpanelAPI.track( "Start Sign in" );
    }

    @Override public void exploreSignIn() {
        mMixpanelAPI.track("Sign in");
    }

    @Override public void exploreSignOut() {
        mMixpanelAPI.track("Sign out");
    }

    /**
     * The caller's notificationType becomes the property name, so this can overwrite any profile
     * property. That includes the two notification keys that each construction resets to "YES".
     */
    @Override public void onNotificationUpdateStatus(String notificationType, String value) {
        mMixpanelAPI.getPeople().set(notificationType, value);
    }

    /**
     * The launch origin is sent under "Launch Source". onFirstLaunch tracks a separate event
     * without properties, so a first launch may produce both events if both are called.
     */
    @Override public void applaunched(String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Launch Source", source );
            mMixpanelAPI.track( "App Launch", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void onFirstLaunch() {
        mMixpanelAPI.track( "First Launch" );
    }

    /**
     * Store entry uses the same lower-case source key as the purchase events, which lets store
     * visits and purchases be compared by origin.
     */
    @Override public void onEnterStore(String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "source", source );
            mMixpanelAPI.track( "Enter Store", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void exploreShareVideo(String source, String id, String type) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Page Type", id );
            properties.put( "Video Length", type );
            mMixpanelAPI.track( "Start Share Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void exploreStartShareVideo(String source, String id) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Page Type", source );
            properties.put( "Video Length", id );
            mMixpanelAPI.track( "Start Share Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void exploreFlagVideo(String source, String id) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Page Type", source );
            properties.put( "Video Length", id );
            mMixpanelAPI.track( "Flag Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The resolution is sent as the caller's string under "Resolution selected";
     * openResolutionPage tracks entering the settings page separately.
     */
    @Override public void onResolutionChange(String resolution) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Resolution selected", resolution);
            mMixpanelAPI.track("Resolution Change", properties);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


    }

    @Override public void onOpenPremiunOption() {
        this.mMixpanelAPI.track( "Open Premium FX" );

    }

    @Override public void onOpenAFXOption() {
        this.mMixpanelAPI.track( "Open Sound FX" );
    }

    @Override public void onOpenVFXOption() {
        this.mMixpanelAPI.track( "Open Visual FX" );
    }

    @Override public void addVfx(String name) {

    }

    @Override public void addAudioFx(String name) {

    }

    @Override public void onRemoveVFX(String name) {

    }

    @Override public void onRemoveAudioFx(String name) {

    }

    @Override public void onRemovepremiumEffect(String name) {

    }

    /**
     * The added effect's name goes under "VFX Name", the same key that onCreateVideo uses for its
     * array of effect names, but here as a single string.
     */
    @Override public void addPremiumEffect(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "VFX Name", name );
            mMixpanelAPI.track( "Premium Fx added", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void userOpenedThemePanel() {
        mMixpanelAPI.track( "Enter Themes" );
    }

    /**
     * name must not be null, because equals is called on it. The one theme equal to
     * Utils.JULY_FOURTH is reported as Utils.JULY_FOURTH_MODIFIED, and every other name passes
     * through unchanged. onLiveThemeSelected applies the same rule.
     */
    @Override public void userSelectedTheme(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Theme Name", name.equals(Utils.JULY_FOURTH) ? Utils.JULY_FOURTH_MODIFIED : name);
            mMixpanelAPI.track( "Theme Selected", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * vfxName and sfxName must not be null, since size() is called on both. VFX Name and SFX Name
     * are added only when a list has entries, so a video without effects has no such keys rather
     * than empty arrays. Name lists are wrapped in JSONArray, while videoList is put as the List
     * object passed in. A null themeName or musicName removes that key.
     */
    @Override public void onCreateVideo(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName,
                                        List<String> sfxName, String themeName, String musicName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Video Theme Count", themes );
            properties.put( "Video VFX Count", vfx );
            properties.put( "Video SFX Count", sound );
            properties.put( "Text Count", text );
            properties.put( "Video Music Applied", music );
            properties.put( "Video Length", duration );
            properties.put( "Video Source", videoList );
            if (vfxName.size() > 0) {
                properties.put( "VFX Name", new JSONArray( vfxName ) );
            }
            if (sfxName.size() > 0) {
                properties.put( "SFX Name", new JSONArray( sfxName ) );
            }
            properties.put( "Theme Name", themeName );
            properties.put( "Music Name", musicName );
            mMixpanelAPI.track( "Created Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the counts and sources of onCreateVideo without the name lists, so it has no null
     * rule for them. A null videoList removes Video Source.
     */
    @Override public void onPreview(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Video Theme Count", themes );
            properties.put( "Video VFX Count", vfx );
            properties.put( "Video SFX Count", sound );
            properties.put( "Text Count", text );
            properties.put( "Video Music Applied", music );
            properties.put( "Video Length", duration );
            properties.put( "Video Source", videoList );
            mMixpanelAPI.track( "Edit Preview", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload and null rules as onCreateVideo, sent as "Cancel Create Video". The effect-name
     * lists must still be non-null.
     */
    @Override public void onCancelSave(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName,
                                       List<String> sfxName, String themeName, String musicName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Video Theme Count", themes );
            properties.put( "Video VFX Count", vfx );
            properties.put( "Video SFX Count", sound );
            properties.put( "Text Count", text );
            properties.put( "Video Music Applied", music );
            properties.put( "Video Source", videoList );
            properties.put( "Video Length", duration );
            properties.put( "Video Source", videoList );
            if (vfxName.size() > 0) {
                properties.put( "VFX Name", new JSONArray( vfxName ) );
            }
            if (sfxName.size() > 0) {
                properties.put( "SFX Name", new JSONArray( sfxName ) );
            }
            properties.put( "Theme Name", themeName );
            properties.put( "Music Name", musicName );
            mMixpanelAPI.track( "Cancel Create Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload and preconditions as onCreateVideo, sent as "Save Video" when saving starts.
     */
    @Override public void savingVideo(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName,
                                      List<String> sfxName, String themeName, String musicName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Video Theme Count", themes );
            properties.put( "Video VFX Count", vfx );
            properties.put( "Video SFX Count", sound );
            properties.put( "Text Count", text );
            properties.put( "Video Music Applied", music );
            properties.put( "Video Source", videoList );
            properties.put( "Video Length", duration );
            if (vfxName.size() > 0) {
                properties.put( "VFX Name", new JSONArray( vfxName ) );
            }
            if (sfxName.size() > 0) {
                properties.put( "SFX Name", new JSONArray( sfxName ) );
            }
            properties.put( "Theme Name", themeName );
            properties.put( "Music Name", musicName );
            mMixpanelAPI.track( "Save Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void openCutPanel() {
        mMixpanelAPI.track( "Open Cut Video" );
    }

    @Override public void openVideoAdded() {
        mMixpanelAPI.track( "Open Video Added" );
    }

    @Override public void openTexTool() {
        mMixpanelAPI.track( "Open Text Tool" );
    }

    @Override public void clickAddText() {
        mMixpanelAPI.track( "Click Add text" );
    }

    @Override public void cutSectionAdded() {
        mMixpanelAPI.track( "Video Cut" );
    }

    @Override public void clipCut() {
        mMixpanelAPI.track( "Clip Cut" );
    }

    @Override public void hideFXBar() {
        mMixpanelAPI.track( "Hide FX Bar" );
    }

    /**
     * The live-capture effect events keep the key names of their editor counterparts, "SFX Name"
     * and "VFX Name", so live and edited effects can be compared by key with different event
     * names.
     */
    @Override public void addLiveAudioFx(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "SFX Name", name );
            mMixpanelAPI.track( "Live Sound FX Added", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void addLivePremiumEffect(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "VFX Name", name );
            mMixpanelAPI.track( "Live Premium Fx added", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void addLiveVfx(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "VFX Name", name );
            mMixpanelAPI.track( "Live Visual Fx Added", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void userOpenedEditPanel() {
        mMixpanelAPI.track( "Open Edit Tools" );
    }

    @Override public void onLiveOpenVFXOption() {
        this.mMixpanelAPI.track( "Open Live Visual FX" );
    }

    @Override public void userEnteredEdit() {
        mMixpanelAPI.track( "Enter Edit Video" );
    }

    /**
     * Unlike most methods here, a JSONException is dropped without logging. This shares the event
     * name "Edit Start" with startEditing but carries only the source.
     */
    @Override public void continueEdit(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "source", source );
            mMixpanelAPI.track( "Edit Start", properties );
        }
        catch (JSONException ignored) {
        }
    }

    @Override public void userEnteredMyVideos() {
        mMixpanelAPI.track( "Enter My Videos" );
    }

    @Override public void userTappedMenuIcon() {
        mMixpanelAPI.track( "Enter Side Menu" );
    }

    @Override public void onLiveOpenAFXOption() {
        this.mMixpanelAPI.track( "Open Live Sound FX" );
    }

    @Override public void onLiveRemovepremiumEffect(String name) {
        mMixpanelAPI.track("Open Video Added");

    }

    @Override public void onLiveOpenPremiunOption() {
        this.mMixpanelAPI.track( " Open Live Premium FX" );

    }

    @Override public void userOpenedFilterPanel() {
        mMixpanelAPI.track( "Enter Filters" );
    }

    @Override public void userSelectedFilter(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Effect Name", name );
            mMixpanelAPI.track( "Filter Selected", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void userEnteredLiveReocridng() {
        mMixpanelAPI.track( "Enter Record Video" );
    }

    @Override public void openResolutionPage() {
        mMixpanelAPI.track( "Enter Record Settings" );
    }

    @Override public void openFXMenu() {
        this.mMixpanelAPI.track( "Open FX Menu" );
    }

    @Override public void openLiveMusicPanel() {
        this.mMixpanelAPI.track( "Enter Add Live Music" );
    }

    @Override public void openLiveFXMenu() {
        this.mMixpanelAPI.track( "Open Live FX Menu" );
    }

    @Override public void cameraPermissionGranted() {
        mMixpanelAPI.track("Camera Permission Granted");
    }

    /**
     * The camera mode is the caller's string; pauseRecording, stopRecording and startRecording use
     * the same "Camera Mode" key.
     */
    @Override public void onFlippingCamera(String cameraMode) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Camera Mode", cameraMode );
            mMixpanelAPI.track( "Flip Camera", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void onLibeFilterSelected(String effectName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Effect Name", effectName );
            mMixpanelAPI.track( "Live Filter Selected", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * themeName must not be null, because equals is called on it. The same substitution as in
     * userSelectedTheme applies before the theme is tracked.
     */
    @Override public void onLiveThemeSelected(String themeName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Theme Name", themeName.equals(Utils.JULY_FOURTH) ? Utils.JULY_FOURTH_MODIFIED : themeName);
            mMixpanelAPI.track( "Live Theme Selected", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void onAddMusicLive(String source, String artist, String track) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", source );
            properties.put( "Music Genre", artist );
            properties.put( "Music Name", track );
            mMixpanelAPI.track( "Live Music Added", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void enterSlideshow() {
        mMixpanelAPI.track("Enter Slideshows");
    }

    /**
     * The media and music lists are copied into new lists, so a null input becomes an empty list
     * and Media Source and Source Details are present on every event. Track Name is musicSource
     * joined to musicArtist with a hyphen only when musicSource equals Utils.JULY_FOURTH_TRACK,
     * ignoring case. A null artist then yields "...-null". Otherwise the source is used alone, and
     * a null source removes Track Name because put with null removes the key.
     */
    @Override public void slideshowMovieCreated(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, ArrayList<String> media_list, ArrayList<String> music_list, String theme_name, boolean isProApplied) {
        try {
            JSONObject properties = new JSONObject();
            List<String> finalSourceList = new ArrayList<>();
            if (media_list != null) {
                finalSourceList.addAll( media_list );
            }

            List<String> sourceDetails = new ArrayList<>();
            if (music_list != null) {
                sourceDetails.addAll( music_list );
            }
            properties.put( "Music Source", movieSource );
            // The null check comes first because equalsIgnoreCase is called on musicSource; a null
            // falls to the else branch instead of throwing.
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            properties.put( "Media Source", finalSourceList );
            properties.put( "Source Details", sourceDetails );
            properties.put( "PRO Slideshow", isProApplied );
            mMixpanelAPI.track( "Slideshow Created", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the Track Name rule of slideshowMovieCreated but sends no media or music lists.
     */
    @Override public void slideshowEdited(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Edited", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload and Track Name rule as slideshowEdited, sent when the save is cancelled.
     */
    @Override public void slideshowMovieCancelled(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Save Cancel", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload and Track Name rule as slideshowEdited, sent as "Slideshow Saved".
     */
    @Override public void slideshowSaved(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Saved", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter order differs from the other slideshow events: theme_name comes before the counts
     * and mediaCount comes last. Callers must match this order, because the int arguments have no
     * names at the call site.
     */
    @Override public void slideshowPreview(String movieSource, String musicSource, String musicArtist, String theme_name, int photoCount, int videoCount, int length, int mediaCount) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Previewed", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload and Track Name rule as slideshowEdited, sent when a title is added.
     */
    @Override public void slideshowTitleAdded(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Title Added", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Font and colour are sent as the caller's ints. textMoved uses the same two keys, so both
     * events can be grouped by style.
     */
    @Override public void textAdded(int font, int colour) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Font Colour", colour );
            properties.put( "Font Selected", font );
            mMixpanelAPI.track( "Text Added", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void textEditied() {
        mMixpanelAPI.track("Text Edited");
    }

    @Override public void textMoved(int font, int colour) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Font Colour", colour );
            properties.put( "Font Selected", font );
            mMixpanelAPI.track( "Text Moved", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void textRemoved() {
        mMixpanelAPI.track("Text Removed");
    }

    @Override public void textRotated() {
        mMixpanelAPI.track("Text Rotated");
    }

    @Override public void textScaled() {
        mMixpanelAPI.track("Text Scaled");
    }

    @Override public void reArrangeClip() {
        mMixpanelAPI.track("Video Rearranged");
    }

    @Override public void reversingVideoOpened() {
        mMixpanelAPI.track("Open Reverse Video");
    }

    @Override public void videoReveresed() {
        mMixpanelAPI.track("Video Reversed");
    }

    /**
     * Follows the slideshow Track Name rule, using name and artist in place of musicSource and
     * musicArtist; a null name removes Track Name.
     */
    @Override public void makeMyMovie(String type, String name, String artist, int totalCount, int photoCount, int videoCount, int timeLenght, String theme) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", type );
            if (name != null && name.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", name + "-" + artist );
            }
            else {
                properties.put( "Track Name", name );
            }
            properties.put( "Theme Name", theme );
            properties.put( "Media Count", totalCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", timeLenght );
            mMixpanelAPI.track( "Make My Movie", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void sendEvent(String event, Bundle bundle) {
    }

    /**
     * Both lists are copied so that null inputs become empty lists, as in slideshowMovieCreated.
     * Video Source and Edit Source both receive the same copied media list.
     */
    @Override public void gifEditStart(int videoLength, String videoSource, String timelineEdited, String source, ArrayList<String> media_list,
                                       ArrayList<String> sourceDetailsList) {
        try {
            JSONObject properties = new JSONObject();
            List<String> finalVideoList = new ArrayList<>();
            if (media_list != null) {
                finalVideoList.addAll( media_list );
            }

            List<String> sourceDetails = new ArrayList<>();
            if (sourceDetailsList != null) {
                sourceDetails.addAll( sourceDetailsList );
            }
            properties.put( "Video Length", videoLength );
            properties.put( "Video Source", finalVideoList );
            properties.put( "Edit Source", finalVideoList );
            properties.put( "Source", source );
            properties.put( "Source Details", sourceDetails );
            mMixpanelAPI.track( "Gif Edit Start", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Frame count goes under "Gif Length" and the time length under "Video Length". The other GIF
     * text events reuse the first of these keys.
     */
    @Override public void gifEditContinue(int frames, int timeLength, String timelineEdited, String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Gif Length", frames );
            properties.put( "Video Length", timeLength );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Gif Edit Continue", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void enterGif() {
        mMixpanelAPI.track("Enter Gifs");
    }

    @Override public void enterGifMyVideos() {
        mMixpanelAPI.track("Enter Gif My Videos");
    }

    /**
     * Records where the GIF camera was entered from under capitalised "Source", unlike the
     * lower-case "source" of the purchase and store events.
     */
    @Override public void enterGifCam(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Source", source );
            mMixpanelAPI.track( "Enter Gif Cam", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three GIF panel events that follow send the same keys as this one, so they differ only
     * by event name.
     */
    @Override public void enterAddText(int videoFrames, String timelineEdited, String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Enter Add Text", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void openGifFontColors(int videoFrames, String timelineEdited, String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Open Gif Font Colours", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void openGifFont(int videoFrames, String timelineEdited, String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Open Gif Fonts", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void openGifTextTrim(int videoFrames, String timelineEdited, String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Open Gif Text Trim", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the frame count goes under "Video Length" rather than "Gif Length"; zoomOut sends the
     * same keys.
     */
    @Override public void zoomIn(int videoFrames, String timelineEdited, String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Video Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Zoom in", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void zoomOut(int videoFrames, String timelineEdited, String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Video Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Zoom out", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The GIF text events share these seven keys, and fontStyleType is sent under "Font Colour".
     * gifTextAdded, gifTextEdited and gifPreview send the same set; createdGif, cancelGif and
     * saveGif add File Type.
     */
    @Override public void textPositionAdjusted(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited,
                                               String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Character Count", characterLength );
            properties.put( "Font Type", fontStyle );
            properties.put( "Font Colour", fontStyleType );
            properties.put( "Text Start Position", startFrom );
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Text Position adjusted", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void gifTextAdded(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited,
                                       String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Character Count", characterLength );
            properties.put( "Font Type", fontStyle );
            properties.put( "Font Colour", fontStyleType );
            properties.put( "Text Start Position", startFrom );
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Gif Text Added", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void onLiveRemoveAudioFx(String name) {

    }

    @Override public void onLiveRemoveVFX(String name) {

    }

    @Override public void onBoardingCompleted(String onboardingType) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Onboarding Value", onboardingType );
            mMixpanelAPI.track( "Onboarding Completed", properties );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override public void gifTextEdited(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited,
                                        String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Character Count", characterLength );
            properties.put( "Font Type", fontStyle );
            properties.put( "Font Colour", fontStyleType );
            properties.put( "Text Start Position", startFrom );
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Gif Text Edited", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void gifPreview(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited,
                                     String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Character Count", characterLength );
            properties.put( "Font Type", fontStyle );
            properties.put( "Font Colour", fontStyleType );
            properties.put( "Text Start Position", startFrom );
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Gif Preview", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same seven keys as textPositionAdjusted plus File Type, which is put last. Key order does
     * not matter to JSONObject.
     */
    @Override public void createdGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited,
                                     String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Character Count", characterLength );
            properties.put( "Font Type", fontStyle );
            properties.put( "Font Colour", fontStyleType );
            properties.put( "Text Start Position", startFrom );
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            properties.put( "File Type", filetype );
            mMixpanelAPI.track( "Created Gif", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void cancelGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited,
                                    String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "File Type", filetype );
            properties.put( "Character Count", characterLength );
            properties.put( "Font Type", fontStyle );
            properties.put( "Font Colour", fontStyleType );
            properties.put( "Text Start Position", startFrom );
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Cancel Create Gif", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void saveGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited,
                                  String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "File Type", filetype );
            properties.put( "Character Count", characterLength );
            properties.put( "Font Type", fontStyle );
            properties.put( "Font Colour", fontStyleType );
            properties.put( "Text Start Position", startFrom );
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Save Gif", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The app name goes under "Share Source" and filetype under "Platform"; the frame count goes
     * under "Gif Length".
     */
    @Override public void shareMyGif(String app, String filetype, int videoFrames, String timelineEdited, String video_source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Share Source", app );
            properties.put( "Platform", filetype );
            properties.put( "Gif Length", videoFrames );
            properties.put( "Edit Source", timelineEdited );
            properties.put( "Video Source", video_source );
            mMixpanelAPI.track( "Share my Gif", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The duration is a long, put as a number, so large millisecond values are not truncated to
     * int.
     */
    @Override public void startSharingVideo(long duration, String videoSourceType, String shareByType) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Video Length", duration );
            properties.put( "Video Source", videoSourceType );
            properties.put( "Share Source", shareByType );
            mMixpanelAPI.track( "Start Share My Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * sharedVideoTo sends videoSourceType under "Share Source" and the platform under "Platform".
     * startSharingVideo uses "Share Source" for the share method instead.
     */
    @Override public void sharedVideoTo(String sharingPlatform, long duration, String videoSourceType) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Video Length", duration );
            properties.put( "Share Source", videoSourceType );
            properties.put( "Platform", sharingPlatform );
            mMixpanelAPI.track( "Share My Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * count is sent as "Video Number"; the same key is used by startEditing and addNewVideo.
     */
    @Override public void deleteVideo(int count, String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Video Number", count );
            properties.put( "Delete Source", source );
            mMixpanelAPI.track( "Delete My Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike slideshowMovieCreated, the lists stay null when their inputs are null. put with null
     * then removes the key, so Video Source, Edit Source and Source Details are absent rather than
     * empty. Recommended Video Name is added only for a non-null name. durations is put as the
     * List passed in. The event shares the name "Edit Start" with continueEdit.
     */
    @Override public void startEditing(int videoCount, List<Integer> durations, List<String> sourceList, String type, String videoName, ArrayList<String> media_list,
                                       ArrayList<String> sourceDetailsList) {
        try {
            JSONObject properties = new JSONObject();
            List<String> finalSourceList = null;
            if (media_list != null) {
                finalSourceList = new ArrayList<>();
                finalSourceList.addAll( media_list );
            }

            List<String> sourceDetails = null;
            if (sourceDetailsList != null) {
                sourceDetails = new ArrayList<>();
                sourceDetails.addAll( sourceDetailsList );
            }

            properties.put( "Video Number", videoCount );
            properties.put( "Video Length", durations );
            properties.put( "Video Source", finalSourceList );
            properties.put( "Edit Source", finalSourceList );
            if (videoName != null) {
                properties.put( "Recommended Video Name", videoName );
            }
            properties.put( "Source Details", sourceDetails );
            mMixpanelAPI.track( "Edit Start", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void startRecording(String type, int duration, int sourceCount, int recorded) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Camera Mode", type );
            properties.put( "Video Theme Count", duration );
            properties.put( "Music applied", recorded );
            mMixpanelAPI.track( "Start Record", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void pauseRecording(String type, int duration, int sourceCount, int recorded, int vfxApplied, int sfxApplied) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Camera Mode", type );
            properties.put( "Video Length", duration );
            properties.put( "Video Theme Count", sourceCount );
            properties.put( "VFX Applied", vfxApplied );
            properties.put( "SFX Applied", sfxApplied );
            mMixpanelAPI.track( "Pause Record", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void stopRecording(String type, int duration, int themeApplied, int musicApplied, int vfxApplied, int sfxApplied) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Camera Mode", type );
            properties.put( "Video Length", duration );
            properties.put( "Video Theme Count", themeApplied );
            properties.put( "Video VFX Count", vfxApplied );
            properties.put( "Video SFX Count", sfxApplied );
            mMixpanelAPI.track( "Stop Record", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override public void tutorialFinish() {
        mMixpanelAPI.track("Tutorial Finish");
    }

    /**
     * The screen where the tutorial was left is sent as "Exit Point"; tutorialStart and
     * tutorialFinish carry no properties.
     */
    @Override public void tutorialSkip(String screen) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Exit Point", screen );
            mMixpanelAPI.track( "Tutorial Skip", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void tutorialStart() {
        mMixpanelAPI.track("Tutorial Start");
    }

    @Override public void positionAdajusted() {
        mMixpanelAPI.track("Position adjusted");
    }

    /**
     * Records one charge with no properties on the people profile. addProductToPurchaseList passes
     * each purchase's own amount. resetPurchase calls trackCharge directly with the negated total
     * rather than through this method.
     */
    @Override public void trackCharges(double crg) {
        mMixpanelAPI.getPeople().trackCharge( crg ,null );
    }

    /**
     * The message is sent under "Reason", as in movieValidationError, so both failures can be
     * grouped by cause. slideshowDbError uses the lower-case key "error" instead.
     */
    @Override public void movieConversionError(String message) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Reason", message );
            mMixpanelAPI.track( "Movie Conversion Failed", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void slideshowDbError(String message) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "error", message );
            mMixpanelAPI.track( "slideshow database error", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void movieValidationError(String message) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Reason", message );
            mMixpanelAPI.track( "Movie Validation Failed", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * set replaces any earlier Device ID on the profile, so the latest call wins.
     */
    @Override public void registerDeviceId(String deviceId) {
        mMixpanelAPI.getPeople().set( "Device ID", deviceId );
    }

    /**
     * share_by goes under "Music Source", name under "Music Genre" and artist under "Music Name".
     * onAddMusicLive fills the same three keys from its own arguments.
     */
    @Override public void musicSelected(String share_by, String name, String artist) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Music Source", share_by );
            properties.put( "Music Genre", name );
            properties.put( "Music Name", artist );
            mMixpanelAPI.track( "Music Selected", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The length is put as the caller's string, unlike the numeric "Video Length" of most other
     * events.
     */
    @Override public void startDownloadingVideo(String time, String videoName, String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Video Length", time );
            properties.put( "Recommended Video Name", videoName );
            properties.put( "Edit Source", source );
            mMixpanelAPI.track( "Downloading Video", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The count and both lists are put as given; a null list removes its key.
     */
    @Override public void addNewVideo(int count, List<Integer> durations, List<String> sourceList) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "Video Number", count );
            properties.put( "Video Length", durations );
            properties.put( "Video Source", sourceList );
            mMixpanelAPI.track( "New Video Added", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void shareMySlideshow(String app, int videoFrames) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Platform", app );
            properties.put( "Video Length", videoFrames );
            mMixpanelAPI.track( "Share My Slideshow", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The permission events carry no properties. Granted and denied outcomes are told apart only
     * by event name.
     */
    @Override public void photoPermissionDenied() {
        mMixpanelAPI.track( "Photos Permission Denied" );
    }

    @Override public void contactPermissionDenied() {
        mMixpanelAPI.track( "Contact permission Denied" );
    }

    @Override public void mediaPreview() {
        mMixpanelAPI.track( "Media Preview" );
    }

    /**
     * The video-ad events form a sequence of call made, loaded and started. Each is a separate
     * event without properties, so drop-off between them shows only as differing event counts.
     */
    @Override public void interstitialAdShow() {
        mMixpanelAPI.track( "Video Ad Call made" );
    }

    @Override public void photosPermissionGranted() {
        mMixpanelAPI.track( "Photos permission Granted" );
    }

    @Override public void cameraPermissionDenied() {
        mMixpanelAPI.track( "Camera Permission Denied" );
    }

    @Override public void contactPermissionGranted() {
        mMixpanelAPI.track( "Contact permission Granted" );
    }

    @Override public void enterLiveThemes(String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put( "source", source );
            mMixpanelAPI.track( "Enter Live Themes", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void enterLibrary() {

    }

    @Override public void enterLibraryPreview() {
        mMixpanelAPI.track( "Enter Library Preview" );
    }

    @Override public void enterExplore() {
        mMixpanelAPI.track( "Enter Explore" );
    }

    @Override public void tutorialPopUpShown() {
        mMixpanelAPI.track( "Tutorial Pop up shown" );
    }

    @Override public void tutorialPopUpCancel() {
        mMixpanelAPI.track( "Totorial Pop up Cancel" );
    }

    @Override public void interstitialAdLoadSuccess() {
        mMixpanelAPI.track( "Video Ad Loaded" );

    }

    @Override public void interstitialAdStart() {
        mMixpanelAPI.track( "Video Ad Start" );

    }

    @Override public void betaFreeUser() {
        mMixpanelAPI.track( "Beta Free User" );
    }

    @Override public void betaPaidUser() {
        mMixpanelAPI.track( "Beta Paid User" );
    }

    /**
     * The theme download, preview and selection events share these five keys and carry no music
     * information.
     */
    @Override public void slideshowThemeSelected(String themeName, int mediaCount, int photoCount, int videoCount, int length) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Theme Name", themeName );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Theme Selected", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike slideshowMovieCreated, the lists are put without copying or a null check, so a null
     * list removes its key.
     */
    @Override public void slideshowContinue(int mediaCount, int photoCount, int videoCount, int length, ArrayList<String> media_list, ArrayList<String> sourceDetailsList) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            properties.put( "Media Source", media_list );
            properties.put( "Source Details", sourceDetailsList );
            mMixpanelAPI.track( "Slideshow Continue", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void slideshowThemeDownloadCompleted(String themeName, int mediaCount, int photoCount, int videoCount, int length) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Theme Name", themeName );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Theme Download Complete", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void slideshowThemeDownloadStart(String themeName, int mediaCount, int photoCount, int videoCount, int length) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Theme Name", themeName );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Theme Download Start", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The slideshow music events all use the same Track Name rule as slideshowMovieCreated.
     */
    @Override public void slideshowMusicSelected(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Music Selected", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void slideshowMusicPreview(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Music Preview", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void slideshowMusicDownloadStart(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length,
                                                      String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Music Download Start", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void slideshowMusicDownloadComplete(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length,
                                                         String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Music Download Complete", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void slideshowThemePreview(String themeName, int mediaCount, int photoCount, int videoCount, int length) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Theme Name", themeName );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Theme Preview", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void slideshowProTrialStart(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length,
                                                 String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Pro Trial Start", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds "Pro Pop Up Source" to the slideshow payload; accessSlideshowPro adds "Pro Trial
     * Status" in the same way.
     */
    @Override public void slideshowProTrialPopup(String popUpSource, String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount,
                                                 int length, String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Pro Pop Up Source", popUpSource );
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Slideshow Pro Trial Pop Up", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void accessSlideshowPro(String status, String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length,
                                             String theme_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put( "Pro Trial Status", status );
            properties.put( "Music Source", movieSource );
            if (musicSource != null && musicSource.equalsIgnoreCase( Utils.JULY_FOURTH_TRACK )) {
                properties.put( "Track Name", musicSource + "-" + musicArtist );
            }
            else {
                properties.put( "Track Name", musicSource );
            }
            properties.put( "Theme Name", theme_name );
            properties.put( "Media Count", mediaCount );
            properties.put( "Photo Count", photoCount );
            properties.put( "Video Count", videoCount );
            properties.put( "Video Length", length );
            mMixpanelAPI.track( "Access Slideshow Pro", properties );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored super properties with the library's device info merged in. Each key is
     * put inside its own try, so one failing entry does not stop the rest. A null device-info map
     * throws on keySet and is caught by the outer try, and the super properties are then returned
     * without device info. resetPurchase reads Purchase Value through this method.
     */
    @Override public JSONObject getSuperProperties() {
        JSONObject superProperties = this.mMixpanelAPI.getSuperProperties();
        Map<String, String> deviceInfo      = this.mMixpanelAPI.getDeviceInfo();
        try {
            for (String key : deviceInfo.keySet()) {
                try {
                    superProperties.put( key, deviceInfo.get( key ) );
                }
                catch (Exception e) {
                }
            }
        }
        catch (Exception e) {
        }
        return superProperties;
    }

    /**
     * Sends queued events now instead of waiting for the library's own upload;
     * shouldOptOutTracking relies on this.
     */
    public void flush() {
        mMixpanelAPI.flush();
    }

    /**
     * On opt-out, the "OptOut" event is tracked and flushed before optOutTracking, because once
     * tracking is off the library no longer records events, so the order is what lets that last
     * event be sent. Opting in only logs and re-enables tracking, with no event recorded.
     */
    @Override public void shouldOptOutTracking(boolean shouldOptOut) {
        if (shouldOptOut) {
            mMixpanelAPI.track( "OptOut" );
            this.flush();
            mMixpanelAPI.optOutTracking();
            Log.d( TAG, "OPT OUT" );
        }
        else {
            Log.d( TAG, "DO NOT OPT OUT" );
            mMixpanelAPI.optInTracking();
        }
    }
}
