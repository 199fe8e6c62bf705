/*
 * Empty marker interface; MediaGrouper implements it.
 */
package app.camera.library.loader;

public interface MediaSections {
}
