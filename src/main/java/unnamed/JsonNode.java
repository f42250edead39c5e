/*
 * Base for JSON tree nodes. Iterating a node walks elements(), which yields nothing unless a
 * subclass overrides it; subclasses must define equality, string form and text value.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class JsonNode implements Iterable<JsonNode> {
    protected static final List<JsonNode> EMPTY_NODES;
    protected static final List<String> EMPTY_STRINGS;

    @Override
    public final Iterator<JsonNode> iterator() {
        return elements();
    }

    public Iterator<JsonNode> elements() {
        return EMPTY_NODES.iterator();
    }

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract String toString();

    public abstract String asText();

    static {
        EMPTY_NODES = Collections.emptyList();
        EMPTY_STRINGS = Collections.emptyList();
    }
}
