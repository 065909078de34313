package com.calleza.basealgorithm.algorithm.sm;

/**
 * SM3 hash (GM/T 0004-2012): initial value, message padding and the compression function that
 * SM3Digest runs block by block.
 */
public class SM3 {

    public static final byte[] iv = {
            0x73, (byte) 0x80, 0x16, 0x6f, 0x49, 0x14, (byte) 0xb2, (byte) 0xb9,
            0x17, 0x24, 0x42, (byte) 0xd7, (byte) 0xda, (byte) 0x8a, 0x06, 0x00,
            (byte) 0xa9, 0x6f, 0x30, (byte) 0xbc, 0x16, 0x31, 0x38, (byte) 0xaa,
            (byte) 0xe3, (byte) 0x8d, (byte) 0xee, 0x4d, (byte) 0xb0, (byte) 0xfb, 0x0e, 0x4e};

    /**
     * Pads the last, partial block: 0x80, zeros, then the bit length of the whole message, which
     * had bLen full 64-byte blocks before this one. The result is one or two blocks long.
     */
    public static byte[] padding(byte[] in, int bLen) {
        byte[] out = new byte[((in.length + 8) / 64 + 1) * 64];
        System.arraycopy(in, 0, out, 0, in.length);
        out[in.length] = (byte) 0x80;
        long bits = (bLen * 64L + in.length) * 8;
        for (int i = 0; i < 8; i++) {
            out[out.length - 1 - i] = (byte) (bits >>> (8 * i));
        }
        return out;
    }

    /**
     * Compression function: the next 32-byte chaining value from V and the 64-byte block B.
     */
    public static byte[] CF(byte[] V, byte[] B) {
        int[] v = new int[8];
        int[] w = new int[68];
        for (int i = 0; i < 16; i++) {
            w[i] = toInt(B, i * 4);
            if (i < 8) v[i] = toInt(V, i * 4);
        }
        for (int j = 16; j < 68; j++) {
            int x = w[j - 16] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15);
            w[j] = (x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23))
                    ^ Integer.rotateLeft(w[j - 13], 7) ^ w[j - 6];
        }
        int a = v[0], b = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
        for (int j = 0; j < 64; j++) {
            int t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
            int ss1 = Integer.rotateLeft(Integer.rotateLeft(a, 12) + e + Integer.rotateLeft(t, j), 7);
            int ss2 = ss1 ^ Integer.rotateLeft(a, 12);
            int ff = j < 16 ? a ^ b ^ c : (a & b) | (a & c) | (b & c);
            int gg = j < 16 ? e ^ f ^ g : (e & f) | (~e & g);
            int tt1 = ff + d + ss2 + (w[j] ^ w[j + 4]);
            int tt2 = gg + h + ss1 + w[j];
            d = c;
            c = Integer.rotateLeft(b, 9);
            b = a;
            a = tt1;
            h = g;
            g = Integer.rotateLeft(f, 19);
            f = e;
            e = tt2 ^ Integer.rotateLeft(tt2, 9) ^ Integer.rotateLeft(tt2, 17);
        }
        int[] r = {a, b, c, d, e, f, g, h};
        byte[] out = new byte[32];
        for (int i = 0; i < 8; i++) {
            int x = v[i] ^ r[i];
            out[i * 4] = (byte) (x >>> 24);
            out[i * 4 + 1] = (byte) (x >>> 16);
            out[i * 4 + 2] = (byte) (x >>> 8);
            out[i * 4 + 3] = (byte) x;
        }
        return out;
    }

    private static int toInt(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }
}
