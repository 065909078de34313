/*
 * Checks that getAppMemoryInfo turns the process's PSS figures from KB into MB and adds their
 * total, with Debug's figures supplied by a shadow.
 */
package com.miberix.cloud.telematics.memory;

import static org.junit.Assert.assertEquals;

import android.os.Debug;

import com.miberix.cloud.telematics.BridgeConsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = {BridgeConsole.ShadowArguments.class, MemoryModuleTest.ShadowDebugMemory.class})
public class MemoryModuleTest {

    /** The process's memory in KB, as Android reports it; the JVM has no such figures. */
    @Implements(Debug.class)
    public static class ShadowDebugMemory {
        /**
         * Sets the three PSS fields that appear in the result; every other field keeps its
         * default.
         */
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            info.dalvikPss = 2048;
            info.nativePss = 1024;
            info.otherPss = 512;
        }
    }

    @Test
    public void memoryInfoInMegabytes() throws Exception {
        BridgeConsole.start();
        // Each figure is divided by 1024: 2048 KB gives 2 and 512 KB gives 0.5, and totalPss is
        // 3584 KB over 1024, which is 3.5.
        assertEquals("{\"dalvikPss\":2,\"nativePss\":1,\"otherPss\":0.5,\"totalPss\":3.5}",
                BridgeConsole.json(BridgeConsole.call("MemoryModule", "getAppMemoryInfo").value));
    }
}
