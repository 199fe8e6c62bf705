package app.video.encoder;

import android.media.MediaCodec;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Holds one encoded sample, its track and its BufferInfo, so the storage can be refilled by write.
 */
@SuppressWarnings("WeakerAccess")
class FrameBuffer {

    ByteBuffer buffer;
    int trackIndex;
    MediaCodec.BufferInfo info;

    FrameBuffer(ByteBuffer _buffer, int _trackIndex, MediaCodec.BufferInfo _info) {

        buffer = _buffer;
        trackIndex = _trackIndex;
        info = _info;
    }

    void write(ByteBuffer buffer_, int trackIndex_, MediaCodec.BufferInfo info_) {

        trackIndex = trackIndex_;
        info.set(info_.offset, info_.size, info_.presentationTimeUs, info_.flags);

        try {

            // If the source has more bytes left than this buffer, nothing is copied and a buffer
            // of info_.offset + info_.size bytes replaces it, holding the sample at info_.offset.
            buffer.put(buffer_);
        } catch (BufferOverflowException e) {

            buffer = ByteBuffer.allocate(info_.offset + info_.size);
            buffer.position(info_.offset);
            buffer.put(buffer_);

        }

        try {

            // Sets the readable window to the sample, e.g. offset 0, size 512 gives position 0,
            // limit 512.
            buffer.position(info_.offset);
            buffer.limit(info_.offset + info_.size);
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }

    }
}
