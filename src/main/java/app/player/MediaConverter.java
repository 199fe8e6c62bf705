/*
 * Contract for converting a source path to a destination path, with cancellation, percent progress
 * and a final VZPlayerError result.
 */
package app.player;

import com.obnevex.vizmato_framework.constants.VZPlayerError;

public interface MediaConverter {
    void setConvertListener(ConvertListener listener);
    void convert(String source, String dest);
    void cancel();

    interface ConvertListener {
        void onProgress(int percent);
        void onResult(VZPlayerError error);
    }
}
