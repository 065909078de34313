/*
 * Builds signed JSON request envelopes, sends them over HTTP or HTTPS on a shared thread pool, and
 * turns each reply into a success or failure callback. doPost and logUploadDoPost reload the
 * stored identity key into the shared identityKey field, wrap the body with setRequest and pass
 * the text to postContext. postContext reads headers, the base URL and the access and secret keys
 * from MemoryCache, converts the text with MessageProcessUtil and queues the send. On status 200
 * the worker hands the stream to httpAnalysis, which checks the reply signature against that same
 * shared field, so a reply is checked with whichever key the latest post loaded.
 */
package com.calleza.blekeylib.network

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.calleza.basealgorithm.algorithm.util.HMACUtil
import com.calleza.basealgorithm.network.IWallNetManager
import com.calleza.basealgorithm.util.LogTool
import com.calleza.blekeylib.database.MemoryCache
import com.calleza.blekeylib.database.SPUtil
import com.calleza.blekeylib.exception.ErrorCode
import com.calleza.blekeylib.network.callback.HttpCallbackModelListener
import com.calleza.blekeylib.network.reponse.ResponseCall
import com.calleza.basealgorithm.util.SdkTools
import com.calleza.blekeylib.util.TransitionUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import org.json.JSONException
import org.json.JSONObject

object HttpUtils {
    /**
     * A cached pool creates threads as needed and reuses idle ones; each postContext call queues
     * exactly one send task on it.
     */
    var threadPool = Executors.newCachedThreadPool()
    var gson = Gson()
    /**
     * The HMAC key used both to sign requests and to verify replies. Posts write it on the
     * caller's thread and httpAnalysis reads it on a pool thread.
     */
    var identityKey:ByteArray? = null
    /**
     * Overwritten by every postContext call and read when the queued task runs. Only whether it
     * contains "https" matters; the request itself goes to urlString.
     */
    private var baseUrl = ""


    fun <T> doPost(messageCode :ByteArray, context: Context?, urlString: String?, body: JSONObject, cls: Class<T>?, isSign:Boolean, listener: HttpCallbackModelListener<*>?){
        // The key is reloaded on every call, here and in logUploadDoPost.
        identityKey = SPUtil.getInstance()?.getIdentityKey()
        // getCurrentTime supplies a fresh transitionId for each request.
        postContext(messageCode, context, urlString, setRequest(getCurrentTime(), body, identityKey!!, isSign).toString(), cls, isSign,  listener)
    }

    fun <T> logUploadDoPost(transitionId: String, messageCode :ByteArray, context: Context?, urlString: String?, body: JSONObject, cls: Class<T>?, isSign:Boolean, listener: HttpCallbackModelListener<*>?){
        identityKey = SPUtil.getInstance()?.getIdentityKey()
        // Unlike doPost, the caller chooses the transitionId here.
        postContext(messageCode, context, urlString, setRequest(transitionId, body, identityKey!!, isSign).toString(), cls, isSign,  listener)
    }


    fun <T> postContext(messageCode :ByteArray, context: Context?, urlString: String?, paramsStr: String, cls: Class<T>?, isSign:Boolean, listener: HttpCallbackModelListener<*>?){

        // Headers, the converted body and both keys are read here on the caller's thread, so the
        // queued task works on these captured values.
        LogTool.i("请求头_lib " + MemoryCache.getInstance()!!.requestHeader)
        // The cast throws if the cached header object is null or is not a HashMap.
        val head = MemoryCache.getInstance()?.requestHeader as HashMap<String, String>
        baseUrl = MemoryCache.getInstance()!!.baseUrl!!

        //打印 请求 前 准备
        HttpLogUtil.log_request("POST", urlString!!, paramsStr, head)
        // The request log shows the plain paramsStr, but the bytes actually sent are the output of
        // messageRequest for this messageCode.
        val param = MessageProcessUtil.getInstance().messageRequest(messageCode, paramsStr)

        //签名 私钥传输
        val access_key = MemoryCache.getInstance()!!.accessKey
        val sign_key = MemoryCache.getInstance()!!.secretKey
        LogTool.i("accessKey " + access_key)
        LogTool.i(  "secretKey " + if (sign_key.isNullOrEmpty()) "" else "******")

        threadPool.execute {
            if (baseUrl.contains("https")) {
                https(context, urlString, param, head, cls, access_key, sign_key, listener)
            } else {
                http(context, urlString, param, head, cls, access_key, sign_key, listener)
            }
        }

    }


