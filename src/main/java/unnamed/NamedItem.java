/*
 * Holds a fixed name; the nested Concrete class is the instantiable form.
 */
package unnamed;

public abstract class NamedItem {
    public final String name;

    public static final class Concrete extends NamedItem {
        public Concrete(String name) {
            super(name);
        }
    }

    public NamedItem(String name) {
        this.name = name;
    }
}
