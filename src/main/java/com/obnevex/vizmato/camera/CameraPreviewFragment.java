package com.obnevex.vizmato.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CameraPreviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CameraPreviewFragment extends Fragment {
    private static final String TAG = "CameraPreview";
    Runnable mOnStartAction = null;


    private Camera mCamera;

    private CameraPreview mPreview;
    private int cameraID = 0;

    /**
     * Returns null when the camera is in use or absent, so callers must check.
     */
    public static Camera getCameraInstance(int cameraID) {
        Camera c = null;
        try {
            c = Camera.open(cameraID); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            Log.d(TAG, "Camera " + cameraID + " is not available: " + e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }

    public CameraPreviewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CameraPreviewFragment.
     */
    public static CameraPreviewFragment newInstance() {
        CameraPreviewFragment fragment = new CameraPreviewFragment();
        return fragment;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public CameraPreview getCameraPreview() {
        return mPreview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Camera.CameraInfo cameraInfo = null;
        // Create an instance of Camera
        if ((mCamera = getCameraInstance(cameraID)) != null) {
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraID, cameraInfo);
        }
        View cameraPreviewView = null;

        // On failure the fallback layout is shown and mPreview stays null, so getCameraPreview
        // returns null.
        if (mCamera == null || cameraInfo == null) {
            Toast.makeText(getActivity(), getString(R.string.toast_camera_not_available), Toast.LENGTH_SHORT).show();
            cameraPreviewView = inflater.inflate(R.layout.fragment_camera_unavailable, null);
        } else {
            cameraPreviewView = inflater.inflate(R.layout.fragment_camera, null);
            // The rotation is captured once here and handed to the preview.
            int displayRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            // Create our Preview view and add it to the fragment's layout.
            mPreview = new CameraPreview(getActivity(), mCamera, cameraInfo, displayRotation);
            FrameLayout preview = (FrameLayout) cameraPreviewView.findViewById(R.id.camera_preview);
            preview.addView(mPreview);
        }

        return cameraPreviewView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, mCamera is null until onResume or onCreateView reopens it.
        releaseCamera();              // release the camera immediately on pause event
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopen the camera released in onPause and give the preview the new instance.
        FrameLayout preview = getView() == null ? null : (FrameLayout) getView().findViewById(R.id.camera_preview);
        if (mCamera == null && mPreview != null && preview != null
                && (mCamera = getCameraInstance(cameraID)) != null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraID, cameraInfo);
            int displayRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            preview.removeView(mPreview);
            mPreview = new CameraPreview(getActivity(), mCamera, cameraInfo, displayRotation);
            preview.addView(mPreview);
        }
    }

    public void onStart() {
        super.onStart();
        if (mOnStartAction != null) {
            // The action is not cleared, so it runs on every onStart.
            mOnStartAction.run();
        }
    }

    /**
     * Requires an open camera. After onPause, mCamera is null and stopPreview throws.
     */
    public void release() {
        mCamera.stopPreview();
        releaseCamera();
    }

    /**
     * Takes effect only when a camera is next opened.
     */
    public void setCameraID(int cameraID) {
        this.cameraID = cameraID;
    }

    public void setOnStartAction(Runnable mOnStartAction) {
        this.mOnStartAction = mOnStartAction;
    }
}
