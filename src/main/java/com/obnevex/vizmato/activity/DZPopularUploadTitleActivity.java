/*
 * Collects a title, description and tags for a video, starts the upload service with them, and
 * shows upload progress until the upload finishes, fails or is cancelled. onCreate wires the two
 * text fields (each with a clear-text icon driven by a TextWatcher and the shared onTouch
 * handler), the tag selector overlay and the terms links; onButtonClick packs the fields into an
 * intent for UploadService. ResumableUpload reports back through the listener callbacks, which
 * update the progress views via runOnUiThread and finish the activity with a result. Cancelling
 * works only by setting mCancelUploading, which the next started or progress callback turns into
 * an IOException. A local broadcast can ask this screen to launch an activity for result, handled
 * as request code 3.
 */
package com.obnevex.vizmato.activity;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.social.YouTubePrefs;
import app.tags.TagSelectorView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.YouTubeExplorer.TagDownloader;
import com.obnevex.vizmato.YouTubeExplorer.YouTubeUploadListener;
import com.obnevex.vizmato.YouTubeExplorer.UploadService;
import com.obnevex.vizmato.YouTubeExplorer.YoutubeUploadFields;
import com.obnevex.vizmato.YouTubeExplorer.ResumableUpload;
import com.huawei.hms.api.HuaweiApiClient;

import java.io.IOException;

/**
 * Activity for accepting Title & Description for uploading
 */
public class DZPopularUploadTitleActivity extends AppCompatActivity implements YouTubeUploadListener, View.OnTouchListener, View.OnFocusChangeListener {

    /**
     * Index of the right-hand slot in the array returned by getCompoundDrawables, whose order is
     * left, top, right, bottom.
     */
    private static final int DRAWABLE_RIGHT = 2;
    private static final String TAG = com.obnevex.vizmato.activity.DZPopularUploadTitleActivity.class.getSimpleName();
    /**
     * Constant switch; while true, every onError call logs its message.
     */
    private static final boolean VERBOSE = true;
    /**
     * Intent extra holding text to pre-fill the description field.
     */
    public static final String KEY_DEFAULT_DESCRIPTION = "key_default_description";
    /**
     * Intent extra; when true, leaving this screen just finishes it instead of opening
     * VizmatoLibrary.
     */
    public static final String KEY_CLEAR_BACKSTACK = "key_clear_back_stack";

    private ProgressBar progressBar;
    private TextView percentage;

    /**
     * Account name sent with the upload; it comes from saved state, from default shared
     * preferences under "AccountKey", or from an account-picker result.
     */
    private String mChosenAccountName;

    private TextView uploadText;
    /**
     * True from the moment the upload service is started until onUploadComplete or onError; while
     * true, back presses request cancellation instead of leaving.
     */
    private boolean mIsUploading;
    /**
     * Set only by handleCancelUploading and never cleared here, so once set, every later started
     * or progress callback of this instance throws.
     */
    private boolean mCancelUploading;
    private ImageButton mCancelButton;
    private RelativeLayout progressBarLayout;
    private UploadBroadcastReceiver broadcastReceiver;

    /**
     * Remembers whether ACTION_DOWN landed on the clear icon, so clearing needs both the press and
     * the release on it.
     */
    private boolean mIsClearButtonPressed;
    private boolean mClearBackStack;
    private TagSelectorView mAutoSpanManager;
    private EditText titleText;
    private EditText descriptionText;
    private Drawable mClearTextDrawable;
    /**
     * Static, so one client is shared by all instances of this activity and each onCreate replaces
     * it.
     */
    private static HuaweiApiClient huaweiApiClient;
    private LinearLayout mPoolBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsUploading = false;

        setContentView(R.layout.activity_dzpopular_upload_title);

        new TagDownloader().execute();

        mClearBackStack = getIntent().getBooleanExtra(KEY_CLEAR_BACKSTACK, false);

        // A recreated activity takes the account name from its saved state; a fresh one reads it
        // from preferences.
        if (savedInstanceState != null)
            mChosenAccountName = savedInstanceState.getString("AccountKey");
        else
            loadAccount();

        int clearBtnSize = (int) getResources().getDimension(R.dimen.clear_text_button_size);
        mClearTextDrawable = getResources().getDrawable(R.drawable.icon_deletealltext);
        // setCompoundDrawables and setCompoundDrawablesRelative draw a drawable at the bounds it
        // already has, so the icon is given a square size once here and reused by both text
        // fields.
        mClearTextDrawable.setBounds(0, 0, clearBtnSize, clearBtnSize);

