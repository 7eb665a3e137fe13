package it.syriza.android.baccodroid;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;

import backoffice.BackOfficeServer;

/** What the app's tests share: the stand-in back office for each test and, when the test ends, what it opened destroyed. */
public abstract class AppTest {

    protected BackOfficeServer server;

    @Before
    public void startStandIn() throws Exception {
        server = BackOfficeServer.start(0);
    }

    @After
    public void closeAll() {
        TestSupport.closeAll();
        server.stop();
    }

    /** The stand-in's device profile, which a test may change before the app reads it. */
    protected JsonObject profile() {
        return server.data("profile").getAsJsonObject();
    }
}
