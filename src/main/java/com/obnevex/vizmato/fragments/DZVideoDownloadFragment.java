/*
 * Downloads a video whose URL comes from the "videopath" argument and shows progress on a
 * determinate circular bar. It reports completion with a local path, errors, or a user cancel to
 * the host's IVideoDownloadStatusCallback. The task starts as soon as the view is created and is
 * detached when the view is destroyed or cancel is tapped.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.VideoDownloadTask;

import java.io.File;

public class DZVideoDownloadFragment extends Fragment implements View.OnClickListener, VideoDownloadTask.VideoDownloadListener {
	private IVideoDownloadStatusCallback mCallback;
	String mVideoUrl, mVideoPath;
	VideoDownloadTask mAsyncTask;
	private ImageView mCancel;
	private DeterminateCircularProgressBar mProgressBar;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// A host that does not implement IVideoDownloadStatusCallback fails here with a
		// ClassCastException.
		mCallback = (IVideoDownloadStatusCallback) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recommended_fragment, container, false);
			mProgressBar = (DeterminateCircularProgressBar) v.findViewById(R.id.recommended_video_progress_determinate);
			mCancel = (ImageView) v.findViewById(R.id.cancel);

		mCancel.setOnClickListener(this);
				mVideoUrl = getArguments().getString("videopath");
		mAsyncTask = new VideoDownloadTask(this);
		// Example: a URL ending in /clips/intro.mp4 gives intro.mp4 under
		// Utils.recommendedVideosDir. Only the URL goes to the task; this path is what the host
		// receives on completion.
		String file_name = mVideoUrl.substring(mVideoUrl.lastIndexOf("/")+1);
		mVideoPath = Utils.recommendedVideosDir + File.separator + file_name;
		mAsyncTask.execute(mVideoUrl);

		return  v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (mAsyncTask != null) {
			mAsyncTask.detach();
			// Detached before the view goes away, and clearing the field makes the cancel
			// handler's null check skip it.
			mAsyncTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onVideoDownloadComplete(){
		mCallback.onVideoDownloadComplete(mVideoPath);
	}

	@Override
	public void onProgressUpdate(int progress){
		mProgressBar.setProgress(progress);

	}

	@Override
	public void downloadError(String errDetail) {
		mCallback.onDownloadError();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.cancel:
				if( mAsyncTask != null){
					mAsyncTask.detach();
				}
				mCallback.onVideoDownloadCancel();
				break;
		}
	}

	public interface IVideoDownloadStatusCallback {
		void onVideoDownloadComplete(String videoPath);
		void onVideoDownloadCancel();
		void onDownloadError();
	}
}
