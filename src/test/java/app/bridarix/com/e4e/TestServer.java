package app.bridarix.com.e4e;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Starts the stand-in school server on a free port and points the app's one setting at it. */
public final class TestServer {
    public final SchoolServer server = SchoolServer.start(0);

    public TestServer() {
        AppConstants.setServerUrl("http://localhost:" + server.port() + "/");
        App.resetServices();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
