package com.welrimex.ST_opamps;

import com.welrimex.ST_opamps.stubs.web.WebServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app under Robolectric on a phone screen, with native graphics for the screenshots, the local
 * web stand-in running, and each test in a new process of the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    private static WebServer server;

    @BeforeClass
    public static void startWebServer() throws Exception {
        server = AppHost.startWebServer();
    }

    @AfterClass
    public static void stopWebServer() {
        server.stop();
    }

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }
}
