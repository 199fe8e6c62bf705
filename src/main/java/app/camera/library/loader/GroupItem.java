/*
 * Empty marker type through which sources hand out loaded sections.
 */
package app.camera.library.loader;

public interface GroupItem {
}
