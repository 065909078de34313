/*
 * Writes HTTP request and response details through LogTool under the "network" tag. log_request
 * opens with a start banner, log_response logs the body, and log_success closes with an end
 * banner; the methods share no state, so that order holds only if callers keep it.
 */
package com.calleza.blekeylib.network

import com.calleza.basealgorithm.util.LogTool

object HttpLogUtil {

    /**
     * 日志打印请求信息
     *
     */
    @JvmStatic
    fun log_request(type: String, url: String, paramsStr: String, head: HashMap<String, String>) {
        LogTool.i(
            "network",
            "=====================网络请求开始========================"
        )
        LogTool.i("network", "type: $type");
        LogTool.i("network", "url: $url");
        // Headers print one per line in HashMap iteration order, which need not match insertion
        // order; an empty map prints none.
        if (head.size > 0) {
            val it: MutableIterator<*> = head.keys.iterator()
            while (it.hasNext()) {
                val key = it.next() as String
                LogTool.i("network", "请求头: " + key + ' ' + head[key]);
            }
        }
        LogTool.i("network", "请求参数: $paramsStr");
    }

    /**
     * 打印响应信息
     *
     * @param text
     */
    @JvmStatic
    fun log_response(text: String) {
        LogTool.i("network", "response: $text")
    }

    /**
     * 打印请求成功后的返回信息
     *
     */
    @JvmStatic
    fun log_success(resultCode: Int, resultMsg: String, code: Int) {
        // If any log call throws, the remaining lines, including the end banner, are skipped and
        // only the stack trace is printed.
        try {
            LogTool.i("network", "resultCode: $resultCode")
            LogTool.i("network", "resultMsg: $resultMsg")
            LogTool.i("network", "response Code: $code");
            LogTool.i(
                "network",
                "====================网络返回结束=========================="
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
