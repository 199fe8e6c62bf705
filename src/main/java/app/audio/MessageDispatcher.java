/*
 * Delivers player events to a PlayerListener by posting reusable Runnable messages onto an Android
 * Handler, so the callbacks run on that handler's thread. Each event kind has a single Message2
 * instance. sendMessage or sendMessageDelayed stamps it with the current listener, payload and
 * extra before posting, and run() later reads those fields to call the matching listener method.
 * Because the instances are reused, sending the same message again before it runs overwrites its
 * fields, so the earlier post sees the newer values. After release() the handler is null, so
 * further sends throw a NullPointerException that is caught and printed.
 */
package app.audio;

import android.os.Handler;

import java.security.InvalidParameterException;

/**
 * <h1>Message Dispatcher </h1>
 * Dispatcher class to dispatch the messages
 * through handlers
 * @see android.os.Handler
 */
class MessageDispatcher {

    /**
     * Base for the event messages. The private constructor limits instances to the anonymous
     * subclasses in this class. The send methods write the fields, and run() reads them on the
     * handler thread.
     */
    abstract static class Message2 implements Runnable{
        //The player listener to notify
        PlayerListener listener;
        //The message assoicated with the event
        Object payload;
        /**
         * Second value for events that carry two. Only the resolution message reads it, as its
         * second Integer argument.
         */
        Object extra;

        private Message2() {}
    }

    final Message2 setupMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) listener.onPlayerSetUp();
        }

        @Override
        public String toString() {
            return "SetupMessage";
        }
    };

    final Message2 releaseMessage = new Message2() {
        @Override
        public void run() {
            // An InvalidParameterException thrown by onPlayerReleased is reported to the same
            // listener as a decoder error.
            try {
                if (listener != null) listener.onPlayerReleased();
            } catch (InvalidParameterException ignore) {
                listener.onErrorFromDecoder(ignore.getMessage());
            }
        }
        @Override
        public String toString() {
            return "ReleaseMessage";
        }
    };

    final Message2 eosMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) listener.onEosReached();
        }
        @Override
        public String toString() {
            return "EosMessage";
        }
    };

    final Message2 pauseMessage = new Message2() {
        @Override
        public void run() {
            if(listener != null) listener.onMediaPaused();
        }
        @Override
        public String toString() {
            return "PauseMessage";
        }
    };

    final Message2 seekMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) listener.onMediaSeek();
        }
        @Override
        public String toString() {
            return "SeekMessage";
        }
    };

    final Message2 restartMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) listener.onPlayerRestart();
        }
        @Override
        public String toString() {
            return "SeekMessage";
        }
    };

    final Message2 cutConflictMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) listener.onCutConflict();
        }
        @Override
        public String toString() {
            return "onCutConflictMessage";
        }
    };

    final Message2 blockCutMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) listener.blockCutSlider();
        }
        @Override
        public String toString() {
            return "blockCut";
        }
    };

    /**
     * The payload must be a Boolean. Any other type gives a ClassCastException on the handler
     * thread, and null fails when it is unboxed.
     */
    final Message2 bufferingStateMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) listener.onBufferingStateChanged((Boolean) payload);
        }
        @Override
        public String toString() {
            return "BufferingStateMessage";
        }
    };

    final Message2 errorMessage = new Message2() {
        @Override
        public void run() {
            if (listener!= null) listener.onErrorFromDecoder((String) payload);
        }
        @Override
        public String toString() {
            return "ErrorMessage";
        }
    };

    final Message2 resolutionChangeMessage = new Message2() {
        @Override
        public void run() {
            // Both payload and extra must be Integer. The third argument is always 0.
            if (listener != null) listener.onVideoResolutionChanged((Integer) payload, (Integer) extra, 0);
        }
        @Override
        public String toString() {
            return "ResolutionChangeMessage";
        }
    };

    /**
     * Copied into each message at send time, so setListener or release only affects messages sent
     * afterwards.
     */
    private PlayerListener listener;
    private Handler handler;

    MessageDispatcher(Handler handler, PlayerListener listener){
        this.handler = handler;
        this.listener = listener;
    }


    /**
     * Clears the listener, then removes every pending callback and message from the handler (a
     * null token matches all), so queued events are discarded instead of delivered.
     */
    public void release(){
        listener = null;

        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Post a message to current handler to
     * notify this event to listener
     * @param msg message to notify
     */
    synchronized void sendMessage(Message2 msg, Object payload, Object extra){
        try {
            // Stamping and posting happen under the dispatcher lock, so two sends cannot
            // interleave their writes to the same message. run() itself is not synchronized.
            msg.listener = listener;
            msg.payload = payload;
            msg.extra = extra;
            handler.post(msg);
        }catch (NullPointerException npe){
        npe.printStackTrace();
    }
    }

    /**
     * Post a delayed message to current handler
     * @param msg message to notify
     */
    synchronized void sendMessageDelayed(Message2 msg, Object payload, Object extra, long delayMs){
        try {
            msg.listener = listener;
            msg.payload = payload;
            msg.extra = extra;
            // The delay counts from the time of the call, as with Handler.postDelayed. Reposting a
            // message that has not run yet queues it again, and both runs use the fields from the
            // latest call.
            handler.postDelayed(msg, delayMs);
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }
    }

    /**
     * Can change listener after release of dispatcher
     * @param listener of player to other object of
     *                 player @see PlayerListener
     */
    void setListener(PlayerListener listener) {
        // A message already queued keeps the listener it was stamped with.
        this.listener = listener;
    }
}
