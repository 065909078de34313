/*
 * Wraps the SDK's digital-key server calls. Each public method packs its arguments into a
 * JSONObject and posts it through HttpUtils (doPost, or logUploadDoPost for logs) to
 * Constant.API.API_FORWARD, choosing the operation with a SdkConfig.networkConfig constant. Server
 * failures become a DKError built from the code and message. Several methods also act on local
 * state once the server replies: activation and download parse keys through
 * IWallDkManager.getUserMkey and store them with DKDataBaseManager, cancellation and return delete
 * local rows, the owner-status and shared-list queries compare server entries with local rows, and
 * calibration download writes to both the database and SPUtil. The class holds no fields, so calls
 * share no state except the stored key rows that the later queries read.
 */
package com.calleza.blekeylib.dk

import android.content.Context
import android.os.CountDownTimer

import com.calleza.basealgorithm.algorithm.util.SHAUtil
import com.calleza.basealgorithm.callback.IWallDKAnalysisCallBack
import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB
import com.calleza.basealgorithm.dkmanager.IWallDkManager
import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.SdkConfig
import com.calleza.blekeylib.callback.dk.DigitalKeyCallBack
import com.calleza.blekeylib.database.DKDataBaseManager
import com.calleza.blekeylib.database.SPUtil
import com.calleza.blekeylib.dk.bean.ActivateDKBean
import com.calleza.blekeylib.dk.bean.CalibrationBean
import com.calleza.blekeylib.dk.bean.CommonVerifyBean
import com.calleza.blekeylib.dk.bean.DigitalKeyBean
import com.calleza.blekeylib.dk.bean.DigitalKeyListBean
import com.calleza.blekeylib.dk.bean.DkVheiclInfo
import com.calleza.blekeylib.dk.bean.MobileInfoBean
import com.calleza.blekeylib.dk.bean.OwnerStatusEntiy
import com.calleza.blekeylib.dk.bean.PermissionBean
import com.calleza.blekeylib.dk.bean.ShareBean
import com.calleza.blekeylib.dk.bean.ShareLimitBean
import com.calleza.blekeylib.dk.bean.entity.DkInfoList
import com.calleza.blekeylib.dk.bean.entity.MobileInfo
import com.calleza.blekeylib.entity.DKError
import com.calleza.blekeylib.exception.ErrorCode
import com.calleza.blekeylib.network.Constant
import com.calleza.blekeylib.network.HttpUtils
import com.calleza.blekeylib.network.callback.HttpCallbackModelListener
import com.calleza.blekeylib.util.HexUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields, so instances are interchangeable and one instance can serve any number of
 * concurrent calls.
 */
class DKManager {
    companion object {
        /**
         * Builds a new DKManager on each call instead of caching one; with no state in the class,
         * this behaves the same as sharing a single instance.
         */
        fun getInstance(): DKManager = DKManager()
    }

