package util;

/** Build settings: the flavour this build is. */
public final class AppConfig {

    public static final AppFlavor flavor = AppFlavor.BASE;

    private AppConfig() {
    }
}
