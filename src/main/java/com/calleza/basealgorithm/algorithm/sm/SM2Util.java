/*
 * Static wrappers around SM2Impl that fix the ciphertext layout to C1 C3 C2 and sign and verify
 * with one built-in 16-byte user ID, so a signature made here verifies only with that same ID.
 */
package com.calleza.basealgorithm.algorithm.sm;

public class SM2Util {

    /**
     * Used by both sign and verifySign; because it enters Z, changing it breaks verification of
     * existing signatures.
     */
    private static final byte[] userId = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36,
            0x37, 0x38, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};

    public static SM2Impl.SM2KeyPair createKeyPair(){
        SM2Impl sm2Impl = new SM2Impl();
        return sm2Impl.genKeyPair();
    }

    public static byte[] decrypt(byte[] privatekey,byte[]encryptedData){

        SM2Impl sm2Impl = new SM2Impl();
        return sm2Impl.decrypt_C1C3C2(encryptedData, privatekey);

    }


    public static byte[] encrypt(byte[] publicKey,byte[] sourceData){

        SM2Impl sm2Impl = new SM2Impl();
        return sm2Impl.encrypt(sourceData, publicKey);

    }



    /**
     * A null pair yields null rather than throwing.
     */
    public static byte[] getPrivateKey(SM2Impl.SM2KeyPair sm2KeyPair){
        if(sm2KeyPair == null){
            return null;
        }

        return SM2.bigInteger2Bytes(sm2KeyPair.getPrivateKey());
    }



    public static byte[] getPublicKey(SM2Impl.SM2KeyPair sm2KeyPair){

        if(sm2KeyPair == null){
            return null;
        }

        // encrypt and verifySign read this encoding back through decodePoint.
        return sm2KeyPair.getPublicKey().getEncoded();

    }


    public static byte[] sign(byte[] privateKey,byte[] sourceData){

        SM2Impl sm2Impl = new SM2Impl();
        return sm2Impl.sign(userId, privateKey, sourceData);
    }


    public static boolean verifySign(byte[] publicKey,byte[] sourceData,byte[] signData){

        SM2Impl sm2Impl = new SM2Impl();
        return sm2Impl.verifySign(userId, publicKey, sourceData, signData);
    }



}
