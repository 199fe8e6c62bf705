/*
 * Static helpers that open a media file with MediaExtractor and find its first track whose mime
 * starts with "audio/". copyAudioFormat turns that track's sample rate, channel count and bitrate
 * into a new AAC MediaFormat and fills keys the track lacks from the OUTPUT_ defaults.
 * getAndSelectAudioTrackIndex picks the same first audio track on an extractor the caller keeps.
 * Both rely on isAudioFormat and on createExtractor, which opens the file by descriptor.
 */
package com.obnevex.cinema.media;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaWrapper {
    private static final String TAG = "MediaWrapper";
    private static final boolean VERBOSE = false;
    private static final String OUTPUT_MIME_TYPE = "audio/mp4a-latm";
    private static final int OUTPUT_AUDIO_SAMPLE_RATE_HZ = 44100;
    private static final int OUTPUT_AUDIO_BIT_RATE = 131072;
    private static final int OUTPUT_AUDIO_CHANNEL_COUNT = 2;
    private static final int OUTPUT_AUDIO_AAC_PROFILE = 17;

    /**
     * Returns null when the file has no audio track or cannot be opened, and uses only the first
     * audio track. Example: a mono 48000 Hz track without a bitrate key gives sample-rate 48000,
     * channel-count 1 and bitrate 131072.
     */
    public static MediaFormat copyAudioFormat(String srcFile) {
        try {
            MediaExtractor extractor = createExtractor(srcFile);

            for(int i = 0; i < extractor.getTrackCount(); ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                if(isAudioFormat(format)) {
                    int channelCount;
                    if(format.containsKey("channel-count")) {
                        channelCount = format.getInteger("channel-count");
                    } else {
                        channelCount = OUTPUT_AUDIO_CHANNEL_COUNT;
                    }

                    int channelConfig;
                    if(channelCount > 1) {
                        // Any count above 1 is treated as stereo.
                        channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                    } else {
                        channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                    }

                    int sampleRate;
                    if(format.containsKey("sample-rate")) {
                        sampleRate = format.getInteger("sample-rate");
                    } else {
                        sampleRate = OUTPUT_AUDIO_SAMPLE_RATE_HZ;
                    }

                    // This minimum buffer size becomes max-input-size below.
                    int min_buf_size = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                    int bit_rate;
                    if(format.containsKey("bitrate")) {
                        bit_rate = format.getInteger("bitrate");
                    } else {
                        bit_rate = OUTPUT_AUDIO_BIT_RATE;
                    }

                        // channel-count and sample-rate are set again below, so the stored values
                        // are channelCount and sampleRate whatever createAudioFormat received. A
                        // 6-channel source keeps channel-count 6, while min_buf_size was sized for
                        // a stereo config.
                        MediaFormat outputFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelConfig);
                        outputFormat.setInteger("aac-profile", OUTPUT_AUDIO_AAC_PROFILE);
                        outputFormat.setInteger("sample-rate", sampleRate);
                        outputFormat.setInteger("channel-count", channelCount);
                        outputFormat.setInteger("bitrate", bit_rate);
                        outputFormat.setInteger("max-input-size", min_buf_size);

                    // Released on this return path and after the loop, so the extractor never
                    // outlives the call unless an exception interrupts it.
                    extractor.release();
                    return outputFormat;
                }
            }
            extractor.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Passes offset 0 and the full file length so the extractor covers every byte. The stream is
     * closed right after setDataSource, and the caller must release the returned extractor.
     */
    public static MediaExtractor createExtractor(String srcFile) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        File videoFile = new File(srcFile);
        FileInputStream inputStream = new FileInputStream(videoFile);
        extractor.setDataSource(inputStream.getFD(), 0L, videoFile.length());
        inputStream.close();
        return extractor;
    }

    /**
     * Leaves the chosen track selected on the caller's extractor. If no track has an audio/ mime,
     * it selects nothing and returns -1.
     */
    public static int getAndSelectAudioTrackIndex(MediaExtractor extractor) {
        for(int index = 0; index < extractor.getTrackCount(); ++index) {
            if(isAudioFormat(extractor.getTrackFormat(index))) {
                extractor.selectTrack(index);
                return index;
            }
        }

        return -1;
    }

    private static boolean isAudioFormat(MediaFormat format) {
        return getMimeTypeFor(format).startsWith("audio/");
    }

    private static String getMimeTypeFor(MediaFormat format) {
        return format.getString("mime");
    }
}
