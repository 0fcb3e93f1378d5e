package com.lannoren.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.models.AuthData;
import com.lannoren.manager.models.AuthDataWrapper;
import com.lannoren.manager.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh stand-in server; signIn() signs the seed account in through the
 * app's own api, as the sign-in screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * New for each test, so data changed by one test never reaches the next.
     */
    protected StubServer server;
    protected ManagerApplication app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        app = (ManagerApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void signIn() throws Exception {
        String token = app.getNetworkManager().getApi()
                .signIn(new AuthDataWrapper(new AuthData("corner", "pizza123"))).execute().body().getToken();
        Prefs.setStringProperty(app, R.string.key_user_token, token);
    }

    /** Runs the main looper until the condition holds, as answers arrive from the server. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after 10 seconds rather than hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs callbacks posted to the main thread; the sleep gives network threads time to
            // answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the calls in flight answer. */
    protected void settle() throws InterruptedException {
        int count;
        // Repeats 300 ms windows until one passes with no new request, so calls started by earlier
        // answers also finish.
        do {
            count = server.requests.size();
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } while (count != server.requests.size());
    }
}
