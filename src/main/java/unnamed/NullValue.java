/*
 * Single shared node for null. Its text is "null", and it equals only itself, by identity.
 */
package unnamed;

public final class NullValue extends AbstractBase {

    public static final NullValue INSTANCE = new NullValue();

    private NullValue() {}

    public static NullValue getInstance() {
        return INSTANCE;
    }

    @Override
    public final String asText() {
        return "null";
    }

    @Override
    public final boolean equals(Object o) {
        return (o == this);
    }
}
