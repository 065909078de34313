/*
 * Stores the SDK's Bluetooth, certificate, key, session and notification settings in one private
 * SharedPreferences file, reached through a lazily created singleton. Callers get the instance
 * with getInstance() and must call init() with a Context before any other method, because every
 * accessor dereferences the preferences handle with !!. Each setter writes through its own editor.
 * Most setters use apply(), which returns at once and writes to disk in the background; the Base64
 * byte-array setters and setAuthKey use commit(), which blocks until the write finishes. Byte
 * arrays are kept as strings, either Base64 without line wraps or hex via HexUtil, and each getter
 * has to decode with the same scheme its setter used.
 */
package com.calleza.blekeylib.database

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64

import com.calleza.basealgorithm.database.IWallSPUtils
import com.calleza.blekeylib.util.HexUtil

/**
 * The lint suppression covers the commit() calls below, which this lint check flags wherever
 * apply() could be used instead.
 */
@SuppressLint("ApplySharedPref")
class SPUtil private constructor() {

    private var mContext: Context? = null
    /**
     * Volatile, so a handle set by init() on one thread is visible to accessors running on other
     * threads; it stays null until init() runs.
     */
    @Volatile
    private var mPrefs: SharedPreferences? = null


    companion object {
        @Volatile
        private var instance: SPUtil? = null

        /**
         * Every value lives in this one file, so renaming it leaves previously stored values
         * unreachable.
         */
        private const val FILE_NAME = "gl_safe_sdk"
        /**
         * Double-checked locking: the first check skips the lock once the instance exists, and the
         * second check inside the lock stops two threads that both saw null from each creating an
         * instance. Nothing resets instance, so the result is non-null after the first call, but
         * callers still face the nullable type.
         */
        fun getInstance(): SPUtil? {
            if (instance == null) {
                synchronized(SPUtil::class.java) {
                    if (instance == null) {
                        instance = SPUtil()
                    }
                }
            }
            return instance
        }
    }

