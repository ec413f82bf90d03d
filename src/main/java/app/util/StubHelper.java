/*
 * Placeholder helpers that do nothing and always report not available.
 */
package app.util;

public class StubHelper {

    public static void doNothing() {
        // 空实现，不做任何事情
    }

    public static boolean isAvailable() {
        return false;
    }
}
