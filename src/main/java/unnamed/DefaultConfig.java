/*
 * Holds a private retry count of 5 and implements Holder3.
 */
package unnamed;

final class DefaultConfig implements Holder3 {

    private int maxRetries = 5;

}
