/*
 * Gives global access to one shared Jackson ObjectMapper through a single eagerly built instance.
 */
package unnamed;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Holds the app's shared services: the one JSON mapper that turns server replies and bundled JSON
 * into models.
 */
public final class ServiceLocator {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final ServiceLocator instance = new ServiceLocator();

    public final ObjectMapper jsonMapper = new ObjectMapper();

    public static ServiceLocator getInstance() {
        return instance;
    }
}