    /**
     * A 200 reply is handed to httpAnalysis. Any other status becomes a failure whose code is that
     * status; for example, 404 is reported as 404. If IWallNetManager returns no connection, no
     * callback is made.
     */
    fun <T> http(context: Context?, urlString: String?, param: ByteArray?, head: HashMap<String, String>, cls: Class<T>?, accessKey : String?, secretKey : String?, listener: HttpCallbackModelListener<*>?){
        var conn : HttpURLConnection? = null
        try {
            conn = IWallNetManager.http(urlString, head, param, accessKey, secretKey)
            if (conn != null){
                val responseCode = conn!!.responseCode
                if (responseCode == 200) {
                    val inputStream = conn!!.inputStream
                    httpAnalysis(context, inputStream, -1, "", cls, listener)
                } else {
                    ResponseCall(context!!, listener!!).doFail(responseCode, "")
                    HttpLogUtil.log_success(-1, "", responseCode)
                }
            }
        } catch (e: MalformedURLException) {
            if (listener != null) {
                ResponseCall(context!!, listener).doFail(ErrorCode.DOMAINNAME_ERR, "$e")
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException and MalformedURLException are both subclasses of IOException,
            // so they must be caught before IOException to get their own error codes.
            if (listener != null) {
                ResponseCall(context!!, listener).doFail(ErrorCode.NETWORK_TIMEOUT, "请求超时: " + e.message)
            }
        } catch (e: IOException) {
            if (listener != null) {
                ResponseCall(context!!, listener).doFail(ErrorCode.NETWORK_IO_ERROR, "$e")
            }
        } finally {
            // Runs on every path, including after httpAnalysis has already closed the stream.
            conn?.disconnect()
        }
    }


    /**
     * Behaves exactly like http(), with the same status and exception mapping, but over the
     * HttpsURLConnection that IWallNetManager.https opens.
     */
    fun <T> https(context: Context?, urlString: String?, param: ByteArray?, head: HashMap<String, String>, cls: Class<T>?, accessKey : String?, secretKey : String?, listener: HttpCallbackModelListener<*>?){
        var conn : HttpsURLConnection?= null
        try {
            conn = IWallNetManager.https(urlString, head, param, accessKey, secretKey)
            if (conn != null){
                val responseCode = conn!!.responseCode
                if (responseCode == 200) {
                    val inputStream = conn!!.inputStream
                    httpAnalysis(context, inputStream, -1, "", cls, listener)
                } else {
                    ResponseCall(context!!, listener!!).doFail(responseCode, "")
                    HttpLogUtil.log_success(-1, "", responseCode)
                }
            }
        } catch (e: MalformedURLException) {
            if (listener != null) {
                ResponseCall(context!!, listener).doFail(ErrorCode.DOMAINNAME_ERR, "$e")
            }
        } catch (e: SocketTimeoutException) {
            if (listener != null) {
                ResponseCall(context!!, listener).doFail(ErrorCode.NETWORK_TIMEOUT, "请求超时: " + e.message)
            }
        } catch (e: IOException) {
            if (listener != null) {
                ResponseCall(context!!, listener).doFail(ErrorCode.NETWORK_IO_ERROR, "$e")
            }
        } finally {
            conn?.disconnect()
        }
    }


    /**
     * 解析响应
     */
    fun <T> httpAnalysis(context:Context?, inputStream: InputStream, code: Int, msg: String?, cls: Class<T>?, listener: HttpCallbackModelListener<*>?){
        try {
            val read = InputStreamReader(inputStream,"UTF-8")
            val bufferedReader = BufferedReader(read)
            var lineTxt: String? = null
            val buffer = StringBuffer()
            // readLine drops line breaks, so a reply spread over several lines is joined without
            // separators before messageRespone converts it.
            while ((bufferedReader.readLine().also { lineTxt = it }) != null) {
                buffer.append(lineTxt)
            }
            val data = buffer.toString().toByteArray()
            val respOne = MessageProcessUtil.getInstance().messageRespone(data)

            HttpLogUtil.log_response(respOne)

            bufferedReader.close()
            inputStream.close()
            var respHead = JSONObject()
            var signatureValue = ""
            var respBody : String? = null
            var resultCode = code
            var resultMsg = msg
            // Because the parsing is nested, a missing respHead leaves every default in place. A
            // missing later field stops reading at that field; for example, with no
            // signatureValue, the code, message and body are still read and the signature stays
            // "".
            try {
                val jsonObject = JSONObject(respOne)
                respHead = jsonObject.getJSONObject("respHead")
                try {
                    resultCode = respHead.getInt("resultCode")
                    resultMsg = respHead.getString("resultMsg")
                    respBody = jsonObject.getString("respBody")
                    signatureValue = jsonObject.getString("signatureValue")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // resultCode stays at the caller's code (-1) when respHead is missing or has no
            // resultCode, so unparseable replies go to doFail. Once an identity key is stored,
            // success is reported only when a non-empty signatureValue verifies against it, and
            // otherwise as failure 13000003. Before the first key is selected there is none.
            if (resultCode == 0) {
                // && binds tighter than ||, so this passes when the key is empty, or when the
                // signature is non-empty and verifies. If respBody is absent, respBody!! throws
                // and the outer catch reports a format error.
                if (identityKey!!.isEmpty() || !TextUtils.isEmpty(signatureValue) &&
                    verifySign(respHead.toString().toByteArray(), respBody!!.toByteArray(), signatureValue, identityKey!!)
                ) {
                    // Gson maps the respBody text onto cls, and the result goes to the listener.
                    ResponseCall(context!!, listener!!).doSuccess(resultCode, resultMsg, gson.fromJson(respBody, cls))
                } else {
                    ResponseCall(context!!, listener!!).doFail(ErrorCode.NETWORK_DATA_FORMAT_ERROR, "网络数据格式不正确")
                }
            } else {
                ResponseCall(context!!, listener!!).doFail(resultCode, resultMsg)
            }
            //log
            HttpLogUtil.log_success(resultCode, resultMsg!!, 200)
        } catch (e: Exception) {
            e.printStackTrace()
            // A reply that can't be read or mapped is reported like a bad reply format.
            if (listener != null) {
                ResponseCall(context!!, listener).doFail(ErrorCode.NETWORK_DATA_FORMAT_ERROR, "$e")
            }
        }
    }

    /**
     * Produces {reqHead:{transitionId, random, signatureAlg}, reqBody, signatureValue} and stores
     * the random value through SPUtil. With isSign false, signatureValue is "". With isSign true
     * but an empty key, the field is left out. A JSONException yields null.
     */
    private fun setRequest(transition:String, body:JSONObject, identityKey: ByteArray, isSign:Boolean): JSONObject?{
        try {
            val rand = SdkTools.getRand(10)
            SPUtil.getInstance()?.setNetRequestRand(rand)

            val requestbody = JSONObject()
            val reqhead = JSONObject()

            reqhead.put("transitionId",  transition)
            reqhead.put("random", TransitionUtil.parseByte2HexStr(rand))
            reqhead.put("signatureAlg", "HmacSHA256")

            requestbody.put("reqHead", reqhead)
            requestbody.put("reqBody", body)

            if (!isSign){
                requestbody.put("signatureValue", "")
            } else {
                if (identityKey.isNotEmpty()){
                    // The signature covers the exact serialized text of reqhead and body, so the
                    // receiver must reproduce the same bytes to check it.
                    val signatureValue = getSignatureValue(reqhead.toString().toByteArray(), body.toString().toByteArray(), identityKey)
                    requestbody.put("signatureValue", signatureValue)
                }
            }
            return requestbody
        } catch (e:JSONException){
            e.printStackTrace()
        }
        return null
    }

    fun getCurrentTime():String{
        val time = SimpleDateFormat("yyyyMMddHHmmssSSS").format(Date())
        // Math.random()*9+1 lies in [1,10), so the suffix is an integer from 100000 to 999999. The
        // result is the 17-digit timestamp followed by 6 digits, 23 characters in all.
        return time +  ((Math.random()*9+1) * 100000).toInt()
    }


    /**
     * 生成签名
     */
    private fun getSignatureValue(reHead: ByteArray, reBody: ByteArray, key: ByteArray): String {
        // The head bytes come first and the body follows. For example, a 40-byte head and a
        // 100-byte body form a 140-byte input, with the body starting at index 40.
        val signData = ByteArray(reHead.size + reBody.size)
        System.arraycopy(reHead, 0, signData, 0, reHead.size)
        System.arraycopy(reBody, 0, signData, reHead.size, reBody.size)
        // The HMAC bytes are returned as a hex string through TransitionUtil.
        return TransitionUtil.parseByte2HexStr(HMACUtil.encodeHmac(signData, key))
    }


    /**
     * 验证签名（解码签名值并与计算出的 HMAC 比较）
     */
    fun verifySign(respHead: ByteArray, respBody: ByteArray, mac: String, key: ByteArray): Boolean{
        // Builds the head-then-body input the same way getSignatureValue does.
        val signData = ByteArray(respHead.size + respBody.size)
        System.arraycopy(respHead, 0, signData, 0, respHead.size)
        System.arraycopy(respBody, 0, signData, respHead.size, respBody.size)
        val received = try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which is
            // reported as a failed check.
            Base64.decode(mac, Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            return false
        }
        // A null HMAC result also counts as a failed check.
        val expected = HMACUtil.encodeHmac(signData, key) ?: return false
        // MessageDigest.isEqual compares the full arrays, and arrays of different lengths are
        // never equal.
        return MessageDigest.isEqual(expected, received)
    }


}
