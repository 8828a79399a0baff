/*
 * Empty class; ExtendedGridState keeps sixteen slots of this type, all null.
 */
package app.core;

public class PlaceholderNode {
}
