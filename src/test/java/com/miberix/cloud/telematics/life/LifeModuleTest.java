/*
 * Checks LifeInActivity's media-scan and launch message-type methods through BridgeConsole, and
 * LifeModule's static event sender.
 */
package com.miberix.cloud.telematics.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.miberix.cloud.telematics.BridgeConsole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class LifeModuleTest {

    @Before
    public void start() throws Exception {
        BridgeConsole.start();
    }

    @Test
    public void scansOnlyExistingFiles() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        file.createNewFile();
        // The second path names no file, so the media scanner is never given it.
        BridgeConsole.call("LifeInActivity", "scanFile", file.getPath());
        BridgeConsole.call("LifeInActivity", "scanFile", file.getPath() + ".missing");
        // The single saved path is the created file's absolute path.
        assertEquals(Collections.singleton(file.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void msgTypeComesFromTheLaunchIntent() throws Exception {
        assertNull(BridgeConsole.call("LifeInActivity", "getMsgType").value);
        // An empty msgType is reported as null, the same as when no msgType is set.
        BridgeConsole.activity("msgType", "");
        assertNull(BridgeConsole.call("LifeInActivity", "getMsgType").value);
        BridgeConsole.activity("msgType", "keyShared");
        assertEquals("keyShared", BridgeConsole.call("LifeInActivity", "getMsgType").value);
    }

    @Test
    public void lifeInActivityEventReachesJs() {
        // Called directly rather than through the bridge; the value is wrapped in a map under
        // "value" and sent as LIFE_IN_ACTIVITY_EVENT.
        LifeModule.sendLifeInActivityEvent("resumed");
        assertEquals(LifeConstant.LIFE_IN_ACTIVITY_EVENT, BridgeConsole.EVENTS.get(0)[0]);
        assertEquals("{\"value\":\"resumed\"}", BridgeConsole.json(BridgeConsole.EVENTS.get(0)[1]));
    }
}
