/*
 * A single shared instance whose tick accepts frame timestamps and does nothing with them.
 */
package app.audio.player;

public class SyncClock {
    private static final SyncClock INSTANCE = new SyncClock();

    private SyncClock() {
    }

    public static SyncClock getInstance() {
        return INSTANCE;
    }

    public void tick(long presentationTimeUs) {



    }
}