    //统计SDK调用
    fun statisticsSDK(
        context: Context?,
        userId: String?,
        mobileId: String?,
        mobileBrand: String?,
        mobileName: String?,
        mobileModel: String?,
        osVersion: String?,
        onSuccess: () -> Unit,
        onFail: (DKError) -> Unit
    ) {
        // Reports user and device details to the statistics endpoint. The parsed reply is ignored,
        // so reaching onFinish is enough to count as success.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("mobileId", mobileId)
            json.put("mobileName", mobileName)
            json.put("mobileBrand", mobileBrand)
            json.put("mobileModel", mobileModel)
            json.put("osVersion", osVersion)

            HttpUtils.doPost(
                SdkConfig.networkConfig.STATIC_REQ, context, Constant.API.API_FORWARD,
                json, CommonVerifyBean::class.java, false,
                object : HttpCallbackModelListener<Any> {
                    override fun onFinish(code: Int, msg: String?, response: Any?) {
                        // A CountDownTimer with a 50 ms total and a 1000 ms interval works as a
                        // one-shot delay: onTick is empty and onSuccess runs from onFinish about
                        // 50 ms after the reply.
                        val countDownTimer = object : CountDownTimer(50, 1000) {
                            override fun onFinish() {
                                onSuccess()
                            }

                            override fun onTick(millisUntilFinished: Long) {

                            }
                        }
                        countDownTimer.start()
                    }

                    override fun onError(code: Int, msg: String?) {
                        // msg is force-unwrapped, so the listener must supply a non-null message
                        // for the DKError to be built and onFail to be reached.
                        val dkError = DKError(code, msg!!)
                        // Failure goes through the same 50 ms delay, so both outcomes reach the
                        // caller the same way.
                        val countDownTimer = object : CountDownTimer(50, 1000) {
                            override fun onFinish() {
                                onFail(dkError)
                            }

                            override fun onTick(millisUntilFinished: Long) {

                            }
                        }
                        countDownTimer.start()
                    }
                })
        } catch (e: JSONException) {
            // Only JSON construction errors are caught here; they are printed, and neither
            // onSuccess nor onFail is called for them.
            e.printStackTrace()
        }
    }

    //查询车辆数据
    fun getVehicleList(
        context: Context?,
        userId: String?,
        mobileId: String?,
        pageNum: Int,
        pageSize: Int,
        digitalKeyCallBack: DigitalKeyCallBack<DkVheiclInfo>?
    ) {
        // Queries the vehicles bound to this user and phone page by page; pageNum and pageSize are
        // forwarded as given, with no range check.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("mobileId", mobileId)
            json.put("pageNum", pageNum)
            json.put("pageSize", pageSize)
            HttpUtils.doPost(
                SdkConfig.networkConfig.GET_VEHICLE_REQ, context, Constant.API.API_FORWARD,
                json, DkVheiclInfo::class.java, false,
                object : HttpCallbackModelListener<DkVheiclInfo> {
                    override fun onFinish(code: Int, msg: String?, response: DkVheiclInfo?) {
                        // The response may be null and is passed through as is; because the
                        // callback parameter is nullable, a null callback drops the result.
                        digitalKeyCallBack?.onSuccess(response)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: Exception) {

        }
    }

    //激活(获取原厂钥匙)
    fun activateDigitalKey(
        context: Context?,
        userId: String?,
        vin: Array<String?>,
        mobileId: String?,
        authToken: String?,
        tempPubkey: String?,
        digitalKeyCallBack: DigitalKeyCallBack<List<String>>
    ) {
        // Activates original keys for one or more vehicles. vin is sent as a JSON array, and the
        // reply's userDkList is paired with it by index, so reply entry i is stored under vin[i].
        try {
            val jsonObject = JSONObject()
            jsonObject.put("userId", userId)
            val jsonArray = JSONArray()
            // Every element, including null ones, is appended, so array positions stay aligned
            // with the index pairing used when the reply is processed.
            vin.forEach { jsonArray.put(it) }
            jsonObject.put("vin", jsonArray)
            jsonObject.put("mobileId", mobileId)
            jsonObject.put("authToken", authToken)
            jsonObject.put("tempPubkey", tempPubkey)
            HttpUtils.doPost(
                SdkConfig.networkConfig.ACTIVIE_REQ,
                context,
                Constant.API.API_FORWARD,
                jsonObject,
                ActivateDKBean::class.java,
                false,
                object : HttpCallbackModelListener<ActivateDKBean> {
                    override fun onFinish(code: Int, msg: String?, response: ActivateDKBean?) {
                        // Collects one string per stored key, each being the return value of
                        // DKDataBaseManager.analysisDK.
                        val list = ArrayList<String>()
                        val userDkList = response?.userDkList
                        //获取成功的情况下
                        if (userDkList != null && userDkList.isNotEmpty()) {
                            // Example: vin = [A, B] with two returned entries gives two
                            // getUserMkey calls, the second stored under B. A third returned entry
                            // would index past vin and throw ArrayIndexOutOfBoundsException.
                            for (i in userDkList.indices) {
                                //存储数据库 解析得到车主和共享钥匙
                                val dkKey = if (userDkList[i] == null) {
                                    ""
                                } else {
                                    // A null entry falls back to an empty calibration string;
                                    // otherwise the entry's bleCalibration goes to getUserMkey
                                    // together with its dk and userMasterKey.
                                    userDkList[i].bleCalibration
                                }
                                IWallDkManager.getUserMkey(
                                    userDkList[i].dk,
                                    userDkList[i].userMasterKey,
                                    dkKey,
                                    object : IWallDKAnalysisCallBack {
                                        // Receives the parsed key bytes, user master key and
                                        // calibration; analysisDK writes them as the local key for
                                        // vin[i] and userId and returns the string added to list.
                                        override fun dkAnalysis(dk: ByteArray?, userMKey: String?, bleCalibration: String?) {
                                            //插入dkinfo数据库
                                            val analysisDK = DKDataBaseManager.getInstance().analysisDK(
                                                context, dk, vin[i], userId, userMKey,
                                                bleCalibration
                                            )
                                            list.add(analysisDK)
                                        }
                                    })
                            }
                            // The list is handed over right after the loop and holds whatever
                            // analysisDK results the getUserMkey callbacks have added by then.
                            digitalKeyCallBack.onSuccess(list)
                        } else {
                            // A null userDkList and an empty userDkList both end here as
                            // NOT_KEY_ERROR, not as an empty success list.
                            digitalKeyCallBack.onFailure(DKError(ErrorCode.NOT_KEY_ERROR, "无可用钥匙"))
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack.onFailure(dkError)
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //下载 钥匙
    fun downDigitalKey(
        context: Context?,
        userId: String?, vin: String?,
        mobileId: String?, dkId: String?,
        authToken: String?, tempPubkey: String?,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        // Downloads the single key named by dkId for one vehicle. When the server returns it, the
        // key is parsed and stored locally before true is reported.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("mobileId", mobileId)
            json.put("dkId", dkId)
            json.put("authToken", authToken)
            json.put("tempPubkey", tempPubkey)
            HttpUtils.doPost(
                SdkConfig.networkConfig.DOWNLOAD_REQ, context, Constant.API.API_FORWARD,
                json, DigitalKeyBean::class.java, false,
                object : HttpCallbackModelListener<DigitalKeyBean> {
                    override fun onFinish(code: Int, msg: String?, response: DigitalKeyBean?) {
                        if (response != null) {
                            // A missing bleCalibration is replaced by an empty string before
                            // parsing.
                            val bleCalibration = if (response.bleCalibration == null) {
                                ""
                            } else {
                                response.bleCalibration
                            }
                            IWallDkManager.getUserMkey(response.dk, response.userMasterKey, bleCalibration,
                                object : IWallDKAnalysisCallBack {
                                override fun dkAnalysis(dk: ByteArray?, userMKey: String?, bleCalibration: String?) {
                                    // The analysisDK return value is not used here; the caller
                                    // only receives a Boolean.
                                    DKDataBaseManager.getInstance().analysisDK(
                                        context, dk, vin, userId, userMKey, bleCalibration
                                    )
                                }
                            })
                            // true is reported right after getUserMkey is invoked, not from inside
                            // dkAnalysis.
                            digitalKeyCallBack?.onSuccess(true)
                        } else {
                            // A null response is treated the same as having no available key.
                            digitalKeyCallBack?.onFailure(DKError(ErrorCode.NOT_KEY_ERROR, "无可用钥匙"))
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //分享钥匙
    fun shareDigitalKey(
        context: Context?,
        userId: String?,
        vin: String?,
        mobileId: String?,
        permission: String?,
        startTime: String?,
        endTime: String?,
        keyType: Int,
        exclusive: Int,
        times: Int,
        sharePhoneNumber: String?,
        shareUserName: String?,
        authCodeTime: Int,
        digitalKeyCallBack: DigitalKeyCallBack<ShareBean>
    ) {
        // Shares a key for vin with another phone number. permission, startTime, endTime, keyType,
        // exclusive, times, the recipient fields and authCodeTime are forwarded without checks,
        // and the parsed ShareBean is returned unchanged.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("mobileId", mobileId)
            json.put("permission", permission)
            json.put("startTime", startTime)
            json.put("endTime", endTime)
            json.put("keyType", keyType)
            json.put("exclusive", exclusive)
            json.put("times", times)
            json.put("sharePhoneNumber", sharePhoneNumber)
            json.put("shareUserName", shareUserName)
            json.put("authCodeTime", authCodeTime)
            HttpUtils.doPost(
                SdkConfig.networkConfig.SHARE_REQ, context, Constant.API.API_FORWARD,
                json, ShareBean::class.java, true,
                object : HttpCallbackModelListener<ShareBean> {
                    override fun onFinish(code: Int, msg: String?, response: ShareBean?) {
                        digitalKeyCallBack?.onSuccess(response)
                    }
                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 取消分享钥匙
     */
    fun cancelShareDigitalKey(
        context: Context?, userId: String?,
        vin: String?, mobileId: String?,
        dkId: String?, digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        // Revokes the share identified by dkId. Nothing local changes; true is reported once the
        // server replies successfully.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("mobileId", mobileId)
            json.put("dkId", dkId)
            HttpUtils.doPost(
                SdkConfig.networkConfig.REVOKE_SHARED_REQ, context, Constant.API.API_FORWARD,
                json, CommonVerifyBean::class.java, true,
                object : HttpCallbackModelListener<CommonVerifyBean> {
                    override fun onFinish(code: Int, msg: String?, response: CommonVerifyBean?) {
                        // The parsed CommonVerifyBean is ignored; any success reply maps to true.
                        digitalKeyCallBack?.onSuccess(true)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //申请原厂钥匙
    fun applyDigitalKey(
        context: Context?,
        userId: String?,
        phoneNumber: String,
        verifyCode: String,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        // Requests an original key with a phone number and verification code. Like getVehicleList,
        // it catches every Exception rather than only JSONException, so any exception thrown while
        // building the body or calling doPost is printed and swallowed.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("phoneNumber", phoneNumber)
            json.put("verifyCode", verifyCode)
            HttpUtils.doPost(
                SdkConfig.networkConfig.APPLYDIGITALKEY_REQ, context, Constant.API.API_FORWARD,
                json, CommonVerifyBean::class.java, true,
                object : HttpCallbackModelListener<CommonVerifyBean> {
                    override fun onFinish(code: Int, msg: String?, response: CommonVerifyBean?) {
                        digitalKeyCallBack?.onSuccess(true)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消（注销）钥匙
     */
    fun cancelDigitalKey(
        context: Context?,
        userId: String?, vin: String?,
        mobileId: String?, authToken: String?,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        // Deregisters the key for vin on the server. Local rows are touched only after the server
        // confirms.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("mobileId", mobileId)
            json.put("authToken", authToken)
            HttpUtils.doPost(
                SdkConfig.networkConfig.CANCELLATION_REQ, context, Constant.API.API_FORWARD,
                json, CommonVerifyBean::class.java, true,
                object : HttpCallbackModelListener<CommonVerifyBean> {
                    override fun onFinish(code: Int, msg: String?, response: CommonVerifyBean?) {
                        // Deletes the stored keys for this vin and userId before true is reported,
                        // so a caller reacting to success already sees them gone.
                        DKDataBaseManager.getInstance().deleteDkByVin(context, vin, userId)
                        digitalKeyCallBack?.onSuccess(true)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 获取已授权/已过期/已撤销 钥匙列表
     */
    fun loadingAuthorizationList(
        context: Context?,
        userId: String?,
        vin: String?,
        mobileId: String?,
        dkStatus: Int,
        pageNum: Int,
        pageSize: Int,
        digitalKeyCallBack: DigitalKeyCallBack<List<DkInfoList>>
    ) {
        // Lists keys this user has shared for vin, filtered by dkStatus and paged by pageNum and
        // pageSize.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("mobileId", mobileId)
            // Uses the same VEHICLE_LIST_REQ endpoint as loadingOwnerDKStatus; the two differ by
            // dkCategory (3 here, 1 there) and by how the reply is handled.
            json.put("dkCategory", 3) //钥匙分类，3：分享钥匙，4：租用钥匙
            json.put("dkStatus", dkStatus)
            json.put("pageNum", pageNum)
            json.put("pageSize", pageSize)
            HttpUtils.doPost(
                SdkConfig.networkConfig.VEHICLE_LIST_REQ, context, Constant.API.API_FORWARD,
                json, DigitalKeyListBean::class.java, true,
                object : HttpCallbackModelListener<DigitalKeyListBean> {
                    override fun onFinish(code: Int, msg: String?, response: DigitalKeyListBean?) {
                        // A null response produces no callback at all, neither success nor
                        // failure.
                        if (response != null) {
                            digitalKeyCallBack?.onSuccess(response.dkInfoList)
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //删除授权钥匙
    fun deleteAuthorizationHistory(
        context: Context?,
        userId: String?,
        vin: String?,
        mobileId: String?,
        dkIds: Array<String>,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        // Deletes shared-key history entries for vin. dkIds becomes a JSON array in input order,
        // and an empty array is still sent.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("mobileId", mobileId)
            val jsonArray = JSONArray()
            for (s in dkIds) {
                jsonArray.put(s)
            }
            json.put("dkIds", jsonArray)
            HttpUtils.doPost(
                SdkConfig.networkConfig.DELETE_SHARED_REQ, context, Constant.API.API_FORWARD,
                json, CommonVerifyBean::class.java, true,
                object : HttpCallbackModelListener<CommonVerifyBean> {
                    override fun onFinish(code: Int, msg: String?, response: CommonVerifyBean?) {
                        digitalKeyCallBack?.onSuccess(true)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 获取车主手机下载钥匙状态
     */
    fun loadingOwnerDKStatus(
        context: Context?,
        userId: String?,
        vin: String?,
        mobileId: String?,
        pageNum: Int,
        digitalKeyCallBack: DigitalKeyCallBack<OwnerStatusEntiy>
    ) {
        // Returns the owner key state for vin as an OwnerStatusEntiy code: 4 when the server lists
        // no owner key; 6 when the local key version differs from the server's; 5 when there is no
        // local row for the dkId and the server reports status 1; otherwise the server status.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("mobileId", mobileId)
            json.put("dkCategory", 1) //车主钥匙
            json.put("dkStatus", 0)
            json.put("pageNum", pageNum)
            // Page size is fixed at 20, but only the first returned entry is used below.
            json.put("pageSize", 20)
            HttpUtils.doPost(
                SdkConfig.networkConfig.VEHICLE_LIST_REQ, context, Constant.API.API_FORWARD,
                json, DigitalKeyListBean::class.java, false,
                object : HttpCallbackModelListener<DigitalKeyListBean> {
                    override fun onFinish(code: Int, msg: String?, response: DigitalKeyListBean?) {
                        // The response and its dkInfoList are force-unwrapped, so a null at either
                        // level throws inside the listener instead of reaching onFailure.
                        val dkInfoList = response!!.dkInfoList
                        //为空返回
                        if (dkInfoList!!.isEmpty()) {
                            digitalKeyCallBack?.onSuccess(OwnerStatusEntiy(4, ""))
                        } else {
                            // Only entry 0 is read; its dkId and version drive both the local
                            // comparison and the returned status.
                            val dkId = response.dkInfoList!![0].dkId
                            val version = response.dkInfoList!![0].version
                            LogTool.i("返回的的版本号 $version")
                            // Looks up the stored key for this vehicle and user; the version check
                            // runs only when such a row exists.
                            DKDataBaseManager.getInstance().getDkInfoByVinAndUserId(context, vin, userId) { db: DKInfo_DB? ->
                                if (db != null) {
                                    val dkinfo = db.dkinfo
                                    val versionByte = ByteArray(1)
                                    //钥匙数据第17字节为版本号
                                    System.arraycopy(HexUtil.hexStringToBytes(dkinfo), 16, versionByte, 0, 1)
                                    val versionHex = HexUtil.BytesToHexStr(versionByte)
                                    val intDkVer = versionHex.toInt(16)
                                    LogTool.i("数据库中的版本号10进制 $intDkVer")
                                    if (version != intDkVer) {
                                        LogTool.i(" 钥匙需要更新")
                                        val entiy = OwnerStatusEntiy(6, dkId!!)
                                        digitalKeyCallBack?.onSuccess(entiy)
                                        // Returning from the lambda skips both the state update
                                        // and the second lookup, so an outdated key yields only
                                        // status 6 and dkId.
                                        return@getDkInfoByVinAndUserId
                                    }
                                }
                                // Reached when no row exists for vin and userId, or when the
                                // versions match; the local row for dkId is set to the server
                                // status before it is read again.
                                DKDataBaseManager.getInstance().updateDkState(context, dkId, response.dkInfoList!![0].status)
                                DKDataBaseManager.getInstance().getDkInfoByDkId(context, dkId) { db1: DKInfo_DB? ->
                                    val entiy =
                                        OwnerStatusEntiy(
                                            if (db1 == null) {
                                                // Example: no local row for dkId with server status
                                                // 1 gives 5; no local row with status 2 passes 2
                                                // through; an existing row always passes the server
                                                // status through.
                                                if (response.dkInfoList!![0]
                                                        .status == 1
                                                ) {
                                                    LogTool.i(" 获取车主钥匙状态 未下载")
                                                    5 //自定义失效状态未下载
                                                } else response.dkInfoList!![0].status
                                            } else {
                                                response.dkInfoList!![0].status
                                            },
                                            dkId!!
                                        )
                                    digitalKeyCallBack?.onSuccess(entiy)
                                }
                            }
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //查询被分享钥匙(租用钥匙)列表
    fun loadingBeSharedDigitalKeyList(
        context: Context,
        userId: String?,
        mobileId: String?,
        vin: String?,
        pageNum: Int,
        pageSize: Int,
        type: Int,
        digitalKeyCallBack: DigitalKeyCallBack<List<DkInfoList>>
    ) {
        // Lists keys shared with this user. Entries the server reports as active and downloaded
        // but with no local row are marked SdkConfig.sharedState.ABNORMAL before the list is
        // handed back.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("mobileId", mobileId)
            json.put("vin", vin)
            // Mapping: type 0 sends dkCategory 0, type 1 sends 3 and type 2 sends 4; any other
            // type leaves dkCategory out of the request.
            when (type) {
                0 -> json.put("dkCategory", 0) //查询全部
                1 -> json.put("dkCategory", 3) //查询已分享
                2 -> json.put("dkCategory", 4) //查询租用
            }
            LogTool.i("type值 $type ")
            json.put("pageNum", pageNum)
            json.put("pageSize", pageSize)
            HttpUtils.doPost(
                SdkConfig.networkConfig.SHARED_LIST_REQ, context, Constant.API.API_FORWARD,
                json, DigitalKeyListBean::class.java, false,
                object : HttpCallbackModelListener<DigitalKeyListBean> {
                    override fun onFinish(code: Int, msg: String?, response: DigitalKeyListBean?) {
                        if (response != null) {
                            // dkInfoList is force-unwrapped, so a non-null response must carry a
                            // list, possibly an empty one.
                            val dkInfoList =
                                response.dkInfoList!!
                            if (dkInfoList.isEmpty()) {
                                // An empty list is returned at once, without the delay used below.
                                digitalKeyCallBack?.onSuccess(response.dkInfoList)
                            } else {
                                for (i in dkInfoList.indices) {
                                    //判断当前钥匙库中有没有,如果没有话,当钥匙失效
                                    if (dkInfoList[i].status == 1 && dkInfoList[i].isDownLoaded == 1) {
                                        // Each qualifying entry gets its own lookup, and a changed
                                        // status is written into the same list object that is
                                        // returned later.
                                        DKDataBaseManager.getInstance().getDkInfoByDkId(context, dkInfoList[i].dkId) { db: DKInfo_DB? ->
                                            if (db == null) {
                                                dkInfoList[i].status = SdkConfig.sharedState.ABNORMAL
                                                LogTool.i(
                                                    "查询到有效钥匙回调，status " + dkInfoList[i].status
                                                )
                                            }
                                        }
                                    }
                                }
                                //延时回调，等待数据库查询结果
                                val countDownTimer: CountDownTimer =
                                    object : CountDownTimer(100, 1000) {
                                        // About 100 ms after start, the list is delivered with
                                        // whatever status changes the lookups have made by then;
                                        // onTick stays empty.
                                        override fun onFinish() {
                                            digitalKeyCallBack?.onSuccess(dkInfoList)
                                        }

                                        override fun onTick(millisUntilFinished: Long) {
                                        }
                                    }
                                countDownTimer.start()
                            }
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 权限参数配置查询
     */
    fun loadingPermissionConfig(
        context: Context?,
        userId: String?, vin: String?,
        permissionType: Int, digitalKeyCallBack: DigitalKeyCallBack<PermissionBean>
    ) {
        // Fetches the permission options of permissionType for vin and clears each isChoice flag
        // before returning them, so callers start with nothing selected.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("permissionType", permissionType)
            HttpUtils.doPost(
                SdkConfig.networkConfig.PERMISSION_REQ, context, Constant.API.API_FORWARD,
                json, PermissionBean::class.java, false,
                object : HttpCallbackModelListener<PermissionBean> {
                    override fun onFinish(code: Int, msg: String?, response: PermissionBean?) {
                        // response, permissionList and each element are force-unwrapped, so a null
                        // at any of these levels throws instead of reaching the callback.
                        val permissionList = response!!.permissionList
                        for (i in permissionList!!.indices) {
                            //初始化为未选中
                            response.permissionList!![i]!!.isChoice = false
                        }
                        digitalKeyCallBack?.onSuccess(response)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //设备列表
    fun loadingEquipmentList(
        context: Context?,
        userId: String?,
        vin: String?,
        mobileId: String,
        digitalKeyCallBack: DigitalKeyCallBack<List<MobileInfo>>
    ) {
        // Lists the phones registered for vin. The mobileInfoList of a non-null response is passed
        // through; a null response triggers no callback.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("mobileId", mobileId)
            HttpUtils.doPost(
                SdkConfig.networkConfig.DEVICE_LIST_REQ, context, Constant.API.API_FORWARD,
                json, MobileInfoBean::class.java, true,
                object : HttpCallbackModelListener<MobileInfoBean> {
                    override fun onFinish(code: Int, msg: String?, response: MobileInfoBean?) {
                        if (response != null) {
                            digitalKeyCallBack?.onSuccess(response.mobileInfoList)
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                }
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //取消设备(撤销设备)
    fun cancelEquipment(
        context: Context?, userId: String?, vin: String?,
        localMobileId: String?, revokedMobileId: String?,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        // Sends both localMobileId and revokedMobileId for vin. No local data changes, and true is
        // reported on any server success.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("localMobileId", localMobileId)
            json.put("revokedMobileId", revokedMobileId)
            HttpUtils.doPost(
                SdkConfig.networkConfig.DEVICE_CANCEL_REQ, context, Constant.API.API_FORWARD,
                json, CommonVerifyBean::class.java, true,
                object : HttpCallbackModelListener<CommonVerifyBean> {
                    override fun onFinish(code: Int, msg: String?, response: CommonVerifyBean?) {
                        digitalKeyCallBack?.onSuccess(true)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //分享、租用钥匙剩余个数查询
    fun getShareLimit(context: Context?, vin: String?, digitalKeyCallBack: DigitalKeyCallBack<ShareLimitBean>) {
        // Sends only vin, with no user or device fields, and passes the ShareLimitBean reply
        // through unchanged, null included.
        try {
            val json = JSONObject()
            json.put("vin", vin)
            HttpUtils.doPost(
                SdkConfig.networkConfig.AVAILABLE_AMOUNT_REQ, context, Constant.API.API_FORWARD,
                json, ShareLimitBean::class.java, false,
                object : HttpCallbackModelListener<ShareLimitBean> {
                    override fun onFinish(code: Int, msg: String?, response: ShareLimitBean?) {
                        digitalKeyCallBack?.onSuccess(response)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                }
            
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //日志接口
    /**
     * 控车日志加密上传
     */
    fun controlLogUpload(
        context: Context?,
        logContext: String?,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        // Encrypts a control log before upload using a key derived from the request time, and
        // hands that same currentTime value to logUploadDoPost.
        try {
            val currentTime: String = HttpUtils.getCurrentTime()
            //密钥取当前时间两次SHA256结果的前16字节
            val sha256 = SHAUtil.Instance.BCSHA256(
                currentTime.toByteArray()
            )
            // SHA-256 yields 32 bytes. Hashing the digest again and keeping bytes 0 to 15 gives
            // the 16-byte key, so the same currentTime string always produces the same key.
            val sha2562 = SHAUtil.Instance.BCSHA256(sha256)
            val aeskey = ByteArray(16)
            System.arraycopy(sha2562, 0, aeskey, 0, 16)
            // A null logContext throws NullPointerException here, which the JSONException catch
            // does not handle.
            val byteContext: ByteArray = logContext!!.toByteArray()
            val encrypt = IWallDkManager.encryptLogUpload(byteContext, aeskey)
            val json = JSONObject()
            json.put("controlVehicleLogs", encrypt)
            HttpUtils.logUploadDoPost(
                currentTime,
                SdkConfig.networkConfig.LOGUPLOAD_REQ,
                context,
                Constant.API.API_FORWARD,
                json,
                CommonVerifyBean::class.java,
                false,
                object : HttpCallbackModelListener<CommonVerifyBean> {
                    override fun onFinish(code: Int, msg: String?, response: CommonVerifyBean?) {
                        digitalKeyCallBack?.onSuccess(true)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //SDK参数下载
    fun calibrationParamDownload(
        context: Context?,
        vin: String?, mobileModel: String?,
        digitalKeyCallBack: DigitalKeyCallBack<Int>?
    ) {
        // Downloads calibration data for vin and mobileModel. It reports 0 when none comes back
        // and 1 when a value arrives.
        try {
            val json = JSONObject()
            json.put("vin", vin)
            json.put("mobileModel", mobileModel)
            HttpUtils.doPost(
                SdkConfig.networkConfig.DK_PARAM_REQ, context, Constant.API.API_FORWARD,
                json, CalibrationBean::class.java, false,
                object : HttpCallbackModelListener<CalibrationBean> {
                    override fun onFinish(code: Int, msg: String?, response: CalibrationBean?) {
                        // response and digitalKeyCallBack are force-unwrapped, so a null reply or
                        // a null callback throws here; onError unwraps the callback the same way.
                        LogTool.i("下载的标定数据 " + response!!.bleCalibration)
                        // Null and empty strings both count as no data, and nothing local changes
                        // in that case.
                        if (response.bleCalibration.isNullOrEmpty()) {
                            digitalKeyCallBack!!.onSuccess(0)
                        } else {
                            // The value 1 is reported before the database and SPUtil writes below
                            // are issued.
                            digitalKeyCallBack!!.onSuccess(1)
                            // The downloaded value replaces both bleCalibration and
                            // customCalibration of the stored key for vin and resets
                            // calibrationTag to 0. With no stored key, only SPUtil receives the
                            // value.
                            DKDataBaseManager.getInstance().getDkInfoByVinNotDecode(context, vin) { dkInfoDB ->
                                if (dkInfoDB != null) {
                                    dkInfoDB.bleCalibration = response.bleCalibration
                                    dkInfoDB.customCalibration = response.bleCalibration
                                    dkInfoDB.calibrationTag = 0
                                    DKDataBaseManager.getInstance().updateDK(context, dkInfoDB)
                                }
                            }
                            SPUtil.getInstance()!!.setBleCalibration(response.bleCalibration)
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack!!.onFailure(dkError)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //钥匙归还
    fun giveBackDigitalKey(
        context: Context?, userId: String?,
        vin: String?, mobileId: String?, dkId: String?,
        digitalKeyCallBack: DigitalKeyCallBack<Boolean>
    ) {
        // Returns a borrowed key identified by dkId. Local data changes only after the server
        // confirms.
        try {
            val json = JSONObject()
            json.put("userId", userId)
            json.put("vin", vin)
            json.put("mobileId", mobileId)
            json.put("dkId", dkId)
            HttpUtils.doPost(
                SdkConfig.networkConfig.DK_RETURN_REQ, context, Constant.API.API_FORWARD,
                json, CommonVerifyBean::class.java, false,
                object : HttpCallbackModelListener<CommonVerifyBean> {
                    override fun onFinish(code: Int, msg: String?, response: CommonVerifyBean?) {
                        // Removes the local shared key row for dkId before true is reported.
                        DKDataBaseManager.getInstance().deleteSharedLoseDk(context, dkId)
                        digitalKeyCallBack?.onSuccess(true)
                    }

                    override fun onError(code: Int, msg: String?) {
                        val dkError = DKError(code, msg!!)
                        digitalKeyCallBack?.onFailure(dkError)
                    }
                }
            )

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
