package unnamed;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class SharedInstanceHolder {

    //Initializing a current instance; events are posted from pool threads too, so any thread may post
    private static final Bus instance = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return instance;
    }
}
