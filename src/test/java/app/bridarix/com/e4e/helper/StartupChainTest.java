/*
 * Calls App's auth and main services directly, in startup order. The order is: password sign-in
 * for a refresh token, exchange for an access token kept in AppConstants.accessToken, the account
 * validity check, reports, branch tags, and finally AccountFeatures. AccountFeatures tells a
 * registered listener whether its features loaded. signIn has to run first because the later calls
 * pass AppConstants.accessToken.
 */
package app.bridarix.com.e4e.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.models.auth2.Token;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/** SplashActivity's chain of calls, through the App services, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartupChainTest {
    private TestServer server;

    @Before
    public void start() {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.server.stop();
    }

    /**
     * Returns false and leaves accessToken unchanged when the refresh-token call fails. Otherwise
     * it exchanges the refresh token and stores the access token with the "bearer " prefix the
     * services are given.
     */
    private boolean signIn(String username, String password) throws IOException {
        Response<Token> refresh = App.getAuthService().getRefreshToken(username, password).execute();
        if (!refresh.isSuccessful()) {
            return false;
        }
        Token access = App.getAuthService().getAccessToken(refresh.body().getRefreshToken().getValue()).execute().body();
        AppConstants.accessToken = "bearer " + access.getValue();
        return true;
    }

    /**
     * Each call must succeed in turn. Because AccountFeatures loads asynchronously, await polls
     * until the listener has been called; it must receive true, and the medical-care and
     * ride-change flags must then be on.
     */
    private void assertChainRuns(String type, String id, int branchId) throws IOException {
        assertTrue(App.getService().checkValidity(type, id, AppConstants.accessToken).execute().isSuccessful());
        assertFalse(App.getAuthService().getReports(1).execute().body().isEmpty());
        assertFalse(App.getAuthService().getTags(branchId, AppConstants.accessToken).execute().body().isEmpty());
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        AccountFeatures.registerListener(loaded::set);
        TestServer.await(() -> loaded.get() != null);
        assertTrue(loaded.get());
        assertTrue(AccountFeatures.getInstance().getMedicalCareActivated());
        assertTrue(AccountFeatures.getInstance().getRideChangesActivated());
    }

    @Test
    public void parentAndStudentGetThroughTheChain() throws IOException {
        assertTrue(signIn("mona@e4e.example", "mona1234"));
        assertChainRuns("parent", "101", 1);
        assertTrue(signIn("omar@e4e.example", "omar1234"));
        assertChainRuns("student", "11", 1);
    }

    @Test
    public void wrongPasswordGetsNoToken() throws IOException {
        assertFalse(signIn("mona@e4e.example", "wrong"));
        AppConstants.accessToken = "bearer not-a-token";
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        AccountFeatures.registerListener(loaded::set);
        TestServer.await(() -> loaded.get() != null);
        assertFalse(loaded.get());
    }

    @Test
    public void deactivatedAccountIsReportedInvalid() throws IOException {
        assertTrue(signIn("ali@e4e.example", "ali1234"));
        Response<Void> validity = App.getService().checkValidity("student", "13", AppConstants.accessToken).execute();
        assertEquals(403, validity.code());
        assertTrue(validity.errorBody().string().contains("Invalid"));
    }
}
