package com.calleza.basealgorithm.algorithm.sm;

public class SM3Digest {

    private static final int BUFFER_LENGTH = 64;
    private static final int BYTE_LENGTH = 32;
    private static final int BLOCK_LENGTH = 64;

    private byte[] xBuf = new byte[BUFFER_LENGTH];
    private byte[] V = SM3.iv.clone();
    private int cntBlock = 0;
    private int xBufOff;


    /**
     * Close the digest, producing the final digest value.
     *
     * @param out the array the digest is to be copied into.
     * @param outOff the offset into the out array the digest is to start at.
     */
    public int doFinal(byte[] out, int outOff)  {
        byte[] tmp = doFinal();
        System.arraycopy(tmp, 0, out, outOff, tmp.length);
        return BYTE_LENGTH;
    }

    /**
     * update the message digest with a single byte.
     *
     * @param in the input byte to be entered.
     */
    public void update(byte in) {
        byte[] buffer = new byte[] { in };
        update(buffer, 0, 1);
    }

    public SM3Digest() {
        this.xBufOff = 0;
    }

    public SM3Digest(SM3Digest t) {
        System.arraycopy(t.xBuf, 0, this.xBuf, 0, t.xBuf.length);
        this.xBufOff = t.xBufOff;
        System.arraycopy(t.V, 0, this.V, 0, t.V.length);
        this.cntBlock = t.cntBlock;
    }

    private byte[] doFinal() {
        byte[] B = new byte[BLOCK_LENGTH];
        byte[] buffer = new byte[xBufOff];
        System.arraycopy(xBuf, 0, buffer, 0, buffer.length);
        byte[] tmp = SM3.padding(buffer, cntBlock);
        for (int i = 0; i < tmp.length; i += BLOCK_LENGTH) {
            System.arraycopy(tmp, i, B, 0, BLOCK_LENGTH);
            doHash(B);
        }
        return V;
    }

    /**
     * update the message digest with a block of bytes.
     *
     * @param message the byte array containing the data.
     * @param offset the offset into the byte array where the data starts.
     * @param len the length of the data.
     */
    public void update(byte[] message, int offset, int len) {
        int n = BUFFER_LENGTH - xBufOff;
        if (n < len) {
            System.arraycopy(message, offset, xBuf, xBufOff, n);
            len -= n;
            offset += n;
            do {
                doUpdate();
                if (len <= BUFFER_LENGTH) {
                    break;
                } else {
                    System.arraycopy(message, offset, xBuf, 0, BUFFER_LENGTH);
                }
                len -= BUFFER_LENGTH;
                offset += BUFFER_LENGTH;
            } while (true);
        }
        System.arraycopy(message, offset, xBuf, xBufOff, len);
        xBufOff += len;
    }

    private void doHash(byte[] b) {
        byte[] tmp = SM3.CF(V, b);
        System.arraycopy(tmp, 0, V, 0, V.length);
        cntBlock++;
    }

    private void doUpdate() {
        byte[] B = new byte[BLOCK_LENGTH];
        System.arraycopy(xBuf, 0, B, 0, BLOCK_LENGTH);
        doHash(B);

        xBufOff = 0;
    }

    /**
     * return the size of the digest in bytes
     *
     * @return the digest size
     */
    public int getDigestSize() {
        return BYTE_LENGTH;
    }

    public void reset() {
        xBufOff = 0;
        cntBlock = 0;
        V = SM3.iv.clone();
    }

}
