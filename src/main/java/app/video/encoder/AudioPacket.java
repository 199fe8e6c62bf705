/*
 * Holds one chunk of audio bytes, copied into a reusable 4096-byte array, with its used length,
 * timestamp and end-of-stream flag.
 */
package app.video.encoder;

@SuppressWarnings("WeakerAccess")
class AudioPacket {

    byte[] data;
    int length;
    long timestamp;
    boolean endOfStream;

    AudioPacket() {

        data = new byte[4096];
    }

    void set(byte[] input, long timeInput, boolean endOfStream) {

        System.arraycopy(input, 0, data, 0, input.length);
        this.timestamp = timeInput;
        this.endOfStream = endOfStream;
        length = input.length;
    }

}
