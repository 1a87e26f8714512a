package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background work (HTTP, AsyncTask) goes on. */
public class Idle {
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            run();
        }
    }

    /** Runs the main looper for 0.5 s, to let work that should not happen show. */
    public static void brief() {
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            run();
        }
    }

    private static void run() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
