/*
 * Empty class with no members; EpisodeMeasurer only creates an instance.
 */
package app.wave;

public class PlaceholderHelper {
}
