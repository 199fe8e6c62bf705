/*
 * Maps presentation times to a percentage in two alternating phases that share state.
 * reverseProgress raises baseProgress from lastPercent while frames are decoded. forwardProgress
 * sets lastPercent from the output time and adds half of its gain since the phase began to
 * baseProgress. reset clears the first-value markers between chunks, and setDuration must run
 * before any computation.
 */
package video.gl;

public class ProgressTracker {

    private long durationUs;

    private int firstReverseOffset = -1;
    private int firstForwardOffset = -1;
    private int lastPercent = 0;

    private int baseProgress = 0;

    ProgressTracker() {

    }

    private int reverseProgress(long presentationTimeUs) {

        double presentationProgress = (float) (durationUs - presentationTimeUs) / durationUs;

        int percentage = (int) (presentationProgress * 100) - lastPercent;

        if (firstReverseOffset == -1) {
            firstReverseOffset = percentage;
        }

        // Example with durationUs 8 s and lastPercent 0: time 6 s gives 25 and sets
        // firstReverseOffset; time 7 s gives 12, so offset is (25-12)/2 = 6 and baseProgress
        // becomes 6.
        int offset = (firstReverseOffset - percentage) / 2;
        baseProgress = lastPercent + offset;
        return baseProgress;
    }

    private int forwardProgress(long presentationTimeUs) {

        lastPercent = (int) ((float) presentationTimeUs / durationUs * 100.0F);

        if (firstForwardOffset == -1) {
            firstForwardOffset = lastPercent;
        }

        int offset = ((lastPercent - firstForwardOffset) / 2);
        return baseProgress + offset;
    }

    public int computeProgress(long presentationTimeUs, boolean isReversing) {

        return (isReversing)
                ? reverseProgress(presentationTimeUs)
                : forwardProgress(presentationTimeUs);
    }

    void reset(long presentationTimeUs) {

        if (presentationTimeUs == 0) {
            lastPercent = 0;
        }

        firstReverseOffset = -1;
        firstForwardOffset = -1;
    }

    void setDuration(long durationUs) {
        this.durationUs = durationUs;
    }

}
