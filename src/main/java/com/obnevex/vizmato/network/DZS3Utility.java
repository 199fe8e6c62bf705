/*
 * Keeps process-wide Amazon S3 clients and TransferUtility instances in static fields: a general
 * one and a separate one for music. Each is built lazily on its first start call, and pending
 * transfers are cancelled on every start call. Credentials come from encrypted byte arrays that
 * TextEncryptHelper decrypts when the SDK asks for them. The SK pair is cached as plain strings in
 * static fields shared by both clients; the GD pair is decrypted on each request.
 * cancelRemainingDownloads uses sTransferUtility without a null check, so it needs
 * startIfNotStarted to have run first.
 */
package com.obnevex.vizmato.network;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.obnevex.multimedia.utils.TextEncryptHelper;

public class DZS3Utility {
	
	private static final String TAG = DZS3Utility.class.getSimpleName();
	private static final boolean VERBOSE = false;
	
	/**
	 * Built only once, so the key choice of the first startIfNotStarted call fixes its
	 * credentials; later calls with the other flag reuse it.
	 */
	private static TransferUtility sTransferUtility;
	private static TransferUtility sMusicTransferUtility;
	/**
	 * Set by startS3Authentication and wrapped by sTransferUtility; stays null until the first
	 * startIfNotStarted.
	 */
	private static AmazonS3Client sS3Client;
    private static AmazonS3Client sMusicS3Client;

    // Encrypted credentials, decrypted with TextEncryptHelper
    private static final byte [] SK_AWS_ACCESS_KEY = new byte[] { /* SK_AWS_ACCESS_KEY_PLACEHOLDER */ };
    private static final byte [] SK_AWS_SECRET_KEY = new byte[] { /* SK_AWS_SECRET_KEY_PLACEHOLDER */ };

    private static final byte [] GD_AWS_ACCESS_KEY = new byte[] { /* GD_AWS_ACCESS_KEY_PLACEHOLDER */ };
    private static final byte [] GD_AWS_SECRET_KEY = new byte[] { /* GD_AWS_SECRET_KEY_PLACEHOLDER */ };
		
	/**
	 * Decrypted SK values, filled on first request and then reused by the general client and the
	 * music client.
	 */
	private static String sSkAwsKey;
    private static String sSKAwsSecretKey;

    static byte[] getGdAwsAccessKey() {
        return GD_AWS_ACCESS_KEY;
    }

    static byte[] getGdAwsSecretKey() {
        return GD_AWS_SECRET_KEY;
    }

    static byte[] getSkAwsAccessKey() {
        return SK_AWS_ACCESS_KEY;
    }

    static byte[] getSkAwsSecretKey() {
        return SK_AWS_SECRET_KEY;
    }

    static String getSkAwsKey() {
		return sSkAwsKey;
	}

    static void setSkAwsKey(String mSkAwsKey) {
        DZS3Utility.sSkAwsKey = mSkAwsKey;
    }

    static String getSKAwsSecretKey() {
        return sSKAwsSecretKey;
    }

    static void setSKAwsSecretKey(String mSKAwsSecretKey) {
        DZS3Utility.sSKAwsSecretKey = mSKAwsSecretKey;
    }

    public void release() {
    }

    /**
     * With true, the GD keys are decrypted on every call. With false, the SK keys are decrypted
     * once and served from the static cache.
     */
    private static StaticCredentialsProvider getCredentialProvider(boolean mGDKeys) {
        if(mGDKeys) {
            return new StaticCredentialsProvider(
                    new AWSCredentials() {
                        @Override
                        public String getAWSAccessKeyId() {
                            return TextEncryptHelper.getInstance().decrypt(getGdAwsAccessKey());
                        }

                        @Override
                        public String getAWSSecretKey() {
                            return TextEncryptHelper.getInstance().decrypt(getGdAwsSecretKey());
                        }
                    });
        } else {
            return new StaticCredentialsProvider(
                    new AWSCredentials() {
                        @Override
                        public String getAWSAccessKeyId() {
                            // The null check makes decryption happen only on the first request;
                            // later requests return the cached string.
                            if (getSkAwsKey() == null) {
                                setSkAwsKey(TextEncryptHelper.getInstance().decrypt(getSkAwsAccessKey()));
                            }
                            return getSkAwsKey();
                        }

                        @Override
                        public String getAWSSecretKey() {
                            if (getSKAwsSecretKey() == null) {
                                setSKAwsSecretKey(TextEncryptHelper.getInstance().decrypt(getSkAwsSecretKey()));
                            }
                            return getSKAwsSecretKey();
                        }
                    });
        }
    }

