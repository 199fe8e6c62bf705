/*
 * Shows a privacy screen where the user switches three kinds of tracking on or off (analytics,
 * crash and referral data), asks for a copy of their data by email, and asks for account deletion.
 * The switch states are kept in shared preferences under track_* keys through one shared editor.
 * Turning a switch off opens a confirmation alert, whose answer either keeps it off and stops the
 * matching tracker or turns it back on. Data and deletion requests go to GdprQueryTask and
 * DeleteUserDataTask with ids gathered in onCreate, and their send times are stored so onResume
 * can block a repeat for 30 days. Each tap handled in onClick first checks connectivity and, when
 * offline, shows a persistent notice instead.
 */
package com.obnevex.vizmato.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.analytics.Analytics;
import app.gdpr.DeleteUserDataTask;
import app.gdpr.GdprQueryTask;
import app.social.YouTubePrefs;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.SpanTextUtils;
import com.obnevex.vizmato.referrals.ReferralManager;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;

import java.util.concurrent.TimeUnit;

/**
 * The activity is itself the click listener for the three switch containers and the two request
 * texts, and onClick tells them apart by view id.
 */
public class DZDataPrivacyActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = DZDataPrivacyActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Request code for the ExploreActivity that is started when no YouTube user id is stored;
     * onActivityResult matches on it to read the returned channel id.
     */
    private static final int YOUTUBE_ID_REQUEST_CODE = 109;
    /**
     * Both typefaces are read once, when the activity object is constructed; headers and dialog
     * text use the library typeface and body text uses the app typeface.
     */
    private final Typeface mLibraryTypeface = DZDazzleApplication.getLibraryTypeface();
    private final Typeface mAppTypeface = DZDazzleApplication.getAppTypeface();
    /**
     * Each switch is drawn with three images. The slider's selected flag is the current on/off
     * state, and onClick reads it back. The on and off images are shown one at a time to match it.
     */
    private ImageView mUserDataOn, mCrashDataOn, mReferralDataOn;
    private ImageView mUserDataOff, mCrashDataOff, mReferralDataOff;
    private ImageView mUserDataSlider, mCrashDataSlider, mReferralDataSlider;
    /**
     * One editor is shared by every method, so a value staged with putBoolean in one place is
     * written by whichever apply runs next, even an apply made for a different key.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private TextView mRequestForBackup, mDeleteAccount, mPrivacyPolicy;
    private EditText mEmailInput;
    /**
     * Text length before the latest edit, and whether that edit made the text shorter; only the
     * email watcher uses these, to catch deletions.
     */
    private int previousLength;
    private boolean backSpace;
    /**
     * Ids sent with both data and deletion requests. mYoutubeId can also arrive later through
     * onActivityResult, so it may still be null when a request is sent.
     */
    private String mDeviceId, mYoutubeId, mGoogleAdvertisingId;
    /**
     * True while a deletion request is inside its 30-day window or has just been sent; onClick
     * then shows a toast instead of the deletion alert.
     */
    private boolean isAlreadyDeleted = false;
    /**
     * Set by the positive alert button so the cancel listener, which also runs after that button
     * calls cancel(), knows not to undo the switch change.
     */
    private boolean isConfirmed = false;

    /**
     * Hides the default title in favour of the layout's own title view, and sends the navigation
     * icon to back(), the same path the system back key takes.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.dt_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) findViewById(R.id.data_privacy_text);
        title.setTypeface(DZDazzleApplication.getLibraryTypeface());
        toolbar.setNavigationIcon(R.drawable.back_icon);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setAutoMirrored(true);
            // mutate() gives this toolbar its own drawable state, so forcing full opacity does not
            // change other views that share the back icon resource.
            toolbar.getNavigationIcon().mutate().setAlpha(255);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /**
     * Finishes with a fade, so toolbar navigation and the back key leave the screen the same way.
     */
    private void back() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void setupSharedPrefs() {

        // Must run before setupViews and setIdsForDataRequestAndDeleteAccount, because both read
        // from these preferences.
        mSharedPreferences = Utils.getVizmatoPrefs(getApplicationContext());
        mEditor = mSharedPreferences.edit();

    }

    /**
     * Styles the fixed texts and connects the two request texts to onClick. It then restores the
     * three switches from preferences, treating a key that was never written as on.
     */
    private void setupViews() {

        setupPrivacyPolicyView();


        TextView requestData = (TextView) findViewById(R.id.backup_header);
        requestData.setTypeface(mLibraryTypeface);

        mRequestForBackup = (TextView) findViewById(R.id.action_request_backup);
        mRequestForBackup.setTypeface(mLibraryTypeface);

        TextView info = (TextView) findViewById(R.id.info_request_backup);
        info.setTypeface(mAppTypeface);

        TextView provideDataHeader = (TextView) findViewById(R.id.provide_data_header);
        provideDataHeader.setTypeface(mLibraryTypeface);

        TextView user_experience_header = (TextView) findViewById(R.id.user_experience_header);
        user_experience_header.setTypeface(mLibraryTypeface);

        TextView user_experience_info = (TextView) findViewById(R.id.user_experience_info);
        user_experience_info.setTypeface(mAppTypeface);

        TextView crash_data_header = (TextView) findViewById(R.id.crash_data_header);
        crash_data_header.setTypeface(mLibraryTypeface);

        TextView crash_data_info = (TextView) findViewById(R.id.crash_data_info);
        crash_data_info.setTypeface(mAppTypeface);

        TextView referral_data_header = (TextView) findViewById(R.id.referral_data_header);
        referral_data_header.setTypeface(mLibraryTypeface);

        TextView referral_data_info = (TextView) findViewById(R.id.referral_data_info);
        referral_data_info.setTypeface(mAppTypeface);

        mDeleteAccount = (TextView) findViewById(R.id.delete_account);
        mDeleteAccount.setTypeface(mLibraryTypeface);

        mRequestForBackup.setOnClickListener(this);
        mDeleteAccount.setOnClickListener(this);

        setUpSwitch();
        // isFromSwitchHit is false here, so a stored off value only redraws the switch and never
        // opens the confirmation alert.
        setUserDataValue(false, mSharedPreferences.getBoolean("track_analytics_data", true));
        setCrashDataValue(false, mSharedPreferences.getBoolean("track_crash_data", true));
        setReferralDataValue(false, mSharedPreferences.getBoolean("track_referral_data", true));
    }

    private void setupPrivacyPolicyView() {

        mPrivacyPolicy = findViewById(R.id.privacy_policy);
        mPrivacyPolicy.setTypeface(mAppTypeface);
        // LinkMovementMethod is what makes the clickable spans respond to taps; the span handlers
        // replace it, and onResume sets it again.
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        mPrivacyPolicy
                .setText(addClickablePart(getResources().getString(R.string.privacy_policy)), TextView.BufferType.SPANNABLE);

        mPrivacyPolicy.setLinkTextColor(getResources().getColor(R.color.request_data_active));
    }


    /**
     * Turns two phrases inside the policy text into links: the quick summary phrase and the
     * privacy policy subtext each open CommunityActivity in fullscreen with their own URL. A
     * phrase that findIndex cannot find returns -1 and gets no span. For example, a phrase 13
     * characters long found at index 12 is linked from 12 to 25.
     */
    private SpannableStringBuilder addClickablePart(String privacy_policy) {

        String clickable = DZDazzleApplication.getAppContext().getResources()
                .getString(R.string.privacy_policy_subtext);
        String quickSummaryText = DZDazzleApplication.getAppContext().getResources()
                .getString(R.string.quick_summary);
        SpannableStringBuilder ssb = new SpannableStringBuilder(privacy_policy);

        //Get the indexes(start and end) of the clickable part
        int idxStart1 = SpanTextUtils.findIndex(quickSummaryText, privacy_policy);

        // The end index is worked out even when the phrase is missing, but it is used only inside
        // the -1 check below.
        int idxEnd1 = idxStart1 + quickSummaryText.length();
        if (idxStart1 != -1) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Swapping in ScrollingMovementMethod before leaving takes link handling off
                    // this view until onResume puts LinkMovementMethod back.
                    mPrivacyPolicy.setMovementMethod(ScrollingMovementMethod.getInstance());

                    Intent intent = new Intent(DZDataPrivacyActivity.this, CommunityActivity.class);
                    intent.putExtra("key_url", SpanTextUtils.getQuickSummaryUrl());
                    intent.putExtra("is_fullscreen", true);
                    startActivity(intent);
                }
            }, idxStart1, idxEnd1, 0);
        }

        //Get the indexes(start and end) of the clickable part
        int idxStart2 = SpanTextUtils.findIndex(clickable, privacy_policy);

        // Same start/end calculation as above, this time for the privacy policy subtext.
        int idxEnd2 = idxStart2 + clickable.length();
        if (idxStart2 != -1) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    mPrivacyPolicy.setMovementMethod(ScrollingMovementMethod.getInstance());

                    Intent intent = new Intent(DZDataPrivacyActivity.this, CommunityActivity.class);
                    intent.putExtra("key_url", SpanTextUtils.getPrivacyPolicyUrl());
                    intent.putExtra("is_fullscreen", true);
                    startActivity(intent);
                }
            }, idxStart2, idxEnd2, 0);
        }

        return ssb;
    }

    /**
     * Shows the email dialog for the data backup request; the three resource ids fill its header,
     * prompt and details text. Submit starts disabled and is enabled only while the text watcher
     * finds an input that passes validateEmail.
     */
    private void showDialogWithEmail(final int headerText, final int textMsg, final int detailsMsg) {

        //Dialogue with Custom View..
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DataPrivacyDialog));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(R.layout.dataprivacy_with_email_dialog);
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(getResources().getString(R.string.submit_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The request is sent first, with the typed email and an empty fourth argument.
                // The timestamp stored next is what onResume compares against its 30-day window.
                GdprQueryTask.sendRequest(System.currentTimeMillis(), mDeviceId,
                        mEmailInput.getText().toString(),
                        "", mYoutubeId, mGoogleAdvertisingId);
                mEditor.putLong("request_data_download_time", System.currentTimeMillis()).apply();
                mRequestForBackup.setTextColor(getResources().getColor(R.color.request_data_inactive));
                mRequestForBackup.setEnabled(false);
                mRequestForBackup.setClickable(false);
                dialog.dismiss();
                // When offline, the persistent dialog's positive action resets the stored time to
                // 0 and re-enables the button, so onResume also treats the request as never made.
                if (!Utils.isNetworkConnected(DZDataPrivacyActivity.this)) {
                    DialogUtils.showPersistentDialog(DZDataPrivacyActivity.this,
                            getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                                @Override
                                public void onPositiveClicked() {
                                    mEditor.putLong("request_data_download_time", 0).apply();
                                    mRequestForBackup.setEnabled(true);
                                    mRequestForBackup.setClickable(true);
                                    mRequestForBackup.setTextColor(getResources().getColor(R.color.request_data_active));
                                }
                            });
                } else {
                    Toast.makeText(DZDataPrivacyActivity.this, getResources().getString(R.string.toast_data_request), Toast.LENGTH_SHORT).show();
                }

            }
        });

        AlertDialog mEmailDialog = dialogBuilder.create();
        mEmailDialog.show();

        // getButton returns the buttons only after show(), so the positive button is disabled
        // here, once the dialog is visible.
        mEmailDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        mEmailDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.grey_font));


        try {
            TextView header = (TextView) mEmailDialog.findViewById(R.id.header);
            header.setTypeface(mLibraryTypeface);
            header.setText(headerText);

            TextView textView = (TextView) mEmailDialog.findViewById(R.id.textView);
            textView.setTypeface(mLibraryTypeface);
            textView.setText(textMsg);

            //Initialize the custom view's elements
            mEmailInput = (EditText) mEmailDialog.findViewById(R.id.editText);
            mEmailInput.setTypeface(mLibraryTypeface);

            TextView details = (TextView) mEmailDialog.findViewById(R.id.details);
            details.setTypeface(mLibraryTypeface);
            details.setText(detailsMsg);

            mEmailDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(mLibraryTypeface);
            mEmailDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(mLibraryTypeface);
        } catch (Exception e) {
        }

        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateEmail(mEmailDialog, count, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                backSpace = previousLength > s.length();
                if (backSpace) {
                    validateEmail(mEmailDialog, s.length(), s.toString());
                }
            }
        });


    }
    /**
     * Collects the ids sent with both request types: the ANDROID_ID from secure settings, the
     * stored YouTube user id, and an advertising id saved earlier in preferences (null if it was
     * never saved).
     */
    private void setIdsForDataRequestAndDeleteAccount() {
        mDeviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        mYoutubeId = YouTubePrefs.getUserId(this);
        // With no stored YouTube id, ExploreActivity is started for a result with an empty channel
        // id extra; onActivityResult picks up the id it returns.
        if (mYoutubeId == null) {
            Intent intent = new Intent(this, ExploreActivity.class);
            intent.putExtra(ExploreActivity.REQUEST_CHANNEL_ID, "");
            this.startActivityForResult(intent, YOUTUBE_ID_REQUEST_CODE);
        }
        // Google Advertising Id previously saved in shared preferences
        mGoogleAdvertisingId = mSharedPreferences.getString("advertising_id", null);
    }

    /**
     * Looks up the three images of each switch and makes the whole container the tap target, so
     * onClick receives the container id rather than an image id.
     */
    private void setUpSwitch() {

        RelativeLayout userExperienceSwitch = (RelativeLayout) findViewById(R.id.user_experience_switch);
        RelativeLayout crashDataSwitch = (RelativeLayout) findViewById(R.id.crash_data_switch);
        RelativeLayout referralDataSwitch = (RelativeLayout) findViewById(R.id.referral_data_switch);

        userExperienceSwitch.setOnClickListener(this);
        crashDataSwitch.setOnClickListener(this);
        referralDataSwitch.setOnClickListener(this);

        mUserDataSlider = (ImageView) findViewById(R.id.uedata_switch_slider);
        mCrashDataSlider = (ImageView) findViewById(R.id.crashdata_switch_slider);
        mReferralDataSlider = (ImageView) findViewById(R.id.referraldata_switch_slider);

        mUserDataOn = (ImageView) findViewById(R.id.uedata_switch_button_on);
        mCrashDataOn = (ImageView) findViewById(R.id.crashdata_switch_button_on);
        mReferralDataOn = (ImageView) findViewById(R.id.referraldata_switch_button_on);

        mUserDataOff = (ImageView) findViewById(R.id.uedata_switch_button_off);
        mCrashDataOff = (ImageView) findViewById(R.id.crashdata_switch_button_off);
        mReferralDataOff = (ImageView) findViewById(R.id.referraldata_switch_button_off);


    }

    /**
     * Confirmation dialog shared by the three switches and by account deletion; type picks the
     * title and message and decides what the buttons do. For a switch, confirming keeps it off
     * and, for user and referral data, stops that tracker. Cancelling, by the negative button,
     * back or an outside tap, turns the switch back on. Crash data has no tracker call, only its
     * stored flag.
     */
    private void showAlert(final String type) {
        int title = 0;
        int message = 0;
        switch (type) {
            case "user_data":
                title = R.string.user_data_alert_title;
                message = R.string.user_data_alert_message;
                break;
            case "crash_data":
                title = R.string.crash_data_alert_title;
                message = R.string.crash_data_alert_message;
                break;
            case "referral_data":
                title = R.string.referral_data_alert_title;
                message = R.string.referral_data_alert_message;
                break;
            case "account_delete":
                title = R.string.delete_account_header;
                message = R.string.delete_account_details;
                break;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SlideshowDialog);
        final TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTypeface(mLibraryTypeface);
        titleView.setTextSize(20);
        titleView.setTextColor(this.getResources().getColor(R.color.color_black));
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setMargins(0, 40, 0, 20);
        titleView.setPadding(0, 30, 0, 30);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(rl);
        builder.setCustomTitle(titleView);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes_im_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (type.equals("account_delete")) {
                    // Both email slots are empty strings here. The stored time recorded next makes
                    // onResume grey the option out for 30 days.
                    DeleteUserDataTask.Companion.requestDataDeletion(System.currentTimeMillis(),
                            mDeviceId, "", "", mYoutubeId, mGoogleAdvertisingId, DZDataPrivacyActivity.this);
                    mEditor.putLong("delete_account_request_time", System.currentTimeMillis()).apply();
                    mDeleteAccount.setTextColor(getResources().getColor(R.color.request_data_inactive));
                    isAlreadyDeleted = true;
                    dialog.dismiss();
                    // When offline, the persistent dialog's action clears the stored time and the
                    // flag, so deletion can be requested again right away.
                    if (!Utils.isNetworkConnected(DZDataPrivacyActivity.this)) {
                        DialogUtils.showPersistentDialog(DZDataPrivacyActivity.this,
                                getResources().getString(R.string.no_internet_connection),
                                getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClicked() {
                                        mEditor.putLong("delete_account_request_time", 0).apply();
                                        isAlreadyDeleted = false;
                                        mDeleteAccount.setTextColor(getResources().getColor(R.color.request_data_active));
                                    }
                                });
                    } else {
                        Toast.makeText(DZDataPrivacyActivity.this, getResources().getString(R.string.toast_account_delete), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // trackAnalytics(true) opts out of analytics and trackReferral(true) turns
                    // referral logging off. updateStates(false) then redraws the switch as off and
                    // applies the staged false value.
                    if (type.equals("user_data")) {
                        trackAnalytics(true);
                    } else if (type.equals("referral_data")) {
                        trackReferral(true);
                    }
                    updateStates(false, type);
                    // cancel(), unlike dismiss(), fires the cancel listener below; setting
                    // isConfirmed first stops that listener from undoing the choice.
                    isConfirmed = true;
                    dialog.cancel();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (type.equals("account_delete")) {
                    dialog.dismiss();
                } else {
                    if (type.equals("user_data")) {
                        trackAnalytics(false);
                    } else if (type.equals("referral_data")) {
                        trackReferral(false);
                    }
                    // Turns the switch back on. cancel() then also runs the cancel listener, which
                    // applies the same restore once more because isConfirmed is false.
                    updateStates(true, type);
                    isConfirmed = false;
                    dialog.cancel();
                }
            }
        });
        // Also reached by back or an outside tap, which neither button handles, so a switch cannot
        // be left off without confirming. For account_delete, its branches only apply the editor.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isConfirmed) {
                    if (type.equals("user_data")) {
                        trackAnalytics(false);
                    } else if (type.equals("referral_data")) {
                        trackReferral(false);
                    }
                    updateStates(true, type);
                }
                // Reset for the next alert, because this flag is one field shared by every alert
                // the activity shows.
                isConfirmed = false;
            }
        });
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        TextView alertMessage = (TextView) alert.findViewById(android.R.id.message);
        if (alertMessage != null) {
            alertMessage.setTypeface(mLibraryTypeface);
        }
        // Styled after show(), since getButton returns null before the dialog is created.
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.app_accent_pink));
        positiveButton.setTypeface(mLibraryTypeface);

        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.app_accent_pink));
        negativeButton.setTypeface(mLibraryTypeface);
    }

    //To track the values.
    private void updateStates(boolean isCancelled, String tag) {
        switch (tag) {
            case "user_data":
                updateUserDataUI(false, isCancelled);
                break;
            case "crash_data":
                updateCrashDataUI(false, isCancelled);
                break;
            case "referral_data":
                updateReferralData(false, isCancelled);
                break;
        }
        mEditor.apply();
    }

    /**
     * Redraws the switch and stages its flag, but writes it at once only when turning on. An off
     * value stays staged until updateStates applies it after the alert is answered.
     */
    private void setUserDataValue(boolean isFromSwitchHit, boolean checked) {
        updateUserDataUI(isFromSwitchHit, checked);
        if (checked) {
            mEditor.apply();
        }
    }

    /**
     * Same staging rule as setUserDataValue, for the crash flag.
     */
    private void setCrashDataValue(boolean isFromSwitchHit, boolean checked) {
        updateCrashDataUI(isFromSwitchHit, checked);
        if (checked) {
            mEditor.apply();
        }
    }

    /**
     * Same staging rule as setUserDataValue, for the referral flag.
     */
    private void setReferralDataValue(boolean isFromSwitchHit, boolean checked) {
        updateReferralData(isFromSwitchHit, checked);
        if (checked) {
            mEditor.apply();
        }
    }

    /**
     * The argument is the alert outcome: true (the user confirmed turning off) opts out of
     * analytics, and false opts back in.
     */
    private void trackAnalytics(boolean isCancelled) {
        Analytics.from(this).setOptOut(isCancelled);
    }

    /**
     * Inverts its argument: true turns referral logging off, and false turns it on.
     */
    private void trackReferral(boolean isCancelled) {
        ReferralManager.getInstance().setLoggingEnabled(!isCancelled);
    }

    /**
     * Sets the slider and the on/off images and stages track_analytics_data without applying it.
     * Turning on clears isConfirmed; turning off from a tap opens the confirmation alert, which
     * settles the final state later.
     */
    private void updateUserDataUI(boolean isFromHit, boolean checked) {
        mUserDataSlider.setSelected(checked);
        if (checked) {
            isConfirmed = false;
            mUserDataOff.setVisibility(View.GONE);
            mUserDataOn.setVisibility(View.VISIBLE);
        } else {
            if (isFromHit) {
                showAlert("user_data");
            }
            mUserDataOff.setVisibility(View.VISIBLE);
            mUserDataOn.setVisibility(View.GONE);
        }
        mEditor.putBoolean("track_analytics_data", checked);
    }

    /**
     * Same drawing and staging as updateUserDataUI, for the crash images and track_crash_data.
     */
    private void updateCrashDataUI(boolean isFromHit, boolean checked) {
        mCrashDataSlider.setSelected(checked);
        if (checked) {
            isConfirmed = false;
            mCrashDataOff.setVisibility(View.GONE);
            mCrashDataOn.setVisibility(View.VISIBLE);
        } else {
            if (isFromHit) {
                showAlert("crash_data");
            }
            mCrashDataOff.setVisibility(View.VISIBLE);
            mCrashDataOn.setVisibility(View.GONE);
        }
        mEditor.putBoolean("track_crash_data", checked);
    }

    /**
     * Same drawing and staging as updateUserDataUI, for the referral images and
     * track_referral_data.
     */
    private void updateReferralData(boolean isFromHit, boolean checked) {
        mReferralDataSlider.setSelected(checked);
        if (checked) {
            isConfirmed = false;
            mReferralDataOff.setVisibility(View.GONE);
            mReferralDataOn.setVisibility(View.VISIBLE);
        } else {
            if (isFromHit) {
                showAlert("referral_data");
            }
            mReferralDataOff.setVisibility(View.VISIBLE);
            mReferralDataOn.setVisibility(View.GONE);
        }
        mEditor.putBoolean("track_referral_data", checked);
    }

    /**
     * Enables submit and tints it accent pink only when length is positive and
     * SpanTextUtils.isValidEmail accepts the text; otherwise it greys out and disables submit.
     * length comes from the watcher and is not always the length of s.
     */
    private void validateEmail(AlertDialog dialog, int length, String s) {

        if (length > 0 && SpanTextUtils.isValidEmail(s)) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_accent_pink));
        } else {

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.grey_font));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dzdata_privacy);
        setupSharedPrefs();
        setupToolbar();
        setupViews();
        // Runs last because it reads the advertising id from the preferences set up above and may
        // start ExploreActivity.
        setIdsForDataRequestAndDeleteAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as a result intent is present; with no intent,
        // mYoutubeId keeps its earlier value.
        if (requestCode == YOUTUBE_ID_REQUEST_CODE && data != null) {
            mYoutubeId = data.getStringExtra(ExploreActivity.REQUEST_CHANNEL_ID);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View view) {
        // Each branch first checks connectivity; when offline it only shows a persistent notice
        // whose positive action does nothing.
        switch (view.getId()) {
            case R.id.action_request_backup:
                if (!Utils.isNetworkConnected(this)) {
                    DialogUtils.showPersistentDialog(DZDataPrivacyActivity.this,
                            getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                                @Override
                                public void onPositiveClicked() {

                                }
                            });
                } else {
                    showDialogWithEmail(R.string.request_data_backup, R.string.email_for_requestdata, R.string.backup_details);
                }
                break;
            case R.id.user_experience_switch:
                if (!Utils.isNetworkConnected(this)) {
                    DialogUtils.showPersistentDialog(DZDataPrivacyActivity.this,
                            getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                                @Override
                                public void onPositiveClicked() {

                                }
                            });
                } else {
                    // Turning analytics back on opts in before the switch changes, because the
                    // alert only handles turning off. Example: the slider is not selected, so a
                    // tap calls setOptOut(false), then setUserDataValue(true, true) redraws the
                    // switch as on and applies the change.
                    if (!mUserDataSlider.isSelected()) {
                        trackAnalytics(false);
                    }
                    setUserDataValue(true, !mUserDataSlider.isSelected());
                }
                break;
            case R.id.crash_data_switch:
                if (!Utils.isNetworkConnected(this)) {
                    DialogUtils.showPersistentDialog(DZDataPrivacyActivity.this,
                            getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                                @Override
                                public void onPositiveClicked() {

                                }
                            });
                } else {
                    // No tracker is changed for crash data; only the stored flag and the alert
                    // path are involved.
                    setCrashDataValue(true, !mCrashDataSlider.isSelected());
                }
                break;
            case R.id.referral_data_switch:
                if (!Utils.isNetworkConnected(this)) {
                    DialogUtils.showPersistentDialog(DZDataPrivacyActivity.this,
                            getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                                @Override
                                public void onPositiveClicked() {

                                }
                            });
                } else {
                    // Same as the analytics branch: turning referral back on enables logging
                    // before the switch is redrawn.
                    if (!mReferralDataSlider.isSelected()) {
                        trackReferral(false);
                    }
                    setReferralDataValue(true, !mReferralDataSlider.isSelected());
                }
                break;
            case R.id.delete_account:
                if (!Utils.isNetworkConnected(this)) {
                    DialogUtils.showPersistentDialog(DZDataPrivacyActivity.this,
                            getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                                @Override
                                public void onPositiveClicked() {

                                }
                            });
                } else {
                    // While a deletion is within its window, a toast is shown instead of asking
                    // again.
                    if (!isAlreadyDeleted) {
                        showAlert("account_delete");
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_deleted), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    /**
     * Restores the link handling that the span click handlers replaced, then works out both
     * request options again from their stored times. A stored time of 0 (never requested, or
     * rolled back while offline) is far more than 30 days old, so the option is active. Example: a
     * backup requested 10 days ago gives a difference of 10 days, under 30, so the button stays
     * disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        long oneMonth = TimeUnit.DAYS.toMillis(30);
        long current = System.currentTimeMillis();
        if (current - mSharedPreferences.getLong("request_data_download_time", 0) > oneMonth) {
            mRequestForBackup.setTextColor(getResources().getColor(R.color.request_data_active));
            mRequestForBackup.setEnabled(true);
            mRequestForBackup.setClickable(true);
        } else {
            mRequestForBackup.setTextColor(getResources().getColor(R.color.request_data_inactive));
            mRequestForBackup.setEnabled(false);
            mRequestForBackup.setClickable(false);
        }
        if (current - mSharedPreferences.getLong("delete_account_request_time", 0) > oneMonth) {
            mDeleteAccount.setTextColor(getResources().getColor(R.color.request_data_active));
            isAlreadyDeleted = false;
        } else {
            mDeleteAccount.setTextColor(getResources().getColor(R.color.request_data_inactive));
            isAlreadyDeleted = true;
        }
    }
}
