/*
 * Persists the SDK's settings and key material in one private SharedPreferences file and reads
 * them back through a process-wide singleton. Callers get the instance from getInstance and call
 * init with a Context once; only then should they use the paired setters and getters, which all
 * share the mPrefs handle. Plain strings, ints, floats and booleans are stored as they are. Byte
 * arrays are stored as Base64 text or as hex text through HexUtil and decoded again on read.
 * Per-key auth entries are kept apart by putting the dkId in front of a fixed suffix.
 */
package com.calleza.basealgorithm.database

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import com.calleza.basealgorithm.util.HexUtil

/**
 * description：共享首选项工具类
 */
class IWallSPUtils private constructor() {

    companion object {
        /**
         * 保存在手机里面的文件名
         */
        private const val FILE_NAME = "gl_safe_sdk"
        /**
         * Volatile so that a thread reading instance outside the lock in getInstance sees an
         * object fully built by another thread.
         */
        @Volatile
        private var instance: IWallSPUtils? = null
        /**
         * Double-checked locking: the outer null test skips the lock once the singleton exists,
         * and the inner test stops two threads that both saw null from each building an instance.
         * After the first call it returns a non-null value, despite the nullable return type.
         */
        fun getInstance(): IWallSPUtils? {
            if (instance == null) {
                synchronized(IWallSPUtils::class.java) {
                    if (instance == null) {
                        instance = IWallSPUtils()
                    }
                }
            }
            return instance
        }
    }

