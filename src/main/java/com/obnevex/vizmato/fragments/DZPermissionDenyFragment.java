/*
 * Explains why the camera or storage permission is needed and offers a button to grant it or to
 * leave the app. The mToShowPermissionWindow flag decides whether the button hands the tap to the
 * host's listener or opens this app's page in system settings. updateViewListener switches that
 * flag and the wording. The CAMERA_MODE argument chooses between camera and storage texts, so
 * arguments must be set before the view is created.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMainActivity;

public class DZPermissionDenyFragment extends Fragment {
    private static final String TAG = DZPermissionDenyFragment.class.getSimpleName();
    private static final boolean VERBOSE = true;
    public static final String CAMERA_MODE = "CAMERA_MODE";
    private TextView mExitVizmato;
    private TextView permissionDescription;
    private TextView permissionTurnOn;

    private View.OnClickListener mOnClickListener = null;

    private FrameLayout mRootLayout;

    /**
     * Clears the task back to DZMainActivity with the exit status set in DZDazzleApplication
     * first.
     */
    private void exitVizmato() {
        Intent intent = new Intent(getActivity().getApplicationContext(), DZMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DZDazzleApplication.setExitStatus(true);
        startActivity(intent);
    }

    /**
     * Opens the system app-details screen for this package, with request code 1.
     */
    private void goToSettingsPermission() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1);
    }

    /**
     * Defaults to true, so the first taps go to the host's listener until
     * updateViewListener(false) switches to settings mode.
     */
    private boolean mToShowPermissionWindow = true;
    private boolean cameraPermission = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_deny, container, false);

        TextView permissionTitle = view.findViewById(R.id.permission_title);
        permissionDescription = view.findViewById(R.id.permission_description);
        permissionTurnOn = view.findViewById(R.id.permission_turn_on);
        permissionTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap only logs a warning, even in settings mode.
                if (mOnClickListener != null) {
                    if (mToShowPermissionWindow) {
                        mOnClickListener.onClick(v);
                    } else {
                        goToSettingsPermission();
                    }
                } else {
                    Log.w(TAG, "onClick not possible!");
                }
            }
        });

        // Posted so the label is chosen after this method returns, picking up an
        // updateViewListener call made in between.
        permissionTurnOn.post(new Runnable() {
            @Override
            public void run() {

                if (!mToShowPermissionWindow) {
                    permissionTurnOn.setText(R.string.app_settings);
                }
            }
        });

        mExitVizmato = view.findViewById(R.id.exit_vizmato);
        mExitVizmato.setTypeface(DZDazzleApplication.getAppTypeface());
        mExitVizmato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitVizmato();
            }
        });

        mRootLayout = view.findViewById(R.id.root_layout);

        permissionTitle.setTypeface(DZDazzleApplication.getAppTypeface());
        permissionDescription.setTypeface(DZDazzleApplication.getAppTypeface());
        permissionTurnOn.setTypeface(DZDazzleApplication.getAppTypeface());
        Bundle mBundle = getArguments();
        // A missing key reads as false, which selects the storage wording; null arguments would
        // throw here.
        cameraPermission = mBundle.getBoolean(CAMERA_MODE);
        if (cameraPermission) {
            permissionTitle.setText(R.string.grant_access);
            // The camera text is posted and so reflects the flag at run time, while the storage
            // text uses the flag as it is now.
            permissionDescription.post(new Runnable() {
                @Override
                public void run() {

                    if (mToShowPermissionWindow) {
                        permissionDescription.setText(R.string.permission_camera_desc);
                    } else
                        permissionDescription.setText(R.string.permission_camera_desc_settings);
                }
            });
        } else {
            if (mToShowPermissionWindow) {
                permissionDescription.setText(R.string.permission_storage_desc);
            } else
                permissionDescription.setText(R.string.permission_storage_desc_settings);
        }

        return view;
    }

    public void release() {
        // Drops the listener, then removes this fragment only while it is attached to an activity.
        mOnClickListener = null;
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void updateViewListener(boolean toShowDialog) {
        mToShowPermissionWindow = toShowDialog;

        // Only switching to settings mode changes the texts; passing true just sets the flag. The
        // null checks cover calls made before the view exists.
        if (!toShowDialog) {
            if (permissionDescription != null) {
                if (cameraPermission) {
                    permissionDescription.setText(getString(R.string.permission_camera_desc_settings));
                } else
                    permissionDescription.setText(R.string.permission_storage_desc_settings);
            }
            if (permissionTurnOn != null) {
                permissionTurnOn.setText(getString(R.string.app_settings));
            }

        }
    }
}
