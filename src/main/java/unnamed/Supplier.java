/*
 * Single-method source that returns a SuppliedItem on each call to get.
 */
package unnamed;

public interface Supplier {

    SuppliedItem get();
}
