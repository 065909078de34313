/*
 * Holds the sm2p256v1 domain parameters from BouncyCastle and, per instance, a key pair generator
 * seeded with a fresh SecureRandom. That generator is the source of randomness for both signing
 * and encryption: sm2Sign takes each attempt's nonce k from it, and SM2Cipher.init_enc takes its
 * ephemeral key from it. sm2GetZ is separate from signing, and md is used as given and never
 * hashed here. Any Z-prefixed SM3 hashing must therefore happen before sm2Sign or sm2Verify is
 * called.
 */
package com.calleza.basealgorithm.algorithm.sm;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2 (GM/T 0003-2012) on the standard curve sm2p256v1: domain parameters, key pair generator,
 * the user hash Z, and signing and verifying a digest.
 */
public class SM2 {

    private static final X9ECParameters SM2P256V1 = GMNamedCurves.getByName("sm2p256v1");

    public final ECCurve ecc_curve = SM2P256V1.getCurve();
    public final ECPoint ecc_point_g = SM2P256V1.getG();
    public final BigInteger ecc_n = SM2P256V1.getN();
    /**
     * The constructor's init must run before any generateKeyPair call. Each call gives a new
     * random private d with public Q = dG.
     */
    public final ECKeyPairGenerator ecc_key_pair_generator = new ECKeyPairGenerator();

    public SM2() {
        ecc_key_pair_generator.init(new ECKeyGenerationParameters(
                new ECDomainParameters(ecc_curve, ecc_point_g, ecc_n), new SecureRandom()));
    }

    /** The 32-byte big-endian form of a key or coordinate. */
    public static byte[] bigInteger2Bytes(BigInteger n) {
        // Leading zeros pad the value, so a key whose top byte is zero still yields exactly 32
        // bytes.
        return BigIntegers.asUnsignedByteArray(32, n);
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
    public byte[] sm2GetZ(byte[] userId, ECPoint userKey) {
        // Affine coordinates can only be read from a normalized point, so a projective userKey is
        // converted first.
        ECPoint p = userKey.normalize();
        SM3Digest sm3 = new SM3Digest();
        // ENTL is the id length in bits, written as two big-endian bytes. A 16-byte id gives 128,
        // hashed as 0x00 0x80, and the casts keep only the low 16 bits.
        int entl = userId.length * 8;
        sm3.update((byte) (entl >> 8));
        sm3.update((byte) entl);
        sm3.update(userId, 0, userId.length);
        // Each field element encodes to its fixed 32-byte form, so these six parts always add 192
        // bytes after the id.
        byte[][] parts = {ecc_curve.getA().getEncoded(), ecc_curve.getB().getEncoded(),
                ecc_point_g.getAffineXCoord().getEncoded(), ecc_point_g.getAffineYCoord().getEncoded(),
                p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded()};
        for (byte[] part : parts) {
            sm3.update(part, 0, part.length);
        }
        byte[] z = new byte[32];
        sm3.doFinal(z, 0);
        return z;
    }

    /** Signs the digest md with the private key userD; the result is a DER SEQUENCE of r and s. */
    public byte[] sm2Sign(byte[] md, BigInteger userD) {
        // The digest is read as an unsigned big-endian integer and is reduced mod n only together
        // with x1.
        BigInteger e = new BigInteger(1, md);
        while (true) {
            AsymmetricCipherKeyPair kp = ecc_key_pair_generator.generateKeyPair();
            BigInteger k = ((ECPrivateKeyParameters) kp.getPrivate()).getD();
            BigInteger x1 = ((ECPublicKeyParameters) kp.getPublic()).getQ().normalize().getAffineXCoord().toBigInteger();
            BigInteger r = e.add(x1).mod(ecc_n);
            // If e + x1 is a multiple of n, r is 0, and a new k is drawn. The same happens when r
            // + k equals n.
            if (r.signum() == 0 || r.add(k).equals(ecc_n)) {
                continue;
            }
            // s = (1 + d)^-1 * (k - r*d) mod n. mod gives a value in [0, n-1] even when k - r*d is
            // negative. modInverse throws ArithmeticException for d = n - 1, and s = 0 loops to a
            // new k.
            BigInteger s = userD.add(BigInteger.ONE).modInverse(ecc_n)
                    .multiply(k.subtract(r.multiply(userD))).mod(ecc_n);
            if (s.signum() != 0) {
                try {
                    return new DERSequence(new ASN1Encodable[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded();
                } catch (IOException ex) {
                    // An IOException from DER encoding is rethrown unchecked, so the method needs
                    // no throws clause.
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /** Checks the signature (r, s) of the digest md against the public key userKey. */
    public boolean sm2Verify(byte[] md, ECPoint userKey, BigInteger r, BigInteger s) {
        // r and s outside [1, n-1] are rejected before any point arithmetic.
        if (r.signum() <= 0 || r.compareTo(ecc_n) >= 0 || s.signum() <= 0 || s.compareTo(ecc_n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(ecc_n);
        if (t.signum() == 0) {
            return false;
        }
        // (x1, y1) = sG + tP. The signature holds when (e + x1) mod n equals r.
        ECPoint x1y1 = ecc_point_g.multiply(s).add(userKey.multiply(t)).normalize();
        return new BigInteger(1, md).add(x1y1.getAffineXCoord().toBigInteger()).mod(ecc_n).equals(r);
    }
}
