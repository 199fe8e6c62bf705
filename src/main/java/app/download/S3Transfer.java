/*
 * Holds process-wide S3 clients and two TransferUtility instances. The downloader is built on a
 * dedicated download client. The uploader's client gets download or upload credentials, depending
 * on the flag passed when initUploader first runs. All state is static: each init method builds
 * its utility only when it is still null, and every call then cancels pending transfers.
 * Credentials come from byte arrays turned into strings by CipherHelper, and getDownloader and
 * getUploader return null until the matching init has run.
 */
package app.download;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.obnevex.multimedia.utils.CipherHelper;

public class S3Transfer {
    /**
     * Both download credential providers fill these on first use and share them, so the conversion
     * happens once per process.
     */
    private static String accessKey, secretKey;
	private static TransferUtility uploader;
    private static TransferUtility downloader;
    private static AmazonS3Client s3Client;
    private static AmazonS3Client downloadClient;
    private static final byte encodedAccessKey[] = {};
    private static final byte encodedSecretKey[] = {};

    private static final byte uploadAccessKey[] = {};
    private static final byte uploadSecretKey[] = {};
	private static final String TAG = "S3Transfer";

	private static void initDownloadClient() {
		// The keys are resolved when the credential getters are called, not when the provider is
		// built.
		StaticCredentialsProvider credentialsProvider = new StaticCredentialsProvider(new AWSCredentials() {
			@Override
			public String getAWSAccessKeyId() {
				if(accessKey == null) {
					accessKey = CipherHelper.getInstance().getOrigString(encodedAccessKey);
				}

				return S3Transfer.accessKey;
			}

			@Override
			public String getAWSSecretKey() {
				if(secretKey == null) {
					secretKey = CipherHelper.getInstance().getOrigString(encodedSecretKey);
				}
		        return S3Transfer.secretKey;
			}
		});
		
		downloadClient = new AmazonS3Client(credentialsProvider);
		downloadClient.setRegion(Region.getRegion(Regions.US_EAST_1));
	}
	
	/**
	 * Cancels the download-type transfers held by the uploader utility, so initUploader must have
	 * run first.
	 */
	public static void cancelDownloads() {
		uploader.cancelAllWithType(TransferType.DOWNLOAD);
	}

     /**
      * Unlike cancelDownloads, this acts on the downloader and does nothing while it does not
      * exist yet.
      */
     public static void cancelSecondaryDownloads() {
         if(downloader != null) {
             downloader.cancelAllWithType(TransferType.DOWNLOAD);
         }
     }

	private static void cancelUploads() {
		uploader.cancelAllWithType(TransferType.UPLOAD);
	}

    /**
     * Download credentials reuse the cached static keys. Upload credentials convert their byte
     * arrays on every getter call and cache nothing.
     */
    private static StaticCredentialsProvider createCredentials(boolean isUpload) {
        if(!isUpload) {
            return new StaticCredentialsProvider(new AWSCredentials() {
                @Override
                public String getAWSAccessKeyId() {
                    if(accessKey == null) {
                        accessKey = CipherHelper.getInstance().getOrigString(encodedAccessKey);
                    }

                    return S3Transfer.accessKey;
                }

                @Override
                public String getAWSSecretKey() {
                    if(secretKey == null) {
                        secretKey = CipherHelper.getInstance().getOrigString(encodedSecretKey);
                    }
                    return S3Transfer.secretKey;
                }
            });
        } else {
            return new StaticCredentialsProvider(new AWSCredentials() {
                @Override
                public String getAWSAccessKeyId() {
                    return CipherHelper.getInstance().getOrigString(uploadAccessKey);
                }

                @Override
                public String getAWSSecretKey() {
                    return CipherHelper.getInstance().getOrigString(uploadSecretKey);
                }
            });
        }
    }

	public static  TransferUtility getDownloader() {
		return downloader;
	}

    public static  TransferUtility getUploader() {
        return uploader;
    }


	/**
	 * Every call, the first included, cancels the downloads already registered with the
	 * downloader.
	 */
	public static void initDownloader(Context context) {
        if(downloader == null) {
            initDownloadClient();
            downloader = new TransferUtility(downloadClient, context);
        }
        cancelSecondaryDownloads();

	}

	/**
	 * isUpload matters for credentials only on the first call, when it picks them for s3Client.
	 * After that it only decides whether uploads are cancelled along with downloads.
	 */
	public static void initUploader(Context context, boolean isUpload) {

		if(uploader == null) {
            authenticate(createCredentials(isUpload));
            uploader = new TransferUtility(s3Client, context);
        }

        if(isUpload) {
            cancelUploads();
            cancelDownloads();
        } else {
            cancelDownloads();
        }
	}

	/**
	 * Replaces s3Client each time it runs, but initUploader calls it only while uploader is null.
	 */
	private static void authenticate(StaticCredentialsProvider provider) {
        Log.i(S3Transfer.TAG,"Started Authen");
        s3Client = new AmazonS3Client(provider);
        s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
        Log.i(TAG,"Finished Authentication");
    }
}
