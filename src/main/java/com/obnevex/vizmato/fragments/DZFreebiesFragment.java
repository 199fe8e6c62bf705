/*
 * Shows a referral rewards screen: header text and terms come from a JSON config, and a list shows
 * each reward tier with progress toward it. onCreateView loads the config from stored preference
 * text, or else from a bundled raw resource that is Base64-decoded and passed through
 * CipherHelper. It then fills the header views, attaches a RecyclerView adapter over
 * FreebiesList's products, and asks ReferralManager to reward if needed, redrawing the list when
 * that finishes. onResume registers the fragment with GateKeepClass, and its onPurchase and
 * onConsumed callbacks redraw the list on the UI thread. Each row's progress is the current reward
 * count as a percentage of that row's required points.
 */
package com.obnevex.vizmato.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevex.multimedia.utils.CipherHelper;
import com.obnevex.vizmato.InApp.store.FreebiesHelper;
import com.obnevex.vizmato.InApp.store.FreebiesList;
import com.obnevex.vizmato.InApp.store.FreebiesProduct;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.customui.CustomCircle;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.referrals.ReferralManager;
import com.obnevex.vizmato.utils.DazzlePrefs;
import com.obnevex.vizmato.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DZFreebiesFragment extends Fragment implements StoreHelper.IUIStoreCallback, ThumbnailLoadTask.ThumbnailListener {

    private static final String TAG = "DZFreebiesFragment";
    private static final boolean VERBOSE = true;
    private FreebiesAdapter mAdapter;
    private String mTitle;
    private String mDesc;
    private String mCondition;
    private String mImageName;
    private String mTermsTitle;
    private ImageView mBackgroundImage;
    /**
     * Must exist before setUpView runs, because setUpView calls getStoreThumbnail on it.
     */
    ThumbnailManager mManager;
    /**
     * Read by FreebiesAdapter for every bind and for the item count, so it is assigned before the
     * adapter is attached.
     */
    private ArrayList<FreebiesProduct> mFreebiesProducts;

    public DZFreebiesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_dzfreebies, container, false);
        mManager = new ThumbnailManager(this);

        // Order matters: the config fields must be filled before setUpView copies them into the
        // views.
        fetchFreebiesRewardConfigInfo();
        setUpView(rootView);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.store_list);
        rootView.setRotationY(LayoutUtils.getLayoutRotationY());
        mFreebiesProducts = FreebiesList.getInstance(getActivity()).getFreebiesProductList();
        mAdapter = new FreebiesAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // Only onRewardFinished acts, redrawing every row so the progress reflects the new reward
        // count; the other two callbacks do nothing here.
        ReferralManager.RewardListener rewardsCallback = new ReferralManager.RewardListener() {

            @Override
            public void onRewardFinished(int mAmount) {

                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNoRewards(int nrStatus) {

            }


            @Override
            public void onRewarded(ArrayList<String> rewardList, int mAmount, int previousMAmount) {

            }
        };

        ReferralManager.getInstance().rewardIfNeeded(rewardsCallback);

        return rootView;
    }

    private void setUpView(View view) {

        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setText(mTitle);

        TextView descTextView = (TextView) view.findViewById(R.id.desc);
        descTextView.setText(mDesc);

        titleTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        descTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());

        TextView condTextView = (TextView) view.findViewById(R.id.conditions);
        condTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        // The conditions are HTML built by generateConditionStringInHtmlFormat, so the break tags
        // render as line breaks instead of showing as text.
        condTextView.setText(Html.fromHtml(mCondition), TextView.BufferType.SPANNABLE);

        TextView termsTitleTextView = (TextView) view.findViewById(R.id.terms_and_condition);
        termsTitleTextView.setText(mTermsTitle);
        termsTitleTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());

        Button sendInvites = (Button) view.findViewById(R.id.send_invites);
        sendInvites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferralManager.getInstance().sendInvites(getActivity());

            }
        });

        mBackgroundImage = (ImageView)view.findViewById(R.id.background);
               Bitmap bitmapBg = null;
        // With no bg_img value no thumbnail is requested, and a null bitmap leaves the layout's
        // own background image in place.
        if(mImageName != null) {

            String thumbnail = Utils.getStoreImageUrl(mImageName, getActivity());
            bitmapBg = mManager.getStoreThumbnail(thumbnail);
        }

        if(bitmapBg != null)
            mBackgroundImage.setImageBitmap(bitmapBg);
    }


    /**
     * Prefers config text returned by DazzlePrefs.getFreebiesRewardConfig() and falls back to the
     * bundled raw file when that is null.
     */
    private void fetchFreebiesRewardConfigInfo() {
        String info_strings = DazzlePrefs.getInstance(getContext()).getFreebiesRewardConfig();

        if (info_strings == null) {
            info_strings = storeFreebiesInfo(R.raw.freebies_file);
        }

        // If both sources give null, every header field stays null.
        if (info_strings != null)
            populateData(info_strings);

    }

    private void populateData(String info_strings) {

        ArrayList<String> detaiList = new ArrayList<>();

        // getString and getJSONArray throw JSONException when a key is missing, so one absent key
        // sends the whole parse to the catch.
        try {
            JSONObject jsonObject = new JSONObject(info_strings);
            mTitle = jsonObject.getString("title");
            mDesc = jsonObject.getString("description");
            mTermsTitle = jsonObject.getString("terms_title");
            mImageName = jsonObject.getString("bg_img");
            JSONArray jsonArray = jsonObject.getJSONArray("terms_detail");

            for (int i = 0; i < jsonArray.length(); i++) {

                detaiList.add(jsonArray.getString(i));
            }
            mCondition = generateConditionStringInHtmlFormat(detaiList);

        } catch (JSONException exception) {
            // On bad JSON the bundled file is parsed instead; fields assigned before the failing
            // key are overwritten by that second parse.
            String data = storeFreebiesInfo(R.raw.freebies_file);
            populateData(data);
        }
    }

    /**
     * The raw resource holds Base64 text. The decoded bytes go through CipherHelper to produce the
     * returned string. If reading fails partway, the bytes read so far are still decoded.
     */
    private String storeFreebiesInfo(int file) {

        Resources resourse = getContext().getResources();
        InputStream inputStream = resourse.openRawResource(file);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // toString turns the collected bytes back into Base64 text using the platform default
        // charset before decoding.
        byte[] decodeString = Base64.decode(byteArrayOutputStream.toString(), Base64.DEFAULT);

        String data = CipherHelper.getInstance().getOrigString(decodeString);

        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Each entry is followed by two HTML breaks, so ["A","B"] becomes A<br /><br />B<br /><br />;
     * an empty list gives an empty string.
     */
    private String generateConditionStringInHtmlFormat(ArrayList<String> data) {

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < data.size(); i++) {

            builder.append(data.get(i));
            builder.append("<br /><br />");

        }
        return String.valueOf(builder);

    }

    /**
     * Purchases and consumptions only redraw the list; failures, errors and fetch completion are
     * ignored here.
     */
    @Override
    public void onPurchase(StoreProduct storeProduct) {
        refreshAdapter();
    }

    @Override
    public void onConsumed(StoreProduct storeProduct) {
        refreshAdapter();
    }

    @Override
    public void onFailed(StoreProduct storeProduct, int error) {

    }

    @Override
    public void onError(StoreProduct storeProduct) {

    }

    @Override
    public void onStoreInfoFetchComplete(boolean status) {

    }

    /**
     * Always sets the page background, whatever name and index are passed.
     */
    @Override
    public void onThumbnailReceived(final Bitmap bitmap, String name, int index) {

        mBackgroundImage.setImageBitmap(bitmap);
    }

    /**
     * mPercentage is scratch state recomputed on every bind and shared by all rows, not stored per
     * row.
     */
    private class FreebiesAdapter extends RecyclerView.Adapter<FreebiesViewHolder> implements ThumbnailLoadTask.ThumbnailListener {

        private int mPercentage = 0;
        Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        public FreebiesAdapter() {


        }

        @Override
        public FreebiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.freebies_item_view, parent, false);

            return new FreebiesViewHolder(view);

        }

        @Override
        public void onBindViewHolder(FreebiesViewHolder holder, final int position) {

            FreebiesProduct freebiesProduct = mFreebiesProducts.get(position);

            holder.mTitleTextView.setText(freebiesProduct.getProductInfo());
            // getRewardPoint is a string parsed to int on every bind; a non-numeric value throws
            // NumberFormatException.
            holder.mDescTextView.setText(FreebiesHelper.getRewardPointsText(
                    Integer.parseInt(freebiesProduct.getRewardPoint())));

            // The icon comes from the first linked product only; with none, the image view is left
            // untouched, so a recycled row keeps its previous icon.
            if (freebiesProduct.getLinkedProducts().length > 0)
                holder.mImageView.setImageResource(FreebiesHelper.getProductIcon(freebiesProduct.getLinkedProducts()[0]));

            int current_reward = ReferralManager.getInstance().getCurrentRewardCount();
            // Integer division truncates: 7 rewards against 20 points gives 700 / 20 = 35; a
            // reward point of 0 throws ArithmeticException.
            mPercentage = current_reward * 100 / Integer.parseInt(mFreebiesProducts.get(position)
                    .getRewardPoint());

            holder.mProgressTextView.setText(FreebiesHelper.getProgressText(current_reward,
                    Integer.parseInt(freebiesProduct.getRewardPoint())));

            updateUI(mPercentage,holder);

        }

        @Override
        public int getItemCount() {
            return mFreebiesProducts.size();
        }

        /**
         * Any thumbnail arrival redraws every row.
         */
        @Override
        public void onThumbnailReceived(Bitmap bitmap, String ProductId, int action) {
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up its views once per row and applies the library typeface to the three text views.
     */
    private class FreebiesViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTextView;
        TextView mDescTextView;
        CustomCircle mCustomCircle;
        ImageView mImageView;
        TextView mProgressTextView;
        ImageView mTick;

        FreebiesViewHolder(View view) {
            super(view);

            mTitleTextView = (TextView) view.findViewById(R.id.title);
            mDescTextView = (TextView) view.findViewById(R.id.desc);
            mCustomCircle = (CustomCircle) view.findViewById(R.id.custom_circle);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            mProgressTextView = (TextView) view.findViewById(R.id.progress);
            mTick = (ImageView) view.findViewById(R.id.tick);

            mProgressTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
            mTitleTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
            mDescTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        }
    }

    /**
     * At 100 or more, the progress text is replaced by the tick and the circle is set to 100;
     * below that, the text shows and the circle takes the percentage, so 35 sets a sweep of 35.
     * Both branches set both visibilities because holders are recycled between rows.
     */
    private void updateUI(final int percentage,FreebiesViewHolder holder)
    {
        if (percentage >= 100) {

            holder.mProgressTextView.setVisibility(View.GONE);
            holder.mTick.setVisibility(View.VISIBLE);
            holder.mCustomCircle.setSweepAngle(100);


        } else {

            holder.mProgressTextView.setVisibility(View.VISIBLE);
            holder.mTick.setVisibility(View.GONE);
            holder.mCustomCircle.setSweepAngle(percentage);
        }

    }

    /**
     * Posts notifyDataSetChanged to the UI thread, and does nothing once the fragment has no
     * activity.
     */
    private void refreshAdapter() {

        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

    }

    @Override
    public void onResume() {
        Log.w(TAG, "onResume: ");
        // Registers this fragment each time it resumes so purchase callbacks reach it, then
        // redraws to pick up changes made while it was paused.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        refreshAdapter();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clears the listener on the shared ReferralManager so it no longer calls into this
        // fragment after its views are gone.
        ReferralManager.getInstance().setRewardListener(null);
        super.onDestroyView();
    }
}
