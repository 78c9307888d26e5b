package app.resources;

/**
 * Holds one fixed Android resource ID; the class cannot be subclassed.
 */
public final class ResourceIdHolder {

    /**
     * Android resource ID.
     */
    public static final int resourceId = 2131296378;

}
