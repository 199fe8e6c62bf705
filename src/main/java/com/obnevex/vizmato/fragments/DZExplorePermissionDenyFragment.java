/*
 * Shows a permission screen with a turn-on button and an exit button, styled with the application
 * typeface. The host supplies a click listener through setOnClickListener, and updateViewListener
 * picks what the turn-on button does: call that listener, or open this app's system settings page.
 * The mode can be set before or after onCreateView, so both the posted runnable and
 * updateViewListener apply the settings label. release clears the listener and removes the
 * fragment from its activity.
 */
package com.obnevex.vizmato.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMainActivity;

public class DZExplorePermissionDenyFragment extends Fragment {

    private static final boolean VERBOSE = true;
    private static final String TAG = DZExplorePermissionDenyFragment.class.getSimpleName();
    private TextView permissionDescription, permissionTurnOn;
    private TextView mExitVizmato;
    private View.OnClickListener mOnClickListener = null;
    /**
     * True sends turn-on clicks to mOnClickListener; false sends them to the system settings page
     * and relabels the button.
     */
    private boolean mToShowPermissionWindow = true;

    public DZExplorePermissionDenyFragment() {
        //Required public constructor
    }

    /**
     * Sets the application exit status before bringing DZMainActivity to the front;
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above it in the task.
     */
    private void exitVizmato() {
        Intent intent = new Intent(getActivity().getApplicationContext(), DZMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DZDazzleApplication.setExitStatus(true);
        startActivity(intent);
    }

    private void goToSettingsPermission() {
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the settings screen open on this app's own details page.
        i.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        startActivityForResult(i, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (VERBOSE) Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_explore_permission_deny, container, false);
        TextView permissionTitle = (TextView) view.findViewById(R.id.permission_title);
        permissionDescription = (TextView) view.findViewById(R.id.permission_description);
        permissionTurnOn = (TextView) view.findViewById(R.id.permission_turn_on);

        permissionTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, clicks only log in both modes, so after release() the
                // button does nothing.
                if(mOnClickListener != null) {
                    if (mToShowPermissionWindow) mOnClickListener.onClick(view);
                    else goToSettingsPermission();

                }
                else {
                    if (VERBOSE) Log.w(TAG, "onClick not possible!");
                }
            }
        });

        // Runs after the view is attached. If updateViewListener(false) was called before
        // onCreateView, permissionTurnOn was still null and got no label, so the label is applied
        // here.
        permissionTurnOn.post(new Runnable() {
            @Override
            public void run() {
                if(!mToShowPermissionWindow)
                    permissionTurnOn.setText(R.string.app_settings);
            }
        });

        mExitVizmato = (TextView) view.findViewById(R.id.exit_vizmato);
        mExitVizmato.setTypeface(DZDazzleApplication.getAppTypeface());
        mExitVizmato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitVizmato();
            }
        });

        permissionTitle.setTypeface(DZDazzleApplication.getAppTypeface());
        permissionDescription.setTypeface(DZDazzleApplication.getAppTypeface());
        permissionTurnOn.setTypeface(DZDazzleApplication.getAppTypeface());
        return view;
    }

    /**
     * The listener is cleared first, so clicks that arrive before the asynchronous commit runs
     * only log. Without an activity, nothing is removed.
     */
    public void release() {
        mOnClickListener = null;
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Only the false case changes text; passing true switches routing back to the listener but
     * leaves any settings labels in place.
     */
    public void updateViewListener(boolean toShow) {
        mToShowPermissionWindow = toShow;
        if(!mToShowPermissionWindow) {
            // Views are null until onCreateView runs, so text is skipped then and the button label
            // is set later by the posted runnable.
            if(permissionDescription != null)
                permissionDescription.setText(R.string.permission_storage_desc_settings);
            if(permissionTurnOn != null) {
                permissionTurnOn.setText(getString(R.string.app_settings));
            }
        }
    }
}
