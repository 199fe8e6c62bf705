/*
 * Settings screen with a collapsible menu and a row of social-network icons. prepareListData fills
 * three header strings and a map from each header to its child labels, and these feed an
 * ExpandableMenuAdapter that is attached to the list at the end of onCreate. Each icon first tries
 * to open the network's own app through a package or an app-specific URI. If starting it throws,
 * the icon opens the matching web page in CommunityActivity instead. The toolbar back icon and the
 * back key both just finish the activity.
 */
package com.obnevex.vizmato.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.ExpandableMenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Header order sets the group order, and listDataChild maps each header string to its
     * children, so headers must stay distinct.
     */
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    ExpandableListView expListView;
    ExpandableMenuAdapter listAdapter;
    ImageView mYoutube,mTwitter,mInstagram,mFacebook,mTumbler;
    TextView mCommunityText;

    @Override
    public void onBackPressed() {
        // Back simply closes this screen, the same as the toolbar icon.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        expListView = (ExpandableListView) findViewById(R.id.settings_list);
        mCommunityText = (TextView) findViewById(R.id.community_text);
        mCommunityText.setTypeface(DZDazzleApplication.getLibraryTypeface());

        // Must run before the adapter is built below, because the adapter takes these lists.
        prepareListData();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hides the default title; the null check covers the case where no action bar is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.back_icon);

        // Mirrored so the arrow points the right way in right-to-left layouts; skipped when no
        // icon was set.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setAutoMirrored(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.accounte_settings_text)).setTypeface(DZDazzleApplication.getAppTypeface());

        // setting list adapter
        listAdapter = new ExpandableMenuAdapter(this, listDataHeader, listDataChild);
        mYoutube = (ImageView) findViewById(R.id.youtube);
        mTwitter = (ImageView) findViewById(R.id.twiter);
        mFacebook = (ImageView) findViewById(R.id.facebook);
        mInstagram = (ImageView) findViewById(R.id.instagram);
        mTumbler = (ImageView) findViewById(R.id.tumbler);
        // Targets the installed app by package. If no activity can handle the intent,
        // startActivity throws and the catch opens the channel page in CommunityActivity.
        mYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.google.android.youtube");
                    intent.setData(Uri.parse("https://www.youtube.com/user/ExampleApp"));
                    startActivity(intent);
                }catch (Exception e){
                    Intent intent = new Intent(SettingsActivity.this, CommunityActivity.class);
                    intent.putExtra("key_url","https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                    startActivity(intent);
                }
            }
        });
        mFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890"));
                        startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(SettingsActivity.this, CommunityActivity.class);
                    intent.putExtra("key_url","https://www.facebook.com/exampleapp/");
                    startActivity(intent);
                }
            }
        });
        mTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleApp"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(SettingsActivity.this, CommunityActivity.class);
                    intent.putExtra("key_url","https://twitter.com/exampleapp");
                    startActivity(intent);
                }
            }
        });
        // The _u path together with the package targets the app's profile view, and the fallback
        // is the web profile.
        mInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Uri uri = Uri.parse("http://instagram.com/_u/exampleapp");
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    likeIng.setPackage("com.instagram.android");
                    startActivity(likeIng);
                }catch (Exception e){
                    Intent intent = new Intent(SettingsActivity.this, CommunityActivity.class);
                    intent.putExtra("key_url","https://www.instagram.com/exampleapp/");
                    startActivity(intent);
                }
            }
        });
        mTumbler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    Uri uri = Uri.parse("tumblr://x-callback-url/blog?blogName=exampleapp");
                    Intent iTumblr = new Intent(Intent.ACTION_VIEW, uri);
                    iTumblr.setPackage("com.tumblr");
                    // Starts the app in a new task; on failure the blog page opens in
                    // CommunityActivity instead.
                    iTumblr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(iTumblr);
                }catch (Exception e){
                    Intent intent = new Intent(SettingsActivity.this, CommunityActivity.class);
                    intent.putExtra("key_url"," http://blog.exampleapp.example/");
                    startActivity(intent);
                }
            }
        });
        // setting list adapter
        expListView.setAdapter(listAdapter);

    }


    /**
     * Builds three groups with one, three and one child. The labels are fixed English strings, not
     * resources.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding header data
        listDataHeader.add("Watermark");
        listDataHeader.add("Utilities");
        listDataHeader.add("Purchase");

        // Adding child data
        List<String> watermark = new ArrayList<>();
        watermark.add("Add Watermark");

        List<String> utilities = new ArrayList<>();
        utilities.add("On Screen Tutorials");
        utilities.add("Tutorial Video");
        utilities.add("FAQs");

        List<String> purchase = new ArrayList<>();
        purchase.add("Restore Purchases");

        // Keys are read back from listDataHeader, so map lookups by header always match.
        listDataChild.put(listDataHeader.get(0), watermark);
        listDataChild.put(listDataHeader.get(1), utilities);
        listDataChild.put(listDataHeader.get(2), purchase);
    }
}
