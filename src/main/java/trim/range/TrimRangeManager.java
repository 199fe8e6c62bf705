/*
 * Holds the trim window's start and end times in one lazily created shared instance; -1 in both
 * marks the window as unset. reset fills a default window only while both are still -1.
 * getStepDuration depends on mode: mode 0 derives the step from the app movie's length and
 * timeline image count, and any other mode chooses between two fixed steps by movieDuration.
 */
package trim.range;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

public class TrimRangeManager implements  TrimRange {

    private static  TrimRangeManager sharedInstance = null;

    private long startTime = -1, endTime = -1;
    private long movieDuration;
    private int mode;

    public static TrimRangeManager getInstance() {
        if(sharedInstance == null) sharedInstance = new TrimRangeManager();
        return  sharedInstance;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return  endTime;
    }

    @Override
    public long getStepDuration() {
        if(mode == 0) {
            int imageCount = Utils.getTimelineImageCount(DZDazzleApplication.getAppContext());
            // Integer division, e.g. total length 30,000,000 with 10 images gives 3000; an image
            // count of 0 throws ArithmeticException.
            return DZDazzleApplication.getMovie().getTotalLength() / imageCount / 1000;
        }
        else {
            // Movies of up to 10 seconds use a shorter step
            return (movieDuration / 1000000l) <= 10 ? 2000 : 2500;
        }
    }

    /**
     * Starts at 0 and caps the end at 3,000,000; a movie of total length 2,000,000 ends at
     * 2,000,000.
     */
    public void applyDefaultRange() {
        startTime = 0;
        endTime = Math.min(DZDazzleApplication.getMovie().getTotalLength(), 3000000);
    }

    public void setMovieDuration(long movieDuration)
    {
        this.movieDuration = movieDuration;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }
    @Override
    public void reset() {
        // Once either time has been set, reset keeps the current window.
        if(startTime == -1 && endTime == -1)
            applyDefaultRange();
    }

    @Override
    public void setEndTime(long time) {
        // Stores the value as given, with no check against the start time or movie length.
        endTime = time;

    }

    @Override
    public void setStartTime(long time) {
        startTime = time;
    }
}
