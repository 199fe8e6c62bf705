/*
 * Full-screen preview of one media file whose path comes in the intent. validateIntent decodes the
 * path as an image capped near 1000x1000, and falls back to a full-screen video frame when that
 * fails. onCreate shows the result in an ImageView named for a shared-element transition. Back and
 * the toolbar's navigation icon both finish with the return transition. onDestroy clears the view
 * and recycles the bitmap.
 */
package com.obnevex.vizmato.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obnevex.cinema.mediaDescriptor.VZThumbnailCreator;
import com.obnevex.vizmato.R;

public class PhotoPreviewActivity extends AppCompatActivity {

    private static final String TAG = PhotoPreviewActivity.class.getSimpleName();
    private static final boolean VERBOSE = true;

    private ImageView mPhotoImageView;
    private Bitmap mBitmap;
    private Toolbar mToolbar;
    private String mImagePath = null;
    private Context mContext;
    /**
     * Optional caller tag from the "Source" extra; here it is only logged.
     */
    private String mSource;

    /**
     * Largest power of two that keeps both halved dimensions at or above the request, for use as
     * inSampleSize. The options must already hold outWidth and outHeight, and the result is 1 when
     * the image already fits. Example: 4000x3000 against 1000x1000 halves to 2000x1500; a factor
     * of 2 still passes, but 1500 / 2 = 750 falls below 1000, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes with a 1000x1000 target; a null result sends validateIntent to the video thumbnail
     * fallback.
     */
    private Bitmap getImageBitmap(String path) {
        return VZThumbnailCreator.loadBitmap(path, 1000, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.photo_preview_toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The back icon is auto-mirrored so it points the right way in right-to-left layouts.
        mToolbar.setNavigationIcon(R.drawable.back_button);
        if (mToolbar.getNavigationIcon() != null) {
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        // Setting the status bar color needs API 21; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_preview));
        }
        setContentView(R.layout.activity_photo_preview);

        mPhotoImageView = ((ImageView) findViewById(R.id.photo_image_view));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Shared elements are matched by this name, so it has to equal the name used by the
            // screen that launches this one.
            mPhotoImageView.setTransitionName("expand_thumbnail");
        }
        // Must run before the image is set; an intent without extras, or a path that decodes to
        // nothing, leaves the view empty.
        validateIntent();
        if (null != mBitmap) {
            mPhotoImageView.setImageBitmap(mBitmap);
        }
        mContext = this;
        initToolBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getSharedElementEnterTransition().addListener(
                    new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {

                        }


                        @Override
                        public void onTransitionCancel(Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    }
            );
        }
    }

    /**
     * Reads the optional source tag and the media path. It tries the image decoder first and then
     * a full-screen video thumbnail of the same path, so both photos and videos can be shown; both
     * steps can still yield null.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("Source"))
                mSource = bundle.getString("Source");
            Log.d(TAG, "validateIntent: " + mSource);
            mImagePath = bundle.getString("media_path");
            Log.e(TAG, "validateIntent: " + mImagePath);
            mBitmap = getImageBitmap(mImagePath);
            if (null == mBitmap) {
                Log.w(TAG, "validateIntent, Couldn't get manager thumbnail!");

                mBitmap = ThumbnailUtils.createVideoThumbnail(
                        mImagePath,
                        MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            }
        }
    }


    /**
     * supportFinishAfterTransition plays the shared-element return transition before finishing
     * where the platform supports it.
     */
    private void backToHome() {

        Log.v(TAG, "Back Home");
        supportFinishAfterTransition();
    }


    @Override
    public void onBackPressed() {
        backToHome();
    }


    /**
     * The view is cleared before the bitmap is recycled so it no longer holds it; the isRecycled
     * check skips an already recycled bitmap.
     */
    @Override
    public void onDestroy() {
        if (mImagePath != null) {
            mImagePath = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        if (mToolbar != null) {
            mToolbar = null;
        }

        if (mPhotoImageView != null) {
            mPhotoImageView.setImageResource(android.R.color.transparent);
            mPhotoImageView = null;
        }

        if (mBitmap != null) {
            if (mBitmap.isRecycled() == false) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
        Log.i(TAG, "on destroy");
        super.onDestroy();
    }


}