    /**
     * The music client always uses the SK key pair through the same cache, and the US East 1
     * region.
     */
    private static void authenticateMusic() {
        // Initialize credentials provider
        StaticCredentialsProvider credentialsProvider = new StaticCredentialsProvider(
                new AWSCredentials() {
                    @Override
                    public String getAWSAccessKeyId() {
                        if (getSkAwsKey() == null) {
                            setSkAwsKey(TextEncryptHelper.getInstance().decrypt(getSkAwsAccessKey()));
                        }
                        return getSkAwsKey();
                    }

                    @Override
                    public String getAWSSecretKey() {
                        if (getSKAwsSecretKey() == null) {
                            setSKAwsSecretKey(TextEncryptHelper.getInstance().decrypt(getSkAwsSecretKey()));
                        }
                        return getSKAwsSecretKey();
                    }
                });

        sMusicS3Client = new AmazonS3Client(credentialsProvider);
        sMusicS3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
    }

    /**
     * Replaces sS3Client; it is called only while sTransferUtility is still null, so the client is
     * created once.
     */
    private static void startS3Authentication(StaticCredentialsProvider credentialsProvider){
        Log.i(TAG, "Started Authen");
        sS3Client = new AmazonS3Client(credentialsProvider);
        sS3Client.setRegion(Region.getRegion(Regions.US_EAST_1));

        Log.i(TAG, "Finished Authentication");
    }

    /**
     * The flag also decides what is cancelled. GD keys cancel pending uploads and downloads; SK
     * keys cancel downloads only.
     */
    public static void startIfNotStarted(Context context, boolean mAuthGdKeys){
        // Initialize TransferUtility
        if(sTransferUtility == null) {
            startS3Authentication(getCredentialProvider(mAuthGdKeys));
            sTransferUtility = new TransferUtility(sS3Client, context);
        }

        if(mAuthGdKeys) {
            cancelRemainingUploads();
            cancelRemainingDownloads();
        } else {
            cancelRemainingDownloads();
        }
    }

    /**
     * Creates the music client and transfer utility on the first call, then cancels its pending
     * downloads on every call.
     */
    public static void initMusicClient(Context context){
        if(sMusicTransferUtility == null) {
            authenticateMusic();
            sMusicTransferUtility = new TransferUtility(sMusicS3Client, context);
        }

        cancelRemainingMusicDownloads();
    }

	private static void cancelRemainingUploads() {
		 sTransferUtility.cancelAllWithType(TransferType.UPLOAD);
	}

    public static void cancelRemainingDownloads() {
        sTransferUtility.cancelAllWithType(TransferType.DOWNLOAD);
    }

    public static void cancelRemainingMusicDownloads() {
        // Does nothing until initMusicClient has created the music utility.
        if(sMusicTransferUtility != null) {
            sMusicTransferUtility.cancelAllWithType(TransferType.DOWNLOAD);
        }
    }

    /**
     * Returns null until startIfNotStarted has run.
     */
    public static TransferUtility getTransferUtility() {
		return sTransferUtility;
	}
	
	public static AmazonS3Client getS3Client() {
		return sS3Client;
	}

    public static TransferUtility getMusicTransferUtility() {
        return sMusicTransferUtility;
    }
}
