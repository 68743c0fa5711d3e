/*
 * Holds three fixed integer identifiers, set once during class initialization.
 */
package app.resources;

public final class ResourceIds {
    public static final int resource7f0e0049;
    public static final int resource7f0e0065;
    public static final int resource7f0e0066;

    static {
        // Assigned here rather than at declaration, so other classes read these values at run time
        // instead of inlining them.
        resource7f0e0049 = 2131624009;
        resource7f0e0065 = 2131624037;
        resource7f0e0066 = 2131624038;
    }
}
