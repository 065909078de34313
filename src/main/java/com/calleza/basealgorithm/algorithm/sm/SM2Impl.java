/*
 * SM2 encryption, decryption, key generation, signing and verification on raw byte arrays, with
 * curve work delegated to SM2, stream processing to SM2Cipher and hashing to SM3Digest. A
 * ciphertext holds three parts: C1, the point from init_enc, stored as 32-byte x then 32-byte y;
 * C2, the transformed message; and C3, a 32-byte check value. encrypt writes C1 C3 C2, and the two
 * decrypt methods read either order. Signing and verifying both hash Z, built from an ID and the
 * public point, followed by the data. Each method creates its own SM2 object, and the class has no
 * fields.
 */
package com.calleza.basealgorithm.algorithm.sm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

public class SM2Impl {

    public SM2Impl() {
    }

    /**
     * C1 is bytes 0 to 63, C2 runs from byte 64 up to the last 32 bytes, and C3 is the final 32
     * bytes; for a 100-byte input, C2 is bytes 64 to 67. Returns null when either argument is null
     * or empty, or when the recomputed check value differs from C3. An input shorter than 96 bytes
     * throws instead, because the C2 length would be negative.
     */
    public byte[] decrypt_C1C2C3(byte[] encrypt, byte[] priKey) {
        byte[] plain = null;
        if (priKey == null || priKey.length == 0) {
            return null;
        }
        if (encrypt == null || encrypt.length == 0) {
            return null;
        }
        SM2 sm2 = new SM2();

        // The key is read as an unsigned big-endian integer, so a high first bit does not make it
        // negative.
        BigInteger userD = new BigInteger(1, priKey);
        byte[] c1Bytes = new byte[32];
        byte[] c1YBytes = new byte[32];
        System.arraycopy(encrypt, 0, c1Bytes, 0, 32);
        System.arraycopy(encrypt, 32, c1YBytes, 0, 32);
        BigInteger c1X = new BigInteger(1, c1Bytes);
        BigInteger c1Y = new BigInteger(1, c1YBytes);
        ECPoint c1 = sm2.ecc_curve.createPoint(c1X, c1Y, true);
        SM2Cipher sm2Cipher = new SM2Cipher();
        sm2Cipher.init_dec(userD, c1);
        // The C2 bytes are copied into plain, plain is passed to the cipher's decrypt, and that
        // same array is what gets returned.
        plain = new byte[encrypt.length - 96];
        System.arraycopy(encrypt, 64, plain, 0, encrypt.length - 96);
        sm2Cipher.decrypt(plain);
        byte[] c31 = new byte[32];
        // doFinal comes after decrypt and yields the 32-byte value that the cipher built up, which
        // is checked against the stored C3.
        sm2Cipher.doFinal(c31);
        byte[] c3 = new byte[32];
        System.arraycopy(encrypt, encrypt.length - 32, c3, 0, 32);
        // isEqual compares the two arrays in full rather than stopping at the first differing
        // byte.
        if (!MessageDigest.isEqual(c31, c3)) {
            return null;
        }
        return plain;
    }

    /**
     * Same as decrypt_C1C2C3, except that C3 is bytes 64 to 95 and C2 starts at byte 96, which is
     * the layout encrypt writes.
     */
    public byte[] decrypt_C1C3C2(byte[] encrypt, byte[] priKey) {
        byte[] plain = null;
        if (priKey == null || priKey.length == 0) {
            return null;
        }
        if (encrypt == null || encrypt.length == 0) {
            return null;
        }
        SM2 sm2 = new SM2();

        BigInteger userD = new BigInteger(1, priKey);
        byte[] c1Bytes = new byte[32];
        byte[] c1YBytes = new byte[32];
        System.arraycopy(encrypt, 0, c1Bytes, 0, 32);
        System.arraycopy(encrypt, 32, c1YBytes, 0, 32);
        BigInteger c1X = new BigInteger(1, c1Bytes);
        BigInteger c1Y = new BigInteger(1, c1YBytes);
        ECPoint c1 = sm2.ecc_curve.createPoint(c1X, c1Y, true);
        SM2Cipher sm2Cipher = new SM2Cipher();
        sm2Cipher.init_dec(userD, c1);
        plain = new byte[encrypt.length - 96];
        System.arraycopy(encrypt, 96, plain, 0, encrypt.length - 96);
        sm2Cipher.decrypt(plain);
        byte[] c31 = new byte[32];
        sm2Cipher.doFinal(c31);
        byte[] c3 = new byte[32];
        System.arraycopy(encrypt, 64, c3, 0, 32);
        if (!MessageDigest.isEqual(c31, c3)) {
            return null;
        }
        return plain;
    }

