/*
 * Clock backed by System.currentTimeMillis and shared as one lazily created instance; the
 * synchronized getter stops two concurrent first calls from creating two instances.
 */
package unnamed;

public final class WallClock implements Clock {
    private static WallClock instance;

    public final synchronized static WallClock getInstance() {
        if (instance == null) {
            instance = new WallClock();
        }
        return instance;
    }

    @Override
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
