package com.miberix.cloud.telematics.memory;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReadableMap;
import com.miberix.cloud.telematics.BridgeConsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class MemoryModuleTest {

    @Test
    public void memoryInfoInMegabytes() throws Exception {
        BridgeConsole.start();
        ReadableMap info = (ReadableMap) BridgeConsole.call("MemoryModule", "getAppMemoryInfo").value;
        assertEquals(new TreeSet<>(Arrays.asList("totalPss", "dalvikPss", "nativePss", "otherPss")), new TreeSet<>(info.toHashMap().keySet()));
    }
}
