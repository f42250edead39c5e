package unnamed;

public final class SharedInstanceHolder {

    //Initializing a current instance
    private static final Config instance = new Config(DefaultConfig2.DEFAULT);

    public static Config getInstance() {
        return instance;
    }
}