    /**
     * Shared by every accessor and null until init runs, so any accessor that dereferences it with
     * !! throws NullPointerException if called before init.
     */
    @Volatile
    private var mPrefs: SharedPreferences? = null
    private var mContext: Context? = null
    /**
     * 初始化
     *
     * @param context 上下文
     */
    fun init(context: Context?) {
        mContext = context
        // Calling init again replaces the handle but opens the same file name in private mode, so
        // values written earlier are still read back. A null context throws at this line.
        mPrefs = context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    fun getDomainName(): String? {
        return mPrefs!!.getString("domainname", "")
    }

    fun setDomainName(domainName: String?) {
        // apply queues the disk write and returns at once; the new value is visible to the next
        // getter straight away from memory.
        val editor = mPrefs!!.edit()
        editor.putString("domainname", domainName)
        editor.apply()
    }

    fun getCommunicaationKey(): ByteArray {
        // Unlike most getters this uses a safe call, so before init a null string, not an
        // exception, is handed to HexUtil.
        return HexUtil.hexStringToBytes(mPrefs?.getString("communicationkey", ""))
    }

    fun setCommunicationKey(communicationKey: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("communicationkey", communicationKey)
        editor.apply()
    }

    fun getUserMKey(): String? {
        return mPrefs!!.getString("userMkey", "")
    }

    fun setUserMKey(userMKey: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("userMkey", userMKey)
        editor.apply()
    }

    fun setCerClient(client: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("cerclient", client)
        editor.apply()
    }

    fun getCerClient(): String? {
        return mPrefs!!.getString("cerclient", "")
    }

    fun setCerClientPwd(clientPwd: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("cerclientpwd", clientPwd)
        editor.apply()
    }

    fun setCerTruststore(truststore: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("certruststore", truststore)
        editor.apply()
    }

    fun getCerTruststore(): String? {
        return mPrefs!!.getString("certruststore", "")
    }

    fun setBleWriteUUID(writeUUID: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("writeuuid", writeUUID)
        editor.apply()
    }

    fun getBleWriteUUID(): String? {
        return mPrefs!!.getString("writeuuid", "")
    }

    fun setBleReadUUID(readUUID: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("readuuid", readUUID)
        editor.apply()
    }

    fun getBleReadUUID(): String? {
        return mPrefs!!.getString("readuuid", "")
    }

    fun setBleServiceUUID(serviceUUID: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("serviceuuid", serviceUUID)
        editor.apply()
    }

    fun getBleServiceUUID(): String? {
        return mPrefs!!.getString("serviceuuid", "")
    }

    fun setBleBeaconFilter(beaconFilter: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("beaconfilter", beaconFilter)
        editor.apply()
    }

    fun getBleBeaconFilter(): String? {
        return mPrefs!!.getString("beaconfilter", "")
    }

    fun setDKId(dkId: ByteArray?) {
        val editor = mPrefs!!.edit()
        // The id bytes are kept as hex text; getDigitalKeyId turns them back with
        // hexStringToBytes, so the two must keep using the matching HexUtil pair.
        editor.putString("dkid", HexUtil.BytesToHexStr(dkId))
        editor.apply()
    }

    fun getDigitalKeyId(): ByteArray {
        return HexUtil.hexStringToBytes(mPrefs!!.getString("dkid", ""))
    }

    fun setDigitalKey(dk: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("userdk", dk)
        editor.apply()
    }

    fun getDigitalKey(): String? {
        // Returns null instead of throwing when init has not run.
        return mPrefs?.getString("userdk", "")
    }

    fun setToken(token: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("token", token)
        editor.apply()
    }

    fun getToken(): String? {
        return mPrefs!!.getString("token", "")
    }

    fun setSM2PrivateKey(privateKey: ByteArray?) {
        val editor = mPrefs!!.edit()
        editor.putString("sm2_privatekey", Base64.encodeToString(privateKey, Base64.NO_WRAP))
        // commit writes synchronously on the calling thread, unlike the apply used for plain
        // settings; its success flag is discarded.
        editor.commit()
    }

    fun getSM2PrivateKey(): ByteArray? {
        // NO_WRAP is used on both the encode and the decode side and must stay matched between
        // setter and getter.
        return Base64.decode(mPrefs!!.getString("sm2_privatekey", ""), Base64.NO_WRAP)
    }

    fun setDemarcateCRC(demarcateCRC: ByteArray?) {
        val editor = mPrefs!!.edit()
        editor.putString("demarcate_crc", Base64.encodeToString(demarcateCRC, Base64.NO_WRAP))
        editor.commit()
    }

    fun getDemarcateCRC(): ByteArray? {
        return Base64.decode(mPrefs?.getString("demarcate_crc", ""), Base64.NO_WRAP)
    }

    fun setIdentityKey(identityKey: ByteArray?) {
        val editor = mPrefs!!.edit()
        editor.putString("identitykey", Base64.encodeToString(identityKey, Base64.NO_WRAP))
        editor.commit()
    }

    fun getIdentityKey(): ByteArray? {
        return Base64.decode(mPrefs?.getString("identitykey", ""), Base64.NO_WRAP)
    }

    /**
     * Derives a two-byte value from the stored digital key: the hex text under "userdk" is decoded
     * and the bytes at index 45 and 46 are copied out.
     */
    fun getDigitalKeyRandomT0(): ByteArray? {
        val digitalKey = mPrefs!!.getString("userdk", "")
        // TextUtils.isEmpty treats both null and "" as empty, so a key that was never stored and a
        // key stored as empty both give null.
        return if (TextUtils.isEmpty(digitalKey)) {
            null
        } else {
            val dkKeyBytes = HexUtil.hexStringToBytes(digitalKey)
            val t0 = ByteArray(2)
            // The decoded key must be at least 47 bytes long; a shorter array makes arraycopy
            // throw IndexOutOfBoundsException.
            System.arraycopy(dkKeyBytes, 45, t0, 0, t0.size)
            t0
        }
    }

    fun setNotificationTitle(title: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("NotificationTitle", title)
        editor.apply()
    }

    fun getNotificationTitle(): String? {
        return mPrefs!!.getString("NotificationTitle", "")
    }

    fun setNotificationContext(notificationContext: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("NotificationContext", notificationContext)
        editor.apply()
    }

    fun getNotificationContext(): String? {
        return mPrefs!!.getString("NotificationContext", "")
    }

    fun setNotificationPic(pic: Int) {
        val editor = mPrefs!!.edit()
        editor.putInt("NotificationPic", pic)
        editor.apply()
    }

    fun getNotificationPic(): Int {
        return mPrefs!!.getInt("NotificationPic", 0)
    }

    fun setAuthKey(dkId: String?, authKey: ByteArray?) {
        // Entries are kept per digital key: dkId "A1" gives the preference key "A1authKey". A null
        // dkId becomes the literal text "nullauthKey" through Kotlin string concatenation.
        val key = dkId + "authKey"
        // Only a 16-byte key is stored. Null or any other length removes the existing entry
        // instead, so a later getAuthKey for that dkId reads the empty default.
        if (authKey == null || authKey.size != 16)
            remove(key)
        else {
            val editor = mPrefs!!.edit()
            val keyStr = HexUtil.BytesToHexStr(authKey)
            editor.putString(key, keyStr)
            editor.commit()
        }
    }

    fun getAuthKey(dkId: String?): ByteArray {
        val key = dkId + "authKey"
        // Builds the same dkId + suffix name as setAuthKey and must stay in step with it to find
        // the value.
        return HexUtil.hexStringToBytes(mPrefs?.getString(key, ""))
    }

    fun setAuthState(dkId: String?, authState: String?) {
        // Uses the same dkId prefix as the auth key but a different suffix, so both entries can
        // exist side by side for one dkId.
        val key = dkId + "authState"
        val editor = mPrefs!!.edit()
        editor.putString(key, authState)
        editor.commit()
    }

    fun getAuthState(dkId: String?): String? {
        val key = dkId + "authState"
        // Defaults to "0" rather than "" when no state was saved for this dkId, and returns null
        // before init.
        return mPrefs?.getString(key, "0")
    }


    fun setWakeUpInstruct(istruct: ByteArray?) {
        val editor = mPrefs!!.edit()
        editor.putString("wakepu", Base64.encodeToString(istruct, Base64.NO_WRAP))
        editor.commit()
    }

    fun getWakeUpInstruct(): ByteArray? {
        return Base64.decode(mPrefs?.getString("wakepu", ""), Base64.NO_WRAP)
    }

    fun setUserId(userId: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("userId", userId)
        editor.apply()
    }

    fun getUserId(): String? {
        return mPrefs!!.getString("userId", "")
    }

    fun setVin(vin: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("vin", vin)
        editor.apply()
    }

    fun getVin(): String? {
        return mPrefs!!.getString("vin", "")
    }

    /**
     * Deletes one entry by its full preference key, for example the composed "<dkId>authKey" used
     * by setAuthKey. apply makes the removal on disk asynchronous.
     */
    fun remove(key: String?) {
        val editor = mPrefs!!.edit()
        editor.remove(key).apply()
    }

    /**
     * Wipes every entry in the file, including tokens, keys and per-dkId auth entries. The
     * singleton and its handle remain usable afterwards.
     */
    fun clear() {
        val editor = mPrefs!!.edit()
        editor.clear()
        editor.apply()
    }

    fun setAuthProcess(isAuthProcess: Boolean) {
        val editor = mPrefs!!.edit()
        // Boolean flags like this one read as false when never set, so a cleared file gives false.
        editor.putBoolean("AuthProcess", isAuthProcess)
        editor.apply()
    }

    fun getAuthProcess(): Boolean {
        return mPrefs!!.getBoolean("AuthProcess", false)
    }

    fun setControlProcess(isControlProcess: Boolean) {
        val editor = mPrefs!!.edit()
        editor.putBoolean("ControlProcess", isControlProcess)
        editor.apply()
    }

    fun getControlProcess(): Boolean {
        return mPrefs!!.getBoolean("ControlProcess", false)
    }


    fun setMaxMTULength(maxMTULength: Int) {
        val editor = mPrefs!!.edit()
        editor.putInt("maxmtulength", maxMTULength)
        editor.apply()
    }

    fun getMaxMTULength(): Int {
        // Integer settings default to 0 when absent, so callers cannot tell an unset length from a
        // stored 0.
        return mPrefs!!.getInt("maxmtulength", 0)
    }

    fun setValidMTULength(validMTULength: Int) {
        val editor = mPrefs!!.edit()
        editor.putInt("ValidMTULength", validMTULength)
        editor.apply()
    }

    fun getValidMTULength(): Int {
        return mPrefs!!.getInt("ValidMTULength", 0)
    }

    fun setRSSIDistance(distance: Float) {
        val editor = mPrefs!!.edit()
        editor.putFloat("rssidistance", distance)
        editor.apply()
    }

    fun getRSSIDistance(): Float {
        // Defaults to 0f when never set.
        return mPrefs!!.getFloat("rssidistance", 0f)
    }

    fun setAuthVerifySuccess(authSuccess: Boolean) {
        val editor = mPrefs!!.edit()
        editor.putBoolean("AuthVerifySuccess", authSuccess)
        editor.apply()
    }

    fun getAuthVerifySuccess(): Boolean {
        return mPrefs!!.getBoolean("AuthVerifySuccess", false)
    }

    fun setNetRequestRand(rand: ByteArray?) {
        val editor = mPrefs!!.edit()
        editor.putString("net_request_rand", Base64.encodeToString(rand, Base64.NO_WRAP))
        // Written with commit like the other Base64 byte-array entries, so the value is on disk
        // before the method returns.
        editor.commit()
    }

    fun getNetRequestRand(): ByteArray? {
        return Base64.decode(mPrefs!!.getString("net_request_rand", ""), Base64.NO_WRAP)
    }

}
