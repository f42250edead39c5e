package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ContainerHolder implements ContainerProvider {

    public interface Identifier {
        String getIdentifier();
    }

    /** The container handed out by {@link #getContainer()}. */
    Container container;
    /** A container that has not been handed out by {@link #getContainer()} yet. */
    private Container pendingContainer;
    /**
     * Handler for the current listener; null when no listener is set.
     */
    private ListenerHandler containerListener;
    ContainerHolder.Identifier containerAvailableListener;

    // Once set, the holder hands out no container and accepts no listener.
    boolean available;
    private Looper looper = Looper.getMainLooper();

    /**
     * Returns the current container, first taking over a pending one.
     * Returns <code>null</code> once {@code available} is set.
     */
    @Override
    public synchronized Container getContainer() {
        if (available) {
            Diagnostics.report();
            return null;
        }

        // Taking over the pending container means later calls return that same container.
        if (pendingContainer != null) {
            container = pendingContainer;
            pendingContainer = null;
        }
        return container;
    }

    @Override
    public synchronized void setContainerAvailableListener(ContainerProvider.ContainerAvailableListener listener) {
        if (available) {
            Diagnostics.report();
            return;
        }

        // A null listener only clears the current one and sends nothing.
        if (listener == null) {
            containerListener = null;
            return;
        }

        // Replacing the handler drops the old listener, but messages already queued on the old
        // handler still go to it.
        containerListener = new ListenerHandler(listener, looper);

        // A pending container is announced at once, so a listener set after it arrived still hears
        // of it. The message carries only its tag.
        if (pendingContainer != null && containerListener != null) {
            containerListener.sendMessage(
                    containerListener.obtainMessage(ListenerHandler.CONTAINER_AVAILABLE,
                                            pendingContainer.tag));
        }
    }

    final class ListenerHandler extends Handler {
        private static final int CONTAINER_AVAILABLE = 1;

        private final ContainerProvider.ContainerAvailableListener listener;

        public ListenerHandler(ContainerProvider.ContainerAvailableListener listener, Looper looper) {
            super(looper);
            this.listener = (listener);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case CONTAINER_AVAILABLE:
                    Object tag = message.obj;
                    break;
                // Any other message code is reported, not silently ignored.
                default:
                    Diagnostics.report();
            }
        }
    }

}
