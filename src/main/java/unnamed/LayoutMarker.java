/*
 * Package-private marker interface; it declares no members.
 */
package unnamed;

interface LayoutMarker {
}
