/*
 * Plain holder of public view references for one library entry: image, play control, texts, video
 * surface and playback progress. It has no behaviour of its own.
 */
package app.camera.library;

import android.view.TextureView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class LibraryViews {
    public LinearLayout container;
    public ImageView thumbnail;
    public ImageButton playButton;
    public TextView titleView;
    public TextView durationView;
    public TextView subtitleView;
    public TextureView textureView;
    public ProgressBar progressBar;
    public SeekBar seekBar;
}
