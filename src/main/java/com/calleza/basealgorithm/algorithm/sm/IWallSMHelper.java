package com.calleza.basealgorithm.algorithm.sm;

import android.util.Base64;

import com.calleza.basealgorithm.database.IWallSPUtils;

import java.math.BigInteger;

/**
 * The SDK's one SM2 key pair: the private key is made on first use and kept in the prefs entry
 * "sm2_privatekey"; the public key is derived from it.
 */
public class IWallSMHelper {

    public static byte[] getSM2PrivateKey() {
        IWallSPUtils spUtils = IWallSPUtils.Companion.getInstance();
        byte[] privateKey = spUtils.getSM2PrivateKey();
        if (privateKey == null || privateKey.length == 0) {
            privateKey = SM2Util.getPrivateKey(SM2Util.createKeyPair());
            spUtils.setSM2PrivateKey(privateKey);
        }
        return privateKey;
    }

    /** Base64 (NO_WRAP) of the uncompressed public key 04 || x || y. */
    public static String getSM2Pubkey() {
        byte[] publicKey = new SM2().ecc_point_g.multiply(new BigInteger(1, getSM2PrivateKey())).getEncoded(false);
        return Base64.encodeToString(publicKey, Base64.NO_WRAP);
    }

    /** Decrypts C1 || C3 || C2 with C1 as x || y (no leading 04); null if C3 does not match. */
    public static byte[] decrypt(byte[] data) {
        return SM2Util.decrypt(getSM2PrivateKey(), data);
    }
}
