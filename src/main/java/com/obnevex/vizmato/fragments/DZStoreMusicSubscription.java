/*
 * Builds the store screen for a music subscription plan, monthly or yearly depending on a boolean
 * argument, and lists genre names and images from EffectCatalog two per row. onCreateView reads
 * the argument first; setUpView then fills the list data, sets title, artwork and fonts, and
 * attaches a shared element enter transition listener that crossfades the test image into the plan
 * artwork once. A vertical fling on the blocking view calls the activity's back handling. The
 * public onBackPressed runs the reverse crossfade before finishing the activity after its
 * transition.
 */
package com.obnevex.vizmato.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.transition.Transition;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.EffectCatalog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DZStoreMusicSubscription extends Fragment{

    private static final String TAG = "DZStoreMusicSubscriptio";

    private static final boolean VERBOSE = false;

    /**
     * Arguments key for the plan type; true selects the yearly title, artwork and no-ads badge,
     * and a missing key falls back to monthly.
     */
    public static final String YEARLY_SUBSCRIPTION_PLAN = "yearly_subscription_plan";
    private TextView mDesc ;
    private TextView mTitle ;
    private ImageView mMusicImage ;
    private RecyclerView mRecyclerView ;

    /**
     * Genre entries built by populateData and read by the adapter, which shows entries 2p and 2p+1
     * together in row p.
     */
    private ArrayList<MusicSubscriptionData> mData ;
    private RecyclerViewAdapter mAdapter ;

    /**
     * Set from the arguments in validateData before setUpView reads it to choose title, badge and
     * artwork.
     */
    private boolean mIsYearlySubscription = false ;

    /**
     * Image that fades out while the artwork fades in when the enter transition starts, and fades
     * back in on exit; below Lollipop it is hidden outright.
     */
    private ImageView mTestImage ;
    /**
     * Read from the platform animation config in setUpView; the short value times the enter
     * crossfade and the long value the exit crossfade.
     */
    private int mShortAnimationDuration;
    private int mLongAnimationDuration;

    /**
     * Lets the enter crossfade run on the first onTransitionStart only, so a later start of the
     * same window transition does not restart it.
     */
    boolean start = true ;

    /**
     * Touches on this view are passed to gestureDetector, which is how a vertical fling closes the
     * screen.
     */
    private LinearLayout mBlockingView ;
    private GestureDetector gestureDetector;
    /**
     * Compared with MotionEvent coordinates in pixels and with the fling velocity in pixels per
     * second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    View.OnTouchListener gestureListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dzstore_music_subscription, container, false);
        // validateData has to run before setUpView, because setUpView branches on
        // mIsYearlySubscription.
        validateData();
        setUpView(v);
        return v;
    }

    private void validateData(){
        // Needs an arguments bundle supplied when the fragment is created; without one
        // getArguments() returns null and this line throws.
        mIsYearlySubscription = getArguments().getBoolean(YEARLY_SUBSCRIPTION_PLAN, false);
    }

    private void setUpView(View view){
        // Populate data to create view.
        populateData();
        ImageView noAdsImageView = (ImageView)view.findViewById(R.id.noAds);
        mDesc = (TextView)view.findViewById(R.id.desc);
        mDesc.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());
        mTitle = (TextView)view.findViewById(R.id.title);
        mTitle.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());
        // Monthly plans show the monthly title and remove the no-ads badge from layout; yearly
        // plans show the yearly title and the badge.
        if (!mIsYearlySubscription){
            mTitle.setText(getText(R.string.monthly_subscription));
            noAdsImageView.setVisibility(View.GONE);

        } else {
            mTitle.setText(getText(R.string.yearly_subscription));
            noAdsImageView.setVisibility(View.VISIBLE);
        }
        mMusicImage = (ImageView)view.findViewById(R.id.imageview);

        mTestImage = (ImageView)view.findViewById(R.id.test_image);

        if (Utils.isRussianLocale()){
            // In the Russian locale, the test image takes the store_music_card_height_ru height.
            // requestLayout is needed because editing the params object alone does not start a new
            // layout pass.
            mTestImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.store_music_card_height_ru);
            mTestImage.requestLayout() ;
        }
        mMusicImage.setVisibility(View.VISIBLE);
        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mLongAnimationDuration = getResources().getInteger(
                android.R.integer.config_longAnimTime);

        // Shared element window transitions are available from Lollipop on; below that there is no
        // enter transition to hook, so the test image is removed and the artwork stays fully
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The listener belongs to the hosting activity's window transition; only
            // onTransitionStart does work, while the other callbacks just log.
            getActivity().getWindow().getSharedElementEnterTransition()
                    .addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                            Log.i("Expand","onTransitionStart: ");
                            if(start){
                                crossfade_Enter();
                                start = false ;
                            }
                        }
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            Log.i("Expand","onTransitionEnd: ");
                        }
                        @Override
                        public void onTransitionCancel(Transition transition) {
                            Log.i("Expand","onTransitionCancel: ");
                        }
                        @Override
                        public void onTransitionPause(Transition transition) {
                            Log.i("Expand","onTransitionPause: ");
                        }
                        @Override
                        public void onTransitionResume(Transition transition) {
                            Log.i("Expand","onTransitionResume: ");
                        }
                    });
        } else {
            mTestImage.setVisibility(View.GONE);
        }

        if (!mIsYearlySubscription){
            mMusicImage.setImageResource(R.drawable.monthly_music_title);
        } else {
            mMusicImage.setImageResource(R.drawable.yearly_music_title);
        }
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        mBlockingView = (LinearLayout)view.findViewById(R.id.blocking_view);
        // Gesture detection
        gestureDetector = new GestureDetector(getActivity(), new CustomViewGestureDetector());
        // The detector's return value decides whether each touch on the blocking view is consumed.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        mBlockingView.setOnTouchListener(gestureListener);
        // The adapter reads mData, which is why populateData runs at the top of setUpView before
        // this point.
        mAdapter = new RecyclerViewAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Pairs genre names with images by index and stops at the shorter array; for example 10 names
     * and 9 images give 9 entries and the tenth name is dropped.
     */
    private void populateData(){
        String[] subsTitles = EffectCatalog.getGenreNames();
        int[] subsImages = EffectCatalog.getGenreImages() ;
        mData = new ArrayList<MusicSubscriptionData>();
        for (int i=0;i<Math.min(subsTitles.length, subsImages.length);i++){
            MusicSubscriptionData data = new MusicSubscriptionData();
            data.setmImageId(subsImages[i]);
            data.setmTitle(subsTitles[i]);
            mData.add(data);
        }
    }

    /**
     * Holds both halves of one row, each with a title, a circular image and a count label.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView mFirstTitle ;
        private TextView mSecondTitle ;
        private CircleImageView mFirstImageView ;
        private CircleImageView mSecondImageView ;
        private TextView mFirstCount ;
        private TextView mSecondCount ;


        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mFirstTitle = (TextView)itemView.findViewById(R.id.first_textView);
            mSecondTitle = (TextView)itemView.findViewById(R.id.second_textView);
            mFirstImageView = (CircleImageView)itemView.findViewById(R.id.first_imageview);
            mSecondImageView = (CircleImageView)itemView.findViewById(R.id.second_imageview);
            mFirstCount = (TextView)itemView.findViewById(R.id.first_count);
            mSecondCount = (TextView)itemView.findViewById(R.id.second_count);
            mFirstTitle.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());
            mSecondTitle.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());
            mFirstCount.setTypeface(DZDazzleApplication.getStoreStandardBoldTypeface());
            mSecondCount.setTypeface(DZDazzleApplication.getStoreStandardBoldTypeface());
        }
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_music_subscription_item_layout,parent,false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {

            // For binding more than one item to single view
            int dataIndex = position *2 ;
            // Row p shows entries 2p and 2p+1; for example row 2 shows entries 4 and 5.
            holder.mFirstTitle.setText(mData.get(dataIndex).getmTitle());
            // Align text according to device layout
            holder.mFirstTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            holder.mFirstImageView.setImageResource(mData.get(dataIndex).getmImageId());
            // The count label is the fixed text x8 for every entry rather than a value from
            // MusicSubscriptionData.
            holder.mFirstCount.setText(String.valueOf("x8"));

            dataIndex += 1 ;
            if (dataIndex <= mData.size()){
                holder.mSecondTitle.setText(mData.get(dataIndex).getmTitle());
                // Align text according to device layout
                holder.mSecondTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                holder.mSecondImageView.setImageResource(mData.get(dataIndex).getmImageId());
                holder.mSecondCount.setText(String.valueOf("x8"));
            }
        }

        @Override
        public int getItemCount() {
            // Integer division: 7 entries give 3 rows covering entries 0 to 5, so an odd final
            // entry has no row.
            return mData.size()/2;
        }
    }

    /**
     * Holder for one genre entry; populateData sets only the title and image id.
     */
    private class MusicSubscriptionData {
        private String mTitle ;
        private String mCount ;
        private int mImageId;
        public String getmTitle() {
            return mTitle;
        }

        public void setmTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getmCount() {
            return mCount;
        }

        public void setmCount(String mCount) {
            this.mCount = mCount;
        }

        public int getmImageId() {
            return mImageId;
        }

        public void setmImageId(int mImageId) {
            this.mImageId = mImageId;
        }
    }

    /**
     * Fades the artwork in from transparent while the test image fades out, both over the short
     * duration; the test image becomes GONE only once its fade ends, so it leaves the layout
     * without a visible jump.
     */
    private void crossfade_Enter() {

        mMusicImage.setAlpha(0f);
        mMusicImage.setVisibility(View.VISIBLE);

        mMusicImage.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        mTestImage.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTestImage.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Reverse of crossfade_Enter over the long duration: the artwork goes from opaque to
     * transparent while the test image fades back in.
     */
    private void crossfade_Exit() {

        mMusicImage.setAlpha(1f);
        mMusicImage.setVisibility(View.VISIBLE);

        mMusicImage.animate()
                .alpha(0f)
                .setDuration(mLongAnimationDuration)
                .setListener(null);

        mTestImage.animate()
                .alpha(1f)
                .setDuration(mLongAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTestImage.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Makes the test image visible but transparent so crossfade_Exit can fade it in from zero,
     * then asks the activity to finish after its return transition, so the fade overlaps that
     * transition.
     */
    public void onBackPressed(){
        mTestImage.setVisibility(View.VISIBLE);
        mTestImage.setAlpha(0f);
        crossfade_Exit();
        getActivity().supportFinishAfterTransition();
    }

    /**
     * Listener behind gestureDetector; flings on the blocking view are the only gestures that lead
     * to closing.
     */
    class CustomViewGestureDetector extends GestureDetector.SimpleOnGestureListener {
        // Consume down events so that flings are reported.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // A vertical fling in either direction closes the screen.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // Upward fling: the start point must be more than 120 pixels below the end, for
                // example from y=500 to y=350 (150 pixels) at 300 pixels per second.
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    getActivity().onBackPressed();
                }
                // Downward fling with the same thresholds; like the upward case it calls the
                // activity's onBackPressed, not this fragment's own method.
                if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    getActivity().onBackPressed(); ;
                }
            } catch (Exception e) {
                // An exception from the checks or the back call is printed and the fling is
                // otherwise ignored.
                e.printStackTrace();
            }
            // Reports the fling as not consumed, even when back handling was triggered.
            return false;
        }
    }
}