        mCancelButton = (ImageButton) findViewById(R.id.upload_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancelUploading();
            }
        });

        titleText = (EditText) findViewById(R.id.title_popular);
        titleText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        titleText.setOnTouchListener(this);
        titleText.setOnFocusChangeListener(this);
        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the icon when the field becomes empty and shows it when characters are
                // inserted without replacing any; e.g. typing "a" into an empty field gives before
                // 0, count 1 and the icon appears, while deleting the last character gives length
                // 0 and removes it.
                if (s.length() == 0) {
                    titleText.setCompoundDrawables(null, null, null, null);
                } else if (before == 0) {
                    titleText.setCompoundDrawablesRelative(null, null, mClearTextDrawable, null);
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable editable) {
            }
        });

        descriptionText = (EditText) findViewById(R.id.description_popular);
        descriptionText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        descriptionText.setOnTouchListener(this);
        descriptionText.setOnFocusChangeListener(this);
        descriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same icon rule as the title field: removed at length 0, shown on a pure
                // insertion.
                if (s.length() == 0) {
                    descriptionText.setCompoundDrawables(null, null, null, null);
                } else if (before == 0) {
                    descriptionText.setCompoundDrawablesRelative(null, null, mClearTextDrawable, null);
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable editable) {
            }
        });

        progressBarLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
        // Registering a click listener makes the layout clickable, so taps on the visible progress
        // overlay are consumed and do not reach the form under it.
        progressBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks if upload is going on
            }
        });

        TextView title = (TextView) findViewById(R.id.popular_title_text);
        title.setTypeface(DZDazzleApplication.getLibraryTypeface());

        //Tag edittext is for editing the individual tags, so its font family is set as Default font.
        EditText tagEdittext = (EditText) findViewById(R.id.empty_view);
        tagEdittext.setTypeface(DZDazzleApplication.getAppTypeface());

        percentage = (TextView) findViewById(R.id.percentage);
        uploadText = (TextView) findViewById(R.id.upload_tag);
        progressBarLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Makes this activity the receiver of upload callbacks; onResume and onPause register it
        // again.
        ResumableUpload.setYouTubeUploadListener(this);

        RecyclerView selectedTags = (RecyclerView) findViewById(R.id.selected_tag_list);

        // when tapped on tag list view, enable the tag selector overlay
        selectedTags.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing focus first fires onFocusChange, which hides the overlay; showing it
                // only afterwards keeps it visible. mPoolBase and mAutoSpanManager are assigned
                // later in onCreate, before any touch can arrive. Returning false lets the list
                // still handle the touch.
                descriptionText.clearFocus();
                titleText.clearFocus();
                hideSoftwareKeyboard();
                mPoolBase.setVisibility(View.VISIBLE);
                mAutoSpanManager.updateVisibility(true);
                return false;
            }
        });

        //initialize tag selector
        mAutoSpanManager = new TagSelectorView(this, selectedTags,
                findViewById(R.id.tag_pool_overlay), (EditText) findViewById(R.id.empty_view),
                (TextView) findViewById(R.id.tag_full_err));

        huaweiApiClient = new HuaweiApiClient.Builder(this.getApplicationContext()).build();
        huaweiApiClient.connect(this);

        mPoolBase = (LinearLayout) findViewById(R.id.tag_pool_base);
        // The tag pool is filled 500 ms later; the progress bar serves only as a view to post the
        // delayed runnable on.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAutoSpanManager.populateTags(com.obnevex.vizmato.activity.DZPopularUploadTitleActivity.this, mPoolBase);
            }
        }, 500);

        // set the text provided
        try {
            // Any NullPointerException while reading or applying the default description is logged
            // and onCreate carries on.
            String defaultDesc = getIntent().getStringExtra(KEY_DEFAULT_DESCRIPTION);
            descriptionText.setText(defaultDesc);
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
        TextView youtubeTxt = (TextView) findViewById(R.id.youtube_terms_textView);
        TextView googleTxt = (TextView) findViewById(R.id.google_police_textView);
        updateSubscriptionTermsProperties(youtubeTxt, googleTxt);
    }

    private void hideSoftwareKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // While an upload is running, back only requests cancellation and the screen stays; it
        // then closes through onError or onUploadComplete, which both finish it.
        if (handleCancelUploading()) {
            handleBackPressed();
        }
    }

    private void handleBackPressed() {
        // Unless the caller asked to clear the back stack, the library screen is opened with
        // extras marking it as coming from the explore screen and asking it to refresh; either way
        // this activity finishes with a fade.
        if (!mClearBackStack) {
            DZDazzleApplication.setLibraryStatus(false);
            Intent oIntent = new Intent(getApplicationContext(), VizmatoLibrary.class);
            oIntent.putExtra("parent_context", "explore_screen");
            oIntent.putExtra("update_movie", true);
            startActivity(oIntent);
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns true when no upload is running, so the caller may leave; otherwise marks the upload
     * for cancellation, hides the cancel button, shows a wait message and returns false. The
     * upload actually stops when the uploader next calls onUploadStarted, onProgress or
     * onProcessingProgress.
     */
    private boolean handleCancelUploading() {
        if (mIsUploading) {
            mCancelUploading = true;
            mCancelButton.setVisibility(View.GONE);
            uploadText.setText(R.string.upload_cancel_wait);
            percentage.setText("");
            return false;
        }

        return true;
    }

    private void updateSubscriptionTermsProperties(TextView youtubeView, TextView googleView) {

        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        youtubeView.setMovementMethod(LinkMovementMethod.getInstance());
        youtubeView.setText(addClickablePart(getResources().getString(R.string.youtube_terms), "https://www.youtube.com/t/terms"), TextView.BufferType.SPANNABLE);
        youtubeView.setLinkTextColor(getResources().getColor(R.color.request_data_active));
        youtubeView.setTypeface(DZDazzleApplication.getLibraryTypeface());

        googleView.setMovementMethod(LinkMovementMethod.getInstance());
        googleView.setText(addClickablePart(getResources().getString(R.string.google_terms), "http://www.google.com/policies/privacy"), TextView.BufferType.SPANNABLE);
        googleView.setLinkTextColor(getResources().getColor(R.color.request_data_active));
        googleView.setTypeface(DZDazzleApplication.getLibraryTypeface());
    }


    private SpannableStringBuilder addClickablePart(String str, final String url) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        try {
            // One ClickableSpan covers the whole string, so tapping anywhere in the text opens the
            // url; a failure while attaching it is logged and the plain text is returned.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openLink(url);
                }
            }, 0, str.length(), 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return ssb;
    }

    private void openLink(String url) {
        // Opens the url in whatever activity handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private boolean containsRightDrawable(EditText editText, MotionEvent event) {
        // Counts a touch as on the clear icon when its screen x lies within the icon's width plus
        // 20 px of the field's right edge; e.g. right 1000 and a 48 px icon give a threshold of
        // 932. With no right drawable the slot is null and the resulting NullPointerException is
        // caught in onTouch.
        return event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width() - 20);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // This listener is attached only to the title and description fields, so the cast
            // holds.
            EditText editText = (EditText) v;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsClearButtonPressed = containsRightDrawable(editText, event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (containsRightDrawable(editText, event) && mIsClearButtonPressed) {
                    editText.setText("");
                }
                mIsClearButtonPressed = false;
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }

        // Returning false leaves the touch to the EditText, so cursor placement and focus still
        // work.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        //disable the tag selector overlay
        mAutoSpanManager.updateVisibility(false);
        mPoolBase.setVisibility(View.INVISIBLE);
    }

    public void onButtonClick(View v) {
        int id = v.getId();
        hideSoftwareKeyboard();
        switch (id) {
            case R.id.cancelButton:
                handleBackPressed();
                break;
            case R.id.uploadButton:

                Intent intent = new Intent(getApplicationContext(), UploadService.class);
                // The service is given the launching intent's data Uri unchanged.
                Uri taskUri = getIntent().getData();
                intent.setData(taskUri);

                // Without GET_ACCOUNTS the click requests the permission and returns without
                // starting anything.
                int check = ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.GET_ACCOUNTS}, 1);
                    // The click ends here after the permission request; a later tap runs the
                    // upload path again.
                    return;
                }

                intent.putExtra("AccountKey", mChosenAccountName);
                intent.putExtra("UserName", YouTubePrefs.getUserName(DZPopularUploadTitleActivity.this));
                intent.putExtra("UserImageUrl", YouTubePrefs.getProfilePic(DZPopularUploadTitleActivity.this));

                // The service gets a fallback title and description when the fields are empty,
                // while key_title and key_description below carry the raw field text, which may be
                // empty.
                String inputText = titleText.getText().toString();
                if (!inputText.isEmpty()) {
                    intent.putExtra(YoutubeUploadFields.TITLE_KEY, inputText);
                } else {
                    intent.putExtra(YoutubeUploadFields.TITLE_KEY, "My Video");
                }

                // Tag ids are added only when the selector returns a non-null array.
                int[] tagIds = mAutoSpanManager.getSelectedTagIds();
                if (tagIds != null) {
                    intent.putExtra("key_tags", tagIds);
                }

                if (!descriptionText.getText().toString().isEmpty()) {
                    intent.putExtra(YoutubeUploadFields.DESCRIPTION_KEY, descriptionText.getText().toString());
                } else {
                    intent.putExtra(YoutubeUploadFields.DESCRIPTION_KEY, "Check out my latest creation on Vizmato");
                }

                intent.putExtra("key_author_name", YouTubePrefs.getUserName(this));
                intent.putExtra("key_author_photo_url", YouTubePrefs.getProfilePic(this));
                intent.putExtra("key_date_created", "");
                intent.putExtra("key_description", descriptionText.getText().toString());
                intent.putExtra("key_title", titleText.getText().toString());
                intent.putExtra("key_viz_user_id", mChosenAccountName);
                // Duration defaults to 0 when the launching intent has none.
                intent.putExtra("key_video_duration", getIntent().getIntExtra(YoutubeUploadFields.DURATION_KEY, 0));

                // mIsUploading is set before the service starts, so from now on a back press
                // requests cancellation, and the overlay covers the form.
                mIsUploading = true;
                startService(intent);
                progressBarLayout.setVisibility(View.VISIBLE);
                uploadText.setText(R.string.upload_init_msg);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 2 carries an account-picker result; the chosen name is kept and saved only
            // when the result is OK and names an account.
            case 2:
                if (resultCode == RESULT_OK && null != data && null != data.getExtras()) {
                    String accountName = data.getExtras().
                            getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mChosenAccountName = accountName;
                        saveAccount();
                    }
                }
                break;
            // Request 3 is the activity launched by UploadBroadcastReceiver.
            case 3:
                if (resultCode != RESULT_OK) {
                    chooseAccount();
                }
                break;
        }
    }

    private void chooseAccount() {

    }

    private void loadAccount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when no account has been saved yet.
        mChosenAccountName = sp.getString("AccountKey", null);
        // Asks for the options menu to be rebuilt now that the account may have changed.
        invalidateOptionsMenu();
    }

    private void saveAccount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("AccountKey", mChosenAccountName).apply();
    }

    private String getPercentageString(int percent) {
        // e.g. 42 gives "42 %".
        return percent + " %";
    }

    // Callback methods for YouTubeUploadListener

    public void onUploadComplete() {
        // Hands RESULT_OK and a marker Uri to the caller before closing.
        mIsUploading = false;
        Intent oData = new Intent();
        oData.setData(Uri.parse("Upload done"));
        setResult(RESULT_OK, oData);
        finish();
    }

    public void onUploadStarted() throws IOException {
        // Throwing is how a requested cancel reaches the uploader; the UI is updated through
        // runOnUiThread so the callback may arrive on any thread.
        if (mCancelUploading) {
            throw new IOException("cancel uploading");
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadText.setText(R.string.uploading_your_video);
                percentage.setText("0 %");
            }
        });
    }

    public void onProcessingProgress(final int progress) throws IOException {
        if (mCancelUploading) {
            throw new IOException("cancel uploading");
        }

        // Negative progress is ignored and leaves the views unchanged.
        if (progress < 0) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadText.setText(R.string.processing_your_video);
                percentage.setText(getPercentageString(progress));
                progressBar.setProgress(progress / 100);
            }
        });
    }

    public void onProgress(final int progress) throws IOException {
        // Same cancellation check as onUploadStarted, run before each progress update.
        if (mCancelUploading) {
            throw new IOException("cancel uploading");
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadText.setText(R.string.uploading_your_video);
                percentage.setText(getPercentageString(progress));
                progressBar.setProgress(progress / 100);
            }
        });
    }

    public void onError(String errMessage) {
        if (VERBOSE) {
            Log.e(TAG, "onError: " + errMessage);
        }

        mIsUploading = false;
        // A user-requested cancel also ends here but shows no failure toast; either way the caller
        // gets RESULT_CANCELED with the error message as the data Uri.
        if (!mCancelUploading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(com.obnevex.vizmato.activity.DZPopularUploadTitleActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }

        Intent data = new Intent();
        data.setData(Uri.parse(errMessage));
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver exists only after the first onResume, so the null check covers a pause
        // before that.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(broadcastReceiver);
        }
        // The listener stays registered while paused, so upload callbacks keep reaching this
        // activity.
        ResumableUpload.setYouTubeUploadListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftwareKeyboard();
        ResumableUpload.setYouTubeUploadListener(this);

        // One receiver is created and reused; it is registered on each resume and unregistered on
        // each pause, so broadcasts arrive only while the activity is resumed.
        if (broadcastReceiver == null) {
            broadcastReceiver = new UploadBroadcastReceiver();
        }
        IntentFilter broadcastIntentFilter = new IntentFilter("com.obnevex.vizmato");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, broadcastIntentFilter);
    }

    private class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the shared action is handled: the Intent stored as an extra under the same
            // string is started for result with request code 3.
            if (intent.getAction().equals("com.obnevex.vizmato")) {
                Intent yIntent = intent.getParcelableExtra("com.obnevex.vizmato");
                startActivityForResult(yIntent, 3);
            }
        }
    }

}
