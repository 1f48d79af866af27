/*
 * Marker type: an AppModule that adds no members of its own.
 */
package unnamed;

public interface PageEventHandler extends AppModule {
}