    /**
     * Returns null for a null or empty message or key; the key may be any point encoding that
     * decodePoint accepts. With 32-byte coordinates the output is 64 + 32 + message length bytes,
     * so a 10-byte message gives 106 bytes.
     */
    public byte[] encrypt(byte[] plainData, byte[] pubKey) {
        byte[] encryptedData = null;
        ECPoint pk = null;
        if (plainData == null || plainData.length == 0) {
            return null;
        }
        if (pubKey != null && pubKey.length != 0) {
            SM2 sm2 = new SM2();
            SM2Cipher sm2Cipher = new SM2Cipher();
            ECPoint userKey = sm2.ecc_curve.decodePoint(pubKey);
            // init_enc returns the point written out as C1. plainData itself is passed to encrypt
            // and then copied as C2, and doFinal follows to yield C3, in the same order as
            // decryption.
            pk = sm2Cipher.init_enc(sm2, userKey);
            sm2Cipher.encrypt(plainData);
            byte[] c3 = new byte[32];
            sm2Cipher.doFinal(c3);
            // C1 || C3 || C2 with C1 as x || y (no leading 04), as decrypt_C1C3C2 reads it
            byte[] c1 = pk.getEncoded(false);
            encryptedData = new byte[c1.length - 1 + c3.length + plainData.length];
            System.arraycopy(c1, 1, encryptedData, 0, c1.length - 1);
            System.arraycopy(c3, 0, encryptedData, c1.length - 1, c3.length);
            System.arraycopy(plainData, 0, encryptedData, c1.length - 1 + c3.length, plainData.length);
        } else {
            return null;
        }
        return encryptedData;
    }

    /**
     * Draws a pair from SM2's generator and keeps the private scalar d and the public point Q.
     */
    public SM2Impl.SM2KeyPair genKeyPair() {
        SM2 sm2 = new SM2();
        AsymmetricCipherKeyPair key = sm2.ecc_key_pair_generator.generateKeyPair();
        ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters)key.getPrivate();
        ECPublicKeyParameters ecpub = (ECPublicKeyParameters)key.getPublic();
        return new SM2Impl.SM2KeyPair(ecpriv.getD(), ecpub.getQ());
    }

    /**
     * Returns null for a null or empty key or data. The public point is recomputed as G times d so
     * that Z can be built; the digest is SM3 over Z followed by the data, and sm2Sign turns that
     * digest into the signature.
     */
    public byte[] sign(byte[] id, byte[] userKey, byte[] sourceData) {
        if (userKey == null || userKey.length == 0) {
            return null;
        }
        if (sourceData == null || sourceData.length == 0) {
            return null;
        }
        SM2 sm2 = new SM2();
        BigInteger userD = new BigInteger(1, userKey);
        ECPoint userKeyP = sm2.ecc_point_g.multiply(userD);
        SM3Digest sm3 = new SM3Digest();
        byte[] z = sm2.sm2GetZ(id, userKeyP);
        sm3.update(z, 0, z.length);
        sm3.update(sourceData, 0, sourceData.length);
        byte[] md = new byte[32];
        sm3.doFinal(md, 0);
        return sm2.sm2Sign(md, userD);
    }

    /**
     * Returns false for a null or empty key or data. Unlike sign, the key here is an encoded
     * public point, not the private scalar. A malformed DER stream surfaces as
     * IllegalArgumentException rather than false.
     */
    public boolean verifySign(byte[] id, byte[] userKey, byte[] sourceData, byte[] signData) {
        if (userKey == null || userKey.length == 0) {
            return false;
        }
        if (sourceData == null || sourceData.length == 0) {
            return false;
        }

        SM2 sm2 = new SM2();
        ECPoint userKeyP = sm2.ecc_curve.decodePoint(userKey);
        SM3Digest sm3 = new SM3Digest();
        byte[] z = sm2.sm2GetZ(id, userKeyP);
        sm3.update(z, 0, z.length);
        sm3.update(sourceData, 0, sourceData.length);
        byte[] md = new byte[32];
        sm3.doFinal(md, 0);

        // the signature is a DER SEQUENCE of the two integers r and s
        ByteArrayInputStream bais = new ByteArrayInputStream(signData);
        Enumeration enumeration;
        try {
            enumeration = ((ASN1Sequence) new ASN1InputStream(bais).readObject()).getObjects();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        // The first element of the sequence is r and the second is s.
        return sm2.sm2Verify(md, userKeyP, ((ASN1Integer) enumeration.nextElement()).getValue(),
                ((ASN1Integer) enumeration.nextElement()).getValue());
    }

    /**
     * Pairs a private scalar with its public point; the constructor is private, so only SM2Impl
     * builds one.
     */
    public static class SM2KeyPair {
        private BigInteger privateKey;
        private ECPoint publicKey;

        private SM2KeyPair(BigInteger privateKey, ECPoint publicKey) {
            this.privateKey = privateKey;
            this.publicKey = publicKey;
        }

        public BigInteger getPrivateKey() {
            return this.privateKey;
        }

        public ECPoint getPublicKey() {
            return this.publicKey;
        }
    }

}
