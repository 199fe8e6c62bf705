package app.camera2;

/**
 * Notified with the new width and height when a size changes.
 */
public interface SizeListener {
    void onSizeChanged(int width, int height);
}
