package com.calleza.basealgorithm.algorithm.sm;

import java.math.BigInteger;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

/**
 * SM2 public-key encryption (GM/T 0003-2012 part 4) on the shared point (x2, y2): the message is
 * XORed with KDF(x2 || y2), SM3 with a counter from 1, and C3 = SM3(x2 || M || y2).
 */
public class SM2Cipher {

    private byte[] x2;
    private byte[] y2;
    private SM3Digest c3;
    private final byte[] key = new byte[32];
    private int keyOff;
    private int ct;

    /** Picks the ephemeral key k, sets up for encrypting to userKey and returns C1 = kG. */
    public ECPoint init_enc(SM2 sm2, ECPoint userKey) {
        AsymmetricCipherKeyPair k = sm2.ecc_key_pair_generator.generateKeyPair();
        reset(userKey.multiply(((ECPrivateKeyParameters) k.getPrivate()).getD()));
        return ((ECPublicKeyParameters) k.getPublic()).getQ();
    }

    /** Sets up for decrypting with the private key userD a message whose C1 is c1. */
    public void init_dec(BigInteger userD, ECPoint c1) {
        reset(c1.multiply(userD));
    }

    private void reset(ECPoint p2) {
        p2 = p2.normalize();
        x2 = p2.getAffineXCoord().getEncoded();
        y2 = p2.getAffineYCoord().getEncoded();
        c3 = new SM3Digest();
        c3.update(x2, 0, x2.length);
        ct = 1;
        keyOff = key.length;
    }

    private void xorKey(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (keyOff == key.length) {
                SM3Digest kdf = new SM3Digest();
                kdf.update(x2, 0, x2.length);
                kdf.update(y2, 0, y2.length);
                kdf.update(new byte[]{(byte) (ct >>> 24), (byte) (ct >>> 16), (byte) (ct >>> 8), (byte) ct}, 0, 4);
                kdf.doFinal(key, 0);
                ct++;
                keyOff = 0;
            }
            data[i] ^= key[keyOff++];
        }
    }

    /** Encrypts data in place. */
    public void encrypt(byte[] data) {
        c3.update(data, 0, data.length);
        xorKey(data);
    }

    /** Decrypts data in place. */
    public void decrypt(byte[] data) {
        xorKey(data);
        c3.update(data, 0, data.length);
    }

    /** Writes C3 into the first 32 bytes of c3. */
    public void doFinal(byte[] c3) {
        this.c3.update(y2, 0, y2.length);
        this.c3.doFinal(c3, 0);
    }
}
