/*
 * Generic supplier whose single method returns a V without arguments.
 */
package unnamed;

interface Provider<K, V> {

    V get();

}
