package util;

/** The product flavours the app is built in. */
public enum AppFlavor {
    BASE
}
