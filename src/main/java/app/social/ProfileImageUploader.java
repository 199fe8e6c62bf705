/*
 * Uploads a profile image to an S3 bucket as a public-read object named after the user id, then
 * tells the server the new image URL. Once the transfer completes, the S3 transfer listener starts
 * UserDpUpdateTask. That task reports the final result to the caller's listener on the main
 * thread. An upload error and a failed server update both give the same message.
 */
package app.social;

import android.content.Context;
import android.os.AsyncTask;

import app.download.S3Transfer;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.obnevex.vizmato.YouTubeExplorer.HttpRequests;

import java.io.File;

public class ProfileImageUploader {

    public interface UploadListener {
        void onUploadComplete();

        void onError(String message);
    }

    public void upload(Context context, final String userId, String path, UploadListener listener) {
        // The uploader must be initialised here before getUploader is called on the next line.
        S3Transfer.initUploader(context, true);
        final TransferUtility uploader = S3Transfer.getUploader();
        // The key is always the user id plus ".jpg", whatever the source file's format; user "42"
        // gives "42.jpg".
        final String key = userId + ".jpg";
        uploader.upload("user-profile-bucket", key, new File(path),
                CannedAccessControlList.PublicRead)
                .setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only COMPLETED triggers the server update; every other state is ignored
                        // here.
                        if (state == TransferState.COMPLETED) {
                            // The public URL reuses the same key, so it points at the object just
                            // uploaded.
                            String profilePicUrl = "https://user-profile-bucket.s3.example/" + key;
                            new UserDpUpdateTask(listener).execute(profilePicUrl, userId);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

                    @Override
                    public void onError(int id, Exception ex) {
                        ex.printStackTrace();
                        listener.onError("failed to upload image");
                    }
                });
    }

    private static final class UserDpUpdateTask extends AsyncTask<String, Void, Boolean> {

        private UploadListener callback;

        UserDpUpdateTask(UploadListener callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // strings[0] is the image URL and strings[1] the user id, in the order execute passes
            // them.
            String urlToLoadData = "https://android.app.example/feed/changeuserdp.php?userdpurl="+strings[0]+"&userid="+strings[1];
            String respString = HttpRequests.get(urlToLoadData);
            // A null response counts as failure; any non-null response counts as success.
            return respString != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(success)
                callback.onUploadComplete();
            else
                callback.onError("failed to upload image");
        }
    }
}