    /**
     * A null context throws NullPointerException at the !!. Calling init again reopens the same
     * file name, so stored values persist across repeated calls.
     */
    fun init(context: Context?) {
        mContext = context
        mPrefs = context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    fun remove(key : String) {
        mPrefs!!.edit().remove(key).apply()
    }

    /**
     * Both clears are queued before either is written. The IWallSPUtils call runs first, and if
     * its getInstance() returns null the !! throws, so this file's editor is never applied.
     */
    fun clear() {
        val editor = mPrefs!!.edit();
        editor.clear();
        IWallSPUtils.getInstance()!!.clear()
        editor.apply();
    }

    /**
     * An unset key returns the empty string rather than null; most string getters here follow this
     * pattern.
     */
    fun getBleServiceUUID(): String? {
        return mPrefs!!.getString("serviceuuid", "")
    }

    fun setBleServiceUUID(serviceUUID: String?) {
        val editor = mPrefs!!.edit();
        editor.putString("serviceuuid", serviceUUID);
        editor.apply();
    }

    fun getBleReadUUID(): String? {
        return mPrefs!!.getString("readuuid", "")
    }

    fun setBleReadUUID(readUUID: String?) {
        val editor = mPrefs!!.edit();
        editor.putString("readuuid", readUUID);
        editor.apply();
    }

    fun getBleWriteUUID(): String? {
        return mPrefs!!.getString("writeuuid", "")
    }

    fun setBleWriteUUID(writeUUID: String?) {
        val editor = mPrefs!!.edit();
        editor.putString("writeuuid", writeUUID);
        editor.apply();
    }

    fun getBleBeaconFilter(): String? {
        return mPrefs!!.getString("beaconfilter", "")
    }

    fun setBleBeaconFilter(uuid: String) {
        val editor = mPrefs!!.edit();
        editor.putString("beaconfilter", uuid);
        editor.apply();
    }

    /**
     * Returns 0f when no distance has been stored.
     */
    fun getRSSIDistance(): Float {
        return mPrefs!!.getFloat("rssidistance", 0f)
    }

    fun setRSSIDistance(distance: Float) {
        val editor = mPrefs!!.edit();
        editor.putFloat("rssidistance", distance);
        editor.apply();
    }

    fun getCerTruststore(): String? {
        return mPrefs!!.getString("certruststore", "")
    }

    fun setCerTruststore(truststore: String) {
        val editor = mPrefs!!.edit();
        editor.putString("certruststore", truststore);
        editor.apply();
    }

    fun getCerClient(): String? {
        return mPrefs!!.getString("cerclient", "")
    }

    fun setCerClient(client: String) {
        val editor = mPrefs!!.edit();
        editor.putString("cerclient", client);
        editor.apply();
    }

    fun setCerClientPwd(clientPwd: String) {
        val editor = mPrefs!!.edit();
        editor.putString("cerclientpwd", clientPwd);
        editor.apply();
    }

    /**
     * The value is stored as given, but getCommunicaationKey decodes it with HexUtil, so callers
     * must pass hex text.
     */
    fun setCommunicationKey(communicationKey: String) {
        val editor = mPrefs!!.edit()
        editor.putString("communicationkey", communicationKey)
        editor.apply()
    }

    fun getCommunicaationKey(): ByteArray {
        return HexUtil.hexStringToBytes(mPrefs!!.getString("communicationkey", ""))
    }

    /**
     * Decodes with the same NO_WRAP flag that setIdentityKey uses to encode; the two must stay
     * matched.
     */
    fun getIdentityKey(): ByteArray {
        return Base64.decode(mPrefs!!.getString("identitykey", ""), Base64.NO_WRAP)
    }

    /**
     * commit() blocks until the value is on disk, so a getIdentityKey call right afterwards reads
     * the new value even after a process restart.
     */
    fun setIdentityKey(identityKey: ByteArray?) {
        val editor = mPrefs!!.edit();
        editor.putString("identitykey", Base64.encodeToString(identityKey, Base64.NO_WRAP))
        editor.commit()
    }

    /**
     * The VIN itself is the preference key, so auth keys share a namespace with the fixed names
     * used in this class. Only a 16-byte key is stored, as hex; a null key or one of any other
     * length, for example 32 bytes, removes the VIN's entry instead.
     */
    fun setAuthKey(vin: String, authKey: ByteArray?) {

        if (authKey != null && authKey.size == 16) {
            val editor = mPrefs!!.edit();
            editor.putString(vin, HexUtil.BytesToHexStr(authKey))
            editor.commit()
        }else {
            remove(vin)
        }
    }

    /**
     * Reads back the hex written by setAuthKey for this exact VIN string.
     */
    fun getAuthKey(vin: String): ByteArray {
        return HexUtil.hexStringToBytes(mPrefs!!.getString(vin, ""))
    }

    //用户的数字钥匙
    fun getDigitalKey(): String? {
        return mPrefs!!.getString("userdk", "")
    }

    //用户的数字钥匙
    fun setDigitalKey(dk: String?) {
        val editor = mPrefs!!.edit();
        editor.putString("userdk", dk);
        editor.apply();
    }

    //用户的数字钥匙
    fun setDKId(dkId: ByteArray) {
        val editor = mPrefs!!.edit();
        editor.putString("dkid", HexUtil.BytesToHexStr(dkId));
        editor.apply();
    }

    //用户的数字钥匙
    fun getDigitalKeyId(): ByteArray {
        return HexUtil.hexStringToBytes(mPrefs!!.getString("dkid", ""));
    }


    // 数字钥匙中偏移 45 处的 2 字节
    fun getDigitalKeyRandomT0(): ByteArray? {
        val dkStr = mPrefs!!.getString("userdk", "")
        // A missing entry and an empty string both count as no digital key and return null.
        if (!TextUtils.isEmpty(dkStr)) {
            val dk = HexUtil.hexStringToBytes(dkStr)
            var randat0 = ByteArray(2)
            // The decoded key must be at least 47 bytes to cover offsets 45 and 46; shorter data
            // makes arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(dk, 45, randat0, 0, 2)
            return randat0
        }else {
            return null
        }
    }

    //    相应VIN码
    fun getVin(): String? {
        return mPrefs!!.getString("vin", "")
    }

    //    相应VIN码
    fun setVin(vin: String?) {
        val editor = mPrefs!!.edit();
        editor.putString("vin", vin);
        editor.apply();
    }



    /**
     * Defaults to false until setAuthVerifySuccess stores a value.
     */
    fun getAuthVerifySuccess(): Boolean {
        return mPrefs!!.getBoolean("AuthVerifySuccess", false)
    }

    fun setAuthVerifySuccess(authSuccess: Boolean) {
        val editor = mPrefs!!.edit();
        editor.putBoolean("AuthVerifySuccess", authSuccess);
        editor.apply();
    }


    fun getUserMKey(): String? {
        return mPrefs!!.getString("userMkey", "")
    }

    //用户主秘钥
    fun setUserMKey(userMKey: String?) {
        val editor = mPrefs!!.edit();
        editor.putString("userMkey", userMKey);
        editor.apply();
    }

    fun getSM2PrivateKey(): ByteArray {
        return Base64.decode(mPrefs!!.getString("sm2_privatekey", ""), Base64.NO_WRAP)
    }

    fun setSM2PrivateKey(privateKey: ByteArray?) {
        val editor = mPrefs!!.edit();
        editor.putString("sm2_privatekey", Base64.encodeToString(privateKey, Base64.NO_WRAP))
        // Written with commit(), like the other Base64 byte-array setters, so the call returns
        // only after the write completes.
        editor.commit()
    }

    fun getNetRequestRand(): ByteArray {
        return Base64.decode(mPrefs!!.getString("net_request_rand", ""), Base64.NO_WRAP)
    }

    fun setNetRequestRand(rand: ByteArray?) {
        val editor = mPrefs!!.edit();
        editor.putString("net_request_rand", Base64.encodeToString(rand, Base64.NO_WRAP))
        editor.commit()
    }

    /**
     * Exposed as a Kotlin property rather than get/set functions; reading it returns the empty
     * string when unset.
     */
    var userId : String?
        get() = mPrefs!!.getString("userId", "")
        set(userId) {
        val editor = mPrefs!!.edit();
        editor.putString("userId", userId)
        editor.apply()
    }

    fun getToken() : String? {
        return mPrefs!!.getString("token", "")
    }

    fun setToken(token : String){
        val editor = mPrefs!!.edit();
        editor.putString("token",token)
        editor.apply()
    }

    fun getDomainName() : String? {
        return mPrefs!!.getString("domainname", "")
    }

    fun setDomainName(domainName : String){
        val editor = mPrefs!!.edit();
        editor.putString("domainname",domainName)
        editor.apply()
    }

    /**
     * Reads the "wakepu" key written by setWakeUpInstruct; the two key strings must stay
     * identical.
     */
    fun getWakeUpInstruct(): ByteArray {
        return Base64.decode(mPrefs!!.getString("wakepu", ""), Base64.NO_WRAP)
    }

    fun setWakeUpInstruct(istruct: ByteArray) {
        val editor = mPrefs!!.edit();
        editor.putString("wakepu", Base64.encodeToString(istruct, Base64.NO_WRAP))
        editor.commit()
    }

    /**
     * Defaults to false; setAuthProcess and setControlProcess store independent flags.
     */
    fun getAuthProcess(): Boolean {
        return mPrefs!!.getBoolean("AuthProcess", false)
    }

    fun setAuthProcess(isAuthProcess: Boolean) {
        val editor = mPrefs!!.edit();
        editor.putBoolean("AuthProcess", isAuthProcess);
        editor.apply();
    }

    fun getControlProcess(): Boolean {
        return mPrefs!!.getBoolean("ControlProcess", false)
    }

    fun setControlProcess(isControlProcess: Boolean) {
        val editor = mPrefs!!.edit();
        editor.putBoolean("ControlProcess", isControlProcess);
        editor.apply();
    }

    /**
     * Returns 0 when nothing has been stored; the same holds for getMaxMTULength, which uses a
     * separate key.
     */
    fun getValidMTULength(): Int {
        return mPrefs!!.getInt("ValidMTULength", 0)
    }

    fun setValidMTULength(validMTULength: Int) {
        val editor = mPrefs!!.edit();
        editor.putInt("ValidMTULength", validMTULength);
        editor.apply();
    }

    fun getMaxMTULength(): Int {
        return mPrefs!!.getInt("maxmtulength", 0)
    }

    fun setMaxMTULength(maxMTULength: Int) {
        val editor = mPrefs!!.edit();
        editor.putInt("maxmtulength", maxMTULength);
        editor.apply();
    }

    /**
     * Decodes the Base64 written by setDemarcateCRC, which commits synchronously.
     */
    fun getDemarcateCRC(): ByteArray {
        return Base64.decode(mPrefs!!.getString("demarcate_crc", ""), Base64.NO_WRAP)
    }

    fun setDemarcateCRC(demarcateCRC: ByteArray?) {
        val editor = mPrefs!!.edit();
        editor.putString("demarcate_crc", Base64.encodeToString(demarcateCRC, Base64.NO_WRAP))
        editor.commit()
    }


    // 自定义通知
    fun getNotificationTitle(): String? {
        return mPrefs!!.getString("NotificationTitle", "")
    }

    fun setNotificationTitle(title: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("NotificationTitle", title)
        editor.apply()
    }

    fun getNotificationContext(): String? {
        return mPrefs!!.getString("NotificationContext", "")
    }

    fun setNotificationContext(notificationContext: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("NotificationContext", notificationContext)
        editor.apply()
    }

    /**
     * Returns 0 when unset; whatever reads this value receives 0 as the unset case.
     */
    fun getNotificationPic(): Int {
        return mPrefs!!.getInt("NotificationPic", 0)
    }

    fun setNotificationPic(pic: Int) {
        val editor = mPrefs!!.edit()
        editor.putInt("NotificationPic", pic)
        editor.apply()
    }


    /**
     * The PIN is stored as an Int, so leading zeros of a numeric PIN are not kept, and 0 means
     * unset.
     */
    fun getBlePin(): Int {
        return mPrefs!!.getInt("pin", 0)
    }

    fun setBlePin(pin: Int) {
        val editor = mPrefs!!.edit()
        editor.putInt("pin", pin)
        editor.apply()
    }

    /**
     * 数字钥匙版本标识
     * -1： 没有钥匙
     */
    fun getDkVersion(): String? {
        // Unlike most string getters here, the default is "-1" rather than the empty string.
        return mPrefs!!.getString("dk_version", "-1")
    }

    fun setDkVersion(version: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("dk_version", version)
        editor.apply()
    }

    /**
     * Defaults to "-1", like the version, mobile id and permission getters.
     */
    fun getBleCalibration(): String? {
        return mPrefs!!.getString("bleCalibration", "-1")
    }

    fun setBleCalibration(bleCalibration: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("bleCalibration", bleCalibration)
        editor.apply()
    }

    /**
     * Defaults to 10 when unset, while getSendTimeOut defaults to 0.
     */
    fun getScanTimeOut(): Int {
        return mPrefs!!.getInt("scanTimeOut", 10)
    }

    fun setScanTimeOut(time: Int) {
        val editor = mPrefs!!.edit()
        editor.putInt("scanTimeOut", time)
        editor.apply()
    }

    fun getDkMobileId(): String? {
        return mPrefs!!.getString("dkmobileid", "-1")
    }

    fun setDkMobileId(dkMobileId: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("dkmobileid", dkMobileId)
        editor.apply()
    }

    fun getSendTimeOut(): Int {
        return mPrefs!!.getInt("sendTimeOut", 0)
    }

    fun setSendTimeOut(time: Int) {
        val editor = mPrefs!!.edit()
        editor.putInt("sendTimeOut", time)
        editor.apply()
    }

    /**
     * The "isWakeup" flag is a separate key from the "wakepu" byte array used by the wake-up
     * instruct accessors.
     */
    fun isWakeUp(): Boolean {
        return mPrefs!!.getBoolean("isWakeup", false)
    }

    fun setWakeUp(isWakeUp: Boolean) {
        val editor = mPrefs!!.edit();
        editor.putBoolean("isWakeup", isWakeUp);
        editor.apply();
    }

    /**
     * Defaults to "-1" when no permission string has been stored.
     */
    fun getDkPermission(): String? {
        return mPrefs!!.getString("dkPermission", "-1")
    }

    fun setDkPermission(permission: String?) {
        val editor = mPrefs!!.edit()
        editor.putString("dkPermission", permission)
        editor.apply()
    }

}
