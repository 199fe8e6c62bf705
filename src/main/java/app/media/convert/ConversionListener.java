/*
 * Callbacks for a conversion: percent progress and the final outcome.
 */
package app.media.convert;

public interface ConversionListener {
  void onProgress(final int progress);
  void onConversionFinished(final boolean success, final int trackIndex);
}
