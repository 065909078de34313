/*
 * Feeds HttpUtils.httpAnalysis hand-built reply frames and records which listener method it
 * reaches: a reply too short to parse and a success without a valid signature both end in onError
 * with 13000003. MessageProcessUtil.removeBF is checked too.
 */
package com.calleza.blekeylib.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calleza.blekeylib.dk.bean.CommonVerifyBean;
import com.calleza.blekeylib.network.callback.HttpCallbackModelListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** How a key-server reply reaches the request's listener. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /** What the listener heard of this reply body, framed as the server frames it: "ok" or the error code. */
    static String heard(byte[] identityKey, String reply) {
        byte[] json = reply.getBytes(StandardCharsets.UTF_8);
        // Frame: 4-byte big-endian length of the JSON, bytes 60 10 00 02, then the JSON; a 10-byte
        // body gives 18 bytes starting 00 00 00 0A. An empty reply sends just 60 10.
        byte[] frame = reply.isEmpty() ? new byte[]{0x60, 0x10} : ByteBuffer.allocate(8 + json.length).putInt(json.length)
                .put(new byte[]{0x60, 0x10, 0x00, 0x02}).put(json).array();
        // Starts as nothing, so a reply that reaches neither listener method shows in the result.
        String[] heard = {"nothing"};
        HttpUtils.INSTANCE.setIdentityKey(identityKey);
        HttpUtils.INSTANCE.httpAnalysis(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(frame), -1, "",
                CommonVerifyBean.class, new HttpCallbackModelListener<CommonVerifyBean>() {
                    @Override
                    public void onFinish(int code, String msg, CommonVerifyBean response) {
                        heard[0] = "ok";
                    }

                    @Override
                    public void onError(int code, String msg) {
                        heard[0] = String.valueOf(code);
                    }
                });
        // Idling lets a listener call posted to the main looper run before the result is read.
        ShadowLooper.idleMainLooper();
        return heard[0];
    }

    @Test
    public void aReplyTooShortToReadIsAFailure() {
        assertEquals("13000003", heard(new byte[0], ""));
    }

    @Test
    public void aSuccessWithoutAValidSignatureIsAFailure() {
        // A 16-byte identity key of zeros, result code 0 and an empty signatureValue: success on
        // its face, yet the listener gets 13000003.
        assertEquals("13000003", heard(new byte[16], "{\"respHead\":{\"resultCode\":0,\"resultMsg\":\"success\"},\"respBody\":\"{}\",\"signatureValue\":\"\"}"));
    }

    @Test
    public void removeBFDropsEveryBFBDPair() {
        // Two BF BD pairs in seven bytes; removing both leaves 01 02 03.
        byte[] data = {1, (byte) 0xBF, (byte) 0xBD, 2, (byte) 0xBF, (byte) 0xBD, 3};
        assertArrayEquals(new byte[]{1, 2, 3}, MessageProcessUtil.Companion.getInstance().removeBF(data));
    }
}
