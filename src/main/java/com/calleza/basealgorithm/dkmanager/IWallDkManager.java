/*
 * Decodes a Base64 userMkey, drops its first byte, decrypts the rest through IWallSMHelper, and
 * hands the hex result, the decoded public key and platFormId to the callback. Separately, it
 * AES-ECB encrypts log bytes with userMKey and returns them as Base64 for upload.
 */
package com.calleza.basealgorithm.dkmanager;

import android.util.Base64;

import com.calleza.basealgorithm.algorithm.sm.IWallSMHelper;
import com.calleza.basealgorithm.algorithm.util.AESUtil;
import com.calleza.basealgorithm.callback.IWallDKAnalysisCallBack;
import com.calleza.basealgorithm.util.HexUtil;

public class IWallDkManager {

    public static void getUserMkey(String publicKey,String userMkey,String platFormId,IWallDKAnalysisCallBack iWallDKAnalysisCallBack){
        byte[] publicKeyByte = Base64.decode(publicKey,Base64.NO_WRAP);
        IWallSMHelper.getSM2PrivateKey();
        // 此次userMkey没有CC，所以先截掉首字节
        byte[] tempUserMKey = Base64.decode(userMkey,Base64.NO_WRAP);
        // For a 65-byte decoded value, bytes 1 to 64 are copied into a 64-byte array; an empty
        // decoded value gives length -1 and throws NegativeArraySizeException.
        byte[] realUserMkey = new byte[tempUserMKey.length - 1];
        System.arraycopy(tempUserMKey,1,realUserMkey,0,tempUserMKey.length - 1);

        realUserMkey = IWallSMHelper.decrypt(realUserMkey);
        iWallDKAnalysisCallBack.dkAnalysis(publicKeyByte,HexUtil.BytesToHexStr(realUserMkey),platFormId);
    }

    public static String encryptLogUpload(byte[] log,byte[] userMKey){
        byte[] retAesEncryptLog = AESUtil.INSTANCE.EncryptECB(log, userMKey);
        return  Base64.encodeToString(retAesEncryptLog, Base64.NO_WRAP);
    }
}
