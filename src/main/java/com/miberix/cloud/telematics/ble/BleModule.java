/*
 * Exposes a digital-key Bluetooth SDK to React Native JavaScript: each @ReactMethod turns bridge
 * arguments (ReadableMap, ReadableArray, primitives) into SDK objects, calls the DKAuthSDK
 * singleton, and reports the outcome as a settled Promise and usually also as a named device
 * event. Asynchronous SDK results arrive in callbacks that build fresh WritableMap or
 * WritableArray payloads, emit the event, then resolve or reject. The one mutable field is
 * isSDKInitialized, set by init's callbacks and required by connectVehicle and disconnectVehicle,
 * so init must succeed before those two. Command responses reach JavaScript only through the
 * listener that commandResponseListener registers, never through sendCommand's promise.
 */
package com.miberix.cloud.telematics.ble;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.jiguang.plugins.push.helper.JPushHelper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calleza.blekeylib.DKAuthSDK;
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack;
import com.calleza.blekeylib.callback.ble.DisConnectVehicleCallBack;
import com.calleza.blekeylib.callback.ble.StopKeepLiveCallBack;
import com.calleza.blekeylib.callback.dk.DigitalKeyCallBack;
import com.calleza.blekeylib.callback.dk.SetCurrentDigitalKeyCallBack;
import com.calleza.blekeylib.callback.instruct.ResponseDataCallBack;
import com.calleza.blekeylib.dk.bean.DkCalibrationParamBean;
import com.calleza.blekeylib.dk.bean.DkVheiclInfo;
import com.calleza.blekeylib.dk.bean.OwnerStatusEntiy;
import com.calleza.blekeylib.dk.bean.PermissionBean;
import com.calleza.blekeylib.dk.bean.ShareBean;
import com.calleza.blekeylib.dk.bean.ShareLimitBean;
import com.calleza.blekeylib.dk.bean.entity.ControlVehicleLog;
import com.calleza.blekeylib.dk.bean.entity.DkIdEntity;
import com.calleza.blekeylib.dk.bean.entity.DkInfoList;
import com.calleza.blekeylib.dk.bean.entity.MobileInfo;
import com.calleza.blekeylib.dk.bean.entity.Permission;
import com.calleza.blekeylib.dk.bean.entity.ShareDkEntity;
import com.calleza.blekeylib.dk.bean.entity.Vehicle;
import com.calleza.blekeylib.entity.BleConfiguration;
import com.calleza.blekeylib.entity.DKError;
import com.calleza.blekeylib.entity.DkConfiguration;
import com.calleza.blekeylib.entity.KeepAliveServiceConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Synchronous SDK failures (exceptions thrown by the call itself) are caught per method, reported
 * through sendSDKExceptionEvent and turned into a rejection. Asynchronous failures come back as a
 * DKError that may be null; its description, or UNKNOWN_ERROR_TYPE, becomes both the failure event
 * payload and the rejection message. Wherever a payload is both emitted and resolved, two separate
 * copies are built, because a native WritableMap or WritableArray is consumed once handed to the
 * bridge and cannot be sent a second time.
 */
public class BleModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "BleModule";
    /**
     * Serves two roles: its application context is cast to Application for the SDK's configuration
     * objects, and it supplies the RCTDeviceEventEmitter used for every event here except the two
     * keep-alive stop events. Emitting code checks it for null first, so a missing context drops
     * the event while the promise is still settled.
     */
    private final ReactApplicationContext reactContext;
    /**
     * Fetched once in the constructor and never reassigned, so the null checks at the top of most
     * methods all test that one value; when it is null those methods reject with INIT_ERROR before
     * any SDK call is attempted.
     */
    private final DKAuthSDK dkAuthSDK;
    /**
     * Becomes true only in init's success callback and false in its failure callback.
     * connectVehicle and disconnectVehicle refuse to run while it is false, and the
     * isSDKInitialized method reports it; the other SDK-backed methods do not consult it, so they
     * can be called before init completes and what happens then is up to the SDK.
     */
    private boolean isSDKInitialized = false;


    // 常量定义
    private static class Constants {

        // 初始化常量
        private static final String INIT_ERROR = "DKAuthSDK not initialized";
        /**
         * INIT_ERROR is the rejection code and INIT_ERROR_TYPE the message whenever dkAuthSDK is
         * null. configKeepAliveService writes the same two strings out literally, while
         * openKeepAlive and stopKeepAlive use init_failed as the code, so JavaScript checking for
         * a missing SDK has to accept both codes.
         */
        private static final String INIT_ERROR_TYPE = "SDK Init Error";
        /**
         * Fallback text used when the SDK hands a null DKError to a failure callback; it then
         * appears as both the event payload and the rejection message. It is also what the
         * null-result success paths end up rejecting with, since they route through
         * onFailure(null).
         */
        private static final String UNKNOWN_ERROR_TYPE = "Unknown Error";
        
        // SDK初始化相关
        private static final String ERR_INIT_FAILED = "init_failed";

        // SDK初始化配置常量
        private static final String REQ_HEADER = "requestHeader";
        /**
         * Keys that init reads from its config map. userId is the only one whose absence is
         * logged, and it may arrive as text or as a number; baseUrl, requestHeader, isLog,
         * accessKey and secretKey are each applied only when present, so an absent key leaves that
         * DkConfiguration setter uncalled.
         */
        private static final String UID = "userId";
        private static final String BURL = "baseUrl";
        private static final String A_KEY = "accessKey";
        private static final String S_KEY = "secretKey";
        private static final String IS_LOG = "isLog";

        // SDK蓝牙配置常量
        private static final String CFG_VALID_MTU = "validMTULength";
        /**
         * setConfig will not build a BLE configuration unless all seven of these keys are present;
         * the two MTU lengths and both timeouts are read as ints and the three UUIDs as strings,
         * then copied one to one onto the builder.
         */
        private static final String CFG_MAX_MTU = "maxMTULength";
        private static final String CFG_SERVICE_UUID = "serviceUUID";
        private static final String CFG_READ_UUID = "readUUID";
        private static final String CFG_WRITE_UUID = "writeUUID";
        private static final String CFG_SCAN_TIMEOUT = "scanTimeOut";
        private static final String CFG_SEND_TIMEOUT = "sendTimeOut";
        
        // SDK配置相关错误
        private static final String ERR_SET_CONFIG_EXCEPTION = "setConfig_exception";
        /**
         * Shared rejection code for a missing required key in setConfig and
         * configKeepAliveService; in both, the rejection happens before any value is read and
         * before any SDK call is made.
         */
        private static final String ERR_CONFIG_PARAM_MISSING = "config_param_missing";
        
        // 连接车辆相关错误
        private static final String ERR_CONNECT_FAILED = "connectVehicle_failed";
        
        // 断开车辆连接相关错误
        private static final String ERR_DISCONNECT_FAILED = "disconnectVehicle_failed";
        
        // 蓝牙状态相关错误
        private static final String ERR_BLE_STATE = "getBleState_exception";

        // 标校参数相关常量
        private static final String CAR_INSIDER = "carInsider";
        /**
         * Calibration keys serve both directions: getCalibrationParam writes all nine into its
         * result, while modifyUserCalibrationParam reads only the eight position keys, so
         * calibrationTag is output only and a calibrationTag sent from JavaScript is ignored.
         */
        private static final String CAR_L_UNLOCK = "leftUnlock";
        private static final String CAR_R_UNLOCK = "rightUnlock";
        private static final String CAR_T_UNLOCK = "tailUnlock";
        private static final String CAR_L_LOCK = "leftLock";
        private static final String CAR_R_LOCK = "rightLock";
        private static final String CAR_T_LOCK = "tailLock";
        private static final String CAR_A_LOCK = "allLock";
        private static final String CAR_C_TAG = "calibrationTag";

        // 标校相关错误
        private static final String ERR_CALIB_DOWNLOAD_FAILED = "calibrationParamDownload_failed";
        /**
         * These codes tag rejections from the calibration methods; modifyUserCalibrationParam uses
         * its code only for SDK-reported failures and a separate literal code when the SDK call
         * throws, while the other three use theirs for both cases.
         */
        private static final String ERR_GET_CALIB_FAILED = "getCalibrationParam_failed";
        private static final String ERR_MODIFY_CALIB_FAILED = "modifyUserCalibrationParam_failed";
        private static final String ERR_RECOVER_CALIB_FAILED = "recoverCalibrationParam_failed";

        // 发送命令相关错误
        private static final String ERR_CMD = "sendCommand_exception";

        // 清除数据相关错误
        private static final String ERR_CLEAR_DATA = "clearData_exception";

        // 日志记录相关常量
        private static final String L_P_NUM = "phoneNumber";
        /**
         * Per-entry keys read by controlLogUpload, alongside the shared userId and dkId keys.
         * bleConnectStatus is the only one read as an int; the rest, including the send and
         * response times, are read as strings, so JavaScript must pass those times already
         * formatted as text.
         */
        private static final String L_CC_MES = "commendControlMes";
        private static final String L_CS_TIME = "commendSendTime";
        private static final String L_BLE_STATUS = "bleConnectStatus";
        private static final String L_CTRL_RES = "controlResult";
        private static final String L_C_RESP_TIME = "commendResTime";

        // 上传日志相关错误
        private static final String ERR_LOG_UPLOAD_FAILED = "controlLogUpload_failed";
        
        // 车辆与设备信息相关常量
        private static final String N_DK_ID = "dkId";
        /**
         * Keys for key-sharing data. shareDigitalKey reads vin, startTime, endTime, keyType,
         * times, sharePhoneNumber and shareUserName from its input, while the two list methods
         * write dkId, vin, mobileId, userId, the three times, keyType, times, status,
         * changeStatus, isDownLoaded, phoneNumber and remark for each entry they return.
         */
        private static final String N_START_TIME = "startTime";
        private static final String N_END_TIME = "endTime";
        private static final String N_REQ_TIME = "requestTime";
        private static final String N_KEY_TYPE = "keyType";
        private static final String N_TIMES = "times";
        private static final String N_STATUS = "status";
        private static final String N_C_STATUS = "changeStatus";
        private static final String N_ISDOWNLOADED = "isDownLoaded";
        private static final String L_REMARK = "remark";
        private static final String N_SHARE_PHONT_NUMBER = "sharePhoneNumber";
        private static final String N_SHARE_USER_NAME = "shareUserName";
        private static final String N_RECIPIENT = "recipient";

        public static final String N_M_ID = "mobileId";
        
        // 车辆与设备信息相关错误
        private static final String ERR_GET_VEHICLE_LIST_FAILED = "getVehicleList_failed";

        // 权限相关错误
        private static final String ERR_PERMISSIONS_FAILED = "getVehiclePermissions_failed";

        // 权限相关常量
        private static final String P_LIST = "permissionList";
        /**
         * getVehiclePermissions writes permissionType, permissionMask, permissionDescription and
         * isChoice under these names, and shareDigitalKey reads the same names back. The
         * shared-key list methods emit only mask and description per permission, so their entries
         * lack the type and isChoice that shareDigitalKey requires.
         */
        private static final String P_MASK = "permissionMask";
        private static final String P_TYPE = "permissionType";
        private static final String N_VIN = "vin";
        private static final String P_DES = "permissionDescription";
        private static final String P_IS_CHOICE = "isChoice";
        private static final String P_BEAN = "permissionBean";
        private static final String ERR_SHARE_LIMIT_FAILED = "getShareDigitalKeyLimit_failed";

        /**
         * configKeepAliveService requires all three keys; title and context are read as strings
         * and icon is read as an int and handed to setIcon unchanged.
         */
        private static final String KEEP_ALIVE_TITLE = "title";
        private static final String KEEP_ALIVE_CONTEXT = "context";
        private static final String KEEP_ALIVE_ICON = "icon";

        // 保活服务相关常量
        private static final String ERR_OPEN_KEEP_ALIVE_FAILED = "openKeepAlive_failed";
        /**
         * stopKeepAlive uses this code both for an SDK-reported failure and for an exception
         * thrown by stopKeepLive; the open counterpart is used only when openKeepLive throws,
         * because that call takes no callback.
         */
        private static final String ERR_STOP_KEEP_ALIVE_FAILED = "stopKeepAlive_failed";


        // ===== 事件名称常量 =====
        private static final String EVT_INIT_STATUS = "onInitStatusChange";
        // 车辆连接相关事件
        private static final String EVT_CONNECT_SUCCESS = "onConnectVehicleSuccess";
        /**
         * Connection results: the success event carries a null payload and the two failure events
         * carry the error text. A failed connect emits one of the two failure events, chosen by
         * checkIsPairingError.
         */
        private static final String EVT_CONNECT_FAIL = "onConnectVehicleFailure";
        private static final String EVT_CONNECT_PAIRING_ERROR = "onConnectVehiclePairingError";

        /**
         * The two stop-keep-alive events are sent through JPushHelper.sendEvent, not through the
         * reactContext emitter that every other event here uses, so their delivery depends on that
         * helper.
         */
        private static final String EVT_STOP_KEEP_ALIVE_SUCCESS = "onStopKeepAliveSuccess";

        // 车辆断开连接相关事件
        private static final String EVT_DISCONNECT_SUCCESS = "onDisconnectVehicleSuccess";
        private static final String EVT_DISCONNECT_FAIL = "onDisconnectVehicleFailure";

        private static final String EVT_STOP_KEEP_ALIVE_FAILURE = "onStopKeepAliveFailure";

        // 蓝牙状态相关事件
        private static final String EVT_BLE_STATE = "onBleStateChange";

        // 标校相关事件
        private static final String EVT_CALIB_DOWNLOAD_SUCCESS = "onCalibrationParamDownloadSuccess";
        /**
         * Each calibration operation has its own success and failure pair; successes carry the SDK
         * value (an Integer, a map or a Boolean) and failures the error text, mirroring what the
         * promise receives.
         */
        private static final String EVT_CALIB_DOWNLOAD_FAIL = "onCalibrationParamDownloadFailure";
        private static final String EVT_GET_CALIB_SUCCESS = "onGetCalibrationParamSuccess";
        private static final String EVT_GET_CALIB_FAIL = "onGetCalibrationParamFailure";
        private static final String EVT_MODIFY_CALIB_SUCCESS = "onModifyUserCalibrationParamSuccess";
        private static final String EVT_MODIFY_CALIB_FAIL = "onModifyUserCalibrationParamFailure";
        private static final String EVT_RECOVER_CALIB_SUCCESS = "onRecoverCalibrationParamSuccess";
        private static final String EVT_RECOVER_CALIB_FAIL = "onRecoverCalibrationParamFailure";

        // 命令响应相关事件
        private static final String EVT_CMD_RESP = "onCommandResponseData";
        /**
         * All four command-response events come from the callback installed by
         * commandResponseListener; sendCommand itself emits none of them.
         */
        private static final String EVT_CMD_RESP_FAILURE = "onCommandResponseFailure";
        private static final String EVT_CMD_NO_PERMISSION = "onCommandResponseNoPermission";
        private static final String EVT_CMD_TIMEOUT = "onCommandResponseTimeout";

        // 日志上传相关事件
        private static final String EVT_LOG_UPLOAD_SUCCESS = "onControlLogUploadSuccess";
        private static final String EVT_LOG_UPLOAD_FAIL = "onControlLogUploadFailure";
        
        // 车辆列表相关事件
        private static final String EVT_GET_VEHICLE_LIST_SUCCESS = "onGetVehicleListSuccess";
        /**
         * onGetVehicleListSuccess is also emitted with a null payload when the SDK reports success
         * without data, so listeners must accept null.
         */
        private static final String EVT_GET_VEHICLE_LIST_FAIL = "onGetVehicleListFailure";

        // 激活数字钥匙相关事件
        private static final String EVT_ACTIVATE_KEY_SUCCESS = "onActivateDigitalKeySuccess";
        private static final String EVT_ACTIVATE_KEY_FAIL = "onActivateDigitalKeyFailure";
        private static final String EVT_PERMISSIONS_SUCCESS = "onGetVehiclePermissionsSuccess";
        private static final String EVT_PERMISSIONS_FAIL = "onGetVehiclePermissionsFailure";
        
        // 下载钥匙相关事件
        private static final String EVT_DOWNLOAD_KEY_SUCCESS = "onDownloadDigitalKeySuccess";
        private static final String EVT_DOWNLOAD_KEY_FAIL = "onDownloadDigitalKeyFailure";
        
        /**
         * One event covers both outcomes of setCurrentDigitalKey: its payload is true on success
         * and false on failure.
         */
        private static final String EVT_SET_CUR_KEY = "onSetCurrentDigitalKey";
        private static final String EVT_SHARE_LIMIT_SUCCESS = "onGetShareDigitalKeyLimitSuccess";
        private static final String EVT_SHARE_LIMIT_FAIL = "onGetShareDigitalKeyLimitFailure";
        
        // 分享钥匙相关事件
        private static final String EVT_SHARE_KEY_SUCCESS = "onShareDigitalKeySuccess";
        private static final String EVT_SHARE_KEY_FAIL = "onShareDigitalKeyFailure";
        private static final String EVT_REPEAL_SHARE_KEY_SUCCESS = "onRepealShareDigitalKeySuccess";
        private static final String EVT_REPEAL_SHARE_KEY_FAIL = "onRepealShareDigitalKeyFailure";
        private static final String EVT_GET_SHARED_KEY_LIST_SUCCESS = "onGetSharedDigitalKeyListSuccess";
        private static final String EVT_GET_SHARED_KEY_LIST_FAIL = "onGetSharedDigitalKeyListFailure";

        /**
         * onGetOwnerDigitalKeyStatusFailure is the only way to see that query's error text,
         * because getOwnerDigitalKeyStatus resolves null instead of rejecting when the SDK reports
         * failure.
         */
        private static final String EVT_GET_OWNER_KEY_STATUS_SUCCESS = "onGetOwnerDigitalKeyStatusSuccess";
        private static final String EVT_GET_OWNER_KEY_STATUS_FAIL = "onGetOwnerDigitalKeyStatusFailure";
        private static final String EVT_GET_OWNER_AUTH_KEY_LIST_SUCCESS = "onGetOwnerAuthorizationDigitalKeyListSuccess";
        private static final String EVT_GET_OWNER_AUTH_KEY_LIST_FAIL = "onGetOwnerAuthorizationDigitalKeyListFailure";
        private static final String EVT_DELETE_OWNER_AUTH_KEY_SUCCESS = "onDeleteOwnerAuthorizationDigitalKeySuccess";
        private static final String EVT_DELETE_OWNER_AUTH_KEY_FAIL = "onDeleteOwnerAuthorizationDigitalKeyFailure";
        private static final String EVT_GET_DEVICE_LIST_SUCCESS = "onGetDeviceListSuccess";
        private static final String EVT_GET_DEVICE_LIST_FAIL = "onGetDeviceListFailure";

        // 取消设备相关事件
        private static final String EVT_CANCEL_DEVICE_SUCCESS = "onCancelDeviceSuccess";
        private static final String EVT_CANCEL_DEVICE_FAIL = "onCancelDeviceFailure";
        // 归还钥匙相关事件
        private static final String EVT_GIVE_BACK_KEY_SUCCESS = "onGiveBackDigitalKeySuccess";
        private static final String EVT_GIVE_BACK_KEY_FAIL = "onGiveBackDigitalKeyFailure";


        // 日志开关
        private static final boolean ENABLE_LOGGING = true;
        /**
         * sendCommand and commandResponseListener call Log directly under this tag, so their
         * output is not governed by ENABLE_LOGGING the way the logD to logE helpers are.
         */
        private static final String LOG_TAG = "BleModule";
    }

    // 构造函数
    public BleModule(ReactApplicationContext reactContext) {
        // The React context goes to the superclass as well as to the field; the base class keeps
        // its own reference, which the bridge uses to reach this module.
        super(reactContext);
        this.reactContext = reactContext;
        // Obtained once per module instance; if this returns null the module still constructs, and
        // most methods then reject straight away with INIT_ERROR.
        this.dkAuthSDK = DKAuthSDK.Companion.getInstance();
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name, for example NativeModules.BleModule, so
        // changing the constant breaks every JavaScript caller.
        return MODULE_NAME;
    }

    @ReactMethod
    public void init(ReadableMap config, Promise promise) {
        logD("开始初始化数字钥匙SDK");
        
        // Checked before any config key is read, so a missing SDK rejects without building a
        // configuration and without emitting onSDKException.
        if (dkAuthSDK == null) {
            logE("DKAuthSDK未初始化，拒绝请求");
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        // Everything up to the initDigitalKeySDK call runs inside this try: a wrongly typed value,
        // a userId that is neither text nor number, or an SSLContext failure all end in the catch,
        // which emits onSDKException and rejects with init_exception; initDigitalKeySDK is then
        // never called and isSDKInitialized keeps its previous value.
        try {
            // 只记录参数名，避免密钥写入日志
            logD("接收到的配置参数: " + config.toHashMap().keySet());
            DkConfiguration dkConfiguration = new DkConfiguration();
            // The SDK configuration needs the Application; the application context of a React
            // application context is the app's Application object, which is what the cast relies
            // on.
            dkConfiguration.setApplication((Application) reactContext.getApplicationContext());
            logD("设置Application上下文");

            // userId arrives from JavaScript as text or as a number. Example: userId 12345 makes
            // getString throw, getDouble returns 12345.0, the long cast drops the fraction and
            // userId becomes the text 12345; 12.9 would become 12. A value of neither type throws
            // the RuntimeException into the outer catch and init rejects. A missing userId is only
            // logged, and init goes on without setting it.
            if (config.hasKey(Constants.UID)) {
                // 兼容处理：如果userId是数字，转换为字符串
                String userId;
                try {
                    userId = config.getString(Constants.UID);
                } catch (Exception e) {
                    // 如果getString()失败，尝试获取double并转换为字符串
                    try {
                        double numericUserId = config.getDouble(Constants.UID);
                        // Casting through long rather than printing the double keeps a trailing .0
                        // out of the id; integers beyond 2^53 have already lost precision on the
                        // JavaScript side before they get here.
                        userId = String.valueOf((long)numericUserId);
                        logW("用户ID从数字转换为字符串: " + userId);
                    } catch (Exception ex) {
                        logE("无法获取用户ID，类型转换失败: " + ex.getMessage());
                        throw new RuntimeException("用户ID参数类型错误，必须是字符串或数字类型");
                    }
                }
                
                dkConfiguration.setUserId(userId);
                logW("设置用户ID: " + userId);
            } else {
                logW("缺少必填参数" + Constants.UID);
            }
            // 可选参数 - 检查并设置BaseUrl
            if (config.hasKey(Constants.BURL)) {
                // baseUrl is logged in full, unlike accessKey and secretKey below, whose values
                // are never logged.
                String baseUrl = config.getString(Constants.BURL);
                dkConfiguration.setBaseUrl(baseUrl);
                logD("设置基础URL: " + baseUrl);
            }

            // 可选参数 - 检查并设置请求头
            if (config.hasKey(Constants.REQ_HEADER)) {
                // Header values are read with getString, so a non-text value throws and fails the
                // whole init. If requestHeader is present but its map is null, the loop is skipped
                // and an empty header map is still passed to setRequestHeader.
                ReadableMap requestHeaderMap = config.getMap(Constants.REQ_HEADER);
                HashMap<String, String> requestHeaderHashMap = new HashMap<>(128);
                if (requestHeaderMap != null) {
                    Set<String> keys = requestHeaderMap.toHashMap().keySet();
                    for (String key : keys) {
                        String value = requestHeaderMap.getString(key);
                        requestHeaderHashMap.put(key, value);
                    }
                }
                dkConfiguration.setRequestHeader(requestHeaderHashMap);
                // Only header names are logged, keeping header values out of the log.
                logD("设置请求头: " + requestHeaderHashMap.keySet());
            }

            // 可选参数 - 检查并设置日志开关
            if (config.hasKey(Constants.IS_LOG)) {
                boolean isLog = config.getBoolean(Constants.IS_LOG);
                dkConfiguration.setLog(isLog);
                logD("设置日志开关: " + isLog);
            }

            // 可选参数 - 检查并设置AccessKey
            if (config.hasKey(Constants.A_KEY)) {
                // The access and secret keys are copied without logging their values; the log
                // records only that each was set.
                dkConfiguration.setAccessKey(config.getString(Constants.A_KEY));
                logD("设置访问密钥");
            }

            // 可选参数 - 检查并设置SecretKey
            if (config.hasKey(Constants.S_KEY)) {
                dkConfiguration.setSecretKey(config.getString(Constants.S_KEY));
                logD("设置密钥");
            }

            // A new SSLContext for the TLS protocol is created on every init call and handed to
            // the configuration; if the platform cannot supply TLS, getInstance throws and the
            // outer catch rejects init.
            dkConfiguration.setSslContext(SSLContext.getInstance("TLS"));

            logD("开始调用SDK初始化方法");
            // The promise settles inside these callbacks, not when initDigitalKeySDK returns. Both
            // paths update isSDKInitialized and emit onInitStatusChange before settling, so a
            // listener and an awaiting caller see the same outcome; a later failed init resets the
            // flag to false even after an earlier success.
            dkAuthSDK.initDigitalKeySDK(dkConfiguration, new DigitalKeyCallBack<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean aBoolean) {
                    logI("数字钥匙SDK初始化成功");
                    isSDKInitialized = true;
                    sendInitStatus(true);
                    // Resolves with the SDK's Boolean, which can be null even though the flag was
                    // just set to true.
                    promise.resolve(aBoolean);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String errorMsg = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    logE("数字钥匙SDK初始化失败: " + errorMsg);
                    isSDKInitialized = false;
                    sendInitStatus(false);
                    promise.reject(Constants.ERR_INIT_FAILED, errorMsg);
                }
            });

        } catch (Exception e) {
            logE("数字钥匙SDK初始化异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("initDigitalKeySDK", e.getMessage());
            promise.reject("init_exception", e.getMessage());
        }
    }

    @ReactMethod
    public void setConfig(ReadableMap config, Promise promise) {
        logD("开始设置蓝牙配置");
        
        try {
            logD("接收到的蓝牙配置参数: " + config.toString());
            // The builder is created before validation and dropped if a key is missing; the SDK is
            // configured only after every value has been read and copied onto it.
            BleConfiguration.bleBuilder bleBuilder = new BleConfiguration.bleBuilder();
            
            // 验证必需参数是否存在
            if (!config.hasKey(Constants.CFG_VALID_MTU) || !config.hasKey(Constants.CFG_MAX_MTU) ||
                !config.hasKey(Constants.CFG_SERVICE_UUID) || !config.hasKey(Constants.CFG_READ_UUID) ||
                !config.hasKey(Constants.CFG_WRITE_UUID) || !config.hasKey(Constants.CFG_SCAN_TIMEOUT) ||
                !config.hasKey(Constants.CFG_SEND_TIMEOUT)) {
                // Reached when any of the seven keys is absent: the promise rejects with
                // config_param_missing and configeBleService is not called, so the previous BLE
                // configuration is left in place.
                logE("缺少必填的蓝牙配置参数");
                promise.reject(Constants.ERR_CONFIG_PARAM_MISSING, "Missing required BleConfiguration parameter");
                return;
            }
            
            // 通过 String key 获取参数
            int validMTULength = config.getInt(Constants.CFG_VALID_MTU);
            // Numbers are read with getInt and the UUIDs with getString; a value of the wrong type
            // throws, and the catch emits onSDKException and rejects with setConfig_exception.
            int maxMTULength = config.getInt(Constants.CFG_MAX_MTU);
            String serviceUUID = config.getString(Constants.CFG_SERVICE_UUID);
            String readUUID = config.getString(Constants.CFG_READ_UUID);
            String writeUUID = config.getString(Constants.CFG_WRITE_UUID);
            int scanTimeOut = config.getInt(Constants.CFG_SCAN_TIMEOUT);
            int sendTimeOut = config.getInt(Constants.CFG_SEND_TIMEOUT);

            bleBuilder.validMTULength(validMTULength);
            bleBuilder.MaxMTULength(maxMTULength);
            bleBuilder.serviceUUID(serviceUUID);
            bleBuilder.readUUID(readUUID);
            bleBuilder.writeUUID(writeUUID);
            bleBuilder.scanTimeOut(scanTimeOut);
            bleBuilder.sendTimeOut(sendTimeOut);

            logD("蓝牙配置参数: validMTU=" + validMTULength + ", maxMTU=" + maxMTULength + 
                 ", serviceUUID=" + serviceUUID + ", readUUID=" + readUUID + 
                 ", writeUUID=" + writeUUID + ", scanTimeout=" + scanTimeOut + ", sendTimeout=" + sendTimeOut);
            
            // Applied synchronously with no SDK callback, so the promise resolves true as soon as
            // configeBleService returns without throwing.
            dkAuthSDK.configeBleService(bleBuilder.build());
            logI("蓝牙配置设置成功");
            promise.resolve(true);
        } catch (Exception e) {
            logE("蓝牙配置设置异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("configeBleService", e.getMessage());
            promise.reject(Constants.ERR_SET_CONFIG_EXCEPTION, e.getMessage());
        }
    }

    @ReactMethod
    public void destroy(Promise promise) {
        // Only notifies JavaScript: it emits onInitStatusChange with false and resolves true,
        // calls nothing on the SDK and leaves isSDKInitialized as it was, so the isSDKInitialized
        // method can still report true afterwards.
        sendInitStatus(false);
        promise.resolve(true);
    }

    @ReactMethod
    public void configKeepAliveService(ReadableMap config, Promise promise) {
        logD("开始配置保活服务");
        
        // 首先检查DKAuthSDK实例是否存在
        if (dkAuthSDK == null) {
            logE("DKAuthSDK未初始化，拒绝保活服务配置请求");
            // Same code and message as the INIT_ERROR constants, written out literally.
            promise.reject("DKAuthSDK not initialized", "SDK Init Error");
            return;
        }

        try {
            logD("接收到的保活服务配置参数: " + config.toString());
            KeepAliveServiceConfigure serviceConfigure = new KeepAliveServiceConfigure();
            // The Application is attached before the required keys are checked; when a key is
            // missing this configure object is discarded and configeKeepAliveService is not
            // called.
            serviceConfigure.setApplication((Application) reactContext.getApplicationContext());
            // 检查必要参数是否存在
            if (!config.hasKey(Constants.KEEP_ALIVE_TITLE) || !config.hasKey(Constants.KEEP_ALIVE_CONTEXT) || !config.hasKey(Constants.KEEP_ALIVE_ICON)) {
                logE("缺少必填的保活服务配置参数");
                promise.reject(Constants.ERR_CONFIG_PARAM_MISSING, "Missing required Configure parameter");
                return;
            }

            String title = config.getString(Constants.KEEP_ALIVE_TITLE);
            String context = config.getString(Constants.KEEP_ALIVE_CONTEXT);
            // icon must be a number from JavaScript; getInt on a text value throws and the call
            // rejects with setConfig_exception, the same code setConfig uses.
            int iconId = config.getInt(Constants.KEEP_ALIVE_ICON);

            serviceConfigure.setTitle(title);
            serviceConfigure.setContext(context);
            serviceConfigure.setIcon(iconId);

            logD("保活服务配置参数: title=" + title + ", context=" + context + ", icon=" + iconId);
            // Synchronous like configeBleService, so the promise resolves true when the call
            // returns. This only configures; openKeepAlive makes the separate openKeepLive call.
            dkAuthSDK.configeKeepAliveService(serviceConfigure);
            logI("保活服务配置成功");
            promise.resolve(true);
        } catch (Exception e) {
            logE("保活服务配置异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("configeKeepAliveService", e.getMessage());
            promise.reject(Constants.ERR_SET_CONFIG_EXCEPTION, e.getMessage());
        }

    }

    // 连接车辆
    @ReactMethod
    public void connectVehicle(Promise promise) {
        logD("开始连接车辆");
        if (dkAuthSDK == null) {
            logE("DKAuthSDK实例为空，拒绝连接车辆请求");
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        // 检查SDK是否已初始化
        if (!isSDKInitialized) {
            // Connecting also needs a completed init. The rejection reuses the INIT_ERROR code but
            // says SDK not initialized, which tells it apart from the null-instance case above.
            logE("DKAuthSDK未完成初始化，拒绝连接车辆请求");
            promise.reject(Constants.INIT_ERROR, "SDK not initialized");
            return;
        }
        
        try {
            // The promise settles in the callback, not when connectVehicle returns. On success
            // onConnectVehicleSuccess is emitted with a null payload and the promise resolves
            // true.
            dkAuthSDK.connectVehicle(new ConnectVehicleCallBack() {
                @Override
                public void onSuccess() {
                    logI("车辆连接成功");
                    // 发送独立的成功事件
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_CONNECT_SUCCESS, null);
                    }
                    promise.resolve(true);
                }

                @Override
                public void onFailure(@Nullable DKError error) {
                    String errorMsg = error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    // When the SDK passes no error object, the code is logged as -1 and the
                    // message falls back to UNKNOWN_ERROR_TYPE.
                    logE("车辆连接失败: " + errorMsg + ", errorCode: " + (error != null ? error.getErrorCode() : -1));
                    
                    // 检测是否为配对错误
                    boolean isPairingError = checkIsPairingError(error);
                    
                    // One failure event is emitted, pairing or ordinary depending on
                    // checkIsPairingError, and in both cases the promise rejects with
                    // connectVehicle_failed carrying the same message.
                    if (reactContext != null) {
                        if (isPairingError) {
                            // 如果是配对错误，发送独立的配对错误事件
                            logI("检测到配对错误，发送独立事件");
                            reactContext
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(Constants.EVT_CONNECT_PAIRING_ERROR, errorMsg);
                        } else {
                            // 如果不是配对错误，发送普通失败事件
                            reactContext
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(Constants.EVT_CONNECT_FAIL, errorMsg);
                        }
                    }
                    promise.reject(Constants.ERR_CONNECT_FAILED, errorMsg);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown synchronously by connectVehicle land here; asynchronous
            // failures go through onFailure above.
            logE("SDK连接车辆调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("connectVehicle", e.getMessage());
            promise.reject(Constants.ERR_CONNECT_FAILED, "SDK连接车辆调用异常: " + e.getMessage());
        }
    }

    // 断开连接
    @ReactMethod
    public void disconnectVehicle(Promise promise) {
        logD("开始断开车辆连接");
        if (dkAuthSDK == null) {
            logE("DKAuthSDK实例为空，拒绝断开车辆连接请求");
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        // 检查SDK是否已初始化
        if (!isSDKInitialized) {
            // Same two-stage guard as connectVehicle: the instance is checked first, then the init
            // flag.
            logE("DKAuthSDK未完成初始化，拒绝断开车辆连接请求");
            promise.reject(Constants.INIT_ERROR, "SDK not initialized");
            return;
        }
        
        try {
            // The failure method is spelled onFailiure because that is the name
            // DisConnectVehicleCallBack declares; with @Override a renamed method would not
            // compile.
            dkAuthSDK.disconnectVehicle(new DisConnectVehicleCallBack() {
                @Override
                public void onFailiure(@Nullable DKError error) {
                    String errorMsg = error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    logE("断开车辆连接失败: " + errorMsg);
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_DISCONNECT_FAIL, errorMsg);
                    }
                    promise.reject(Constants.ERR_DISCONNECT_FAILED, errorMsg);
                }

                @Override
                public void onSuccess() {
                    logI("断开车辆连接成功");
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_DISCONNECT_SUCCESS, null);
                    }
                    // Success emits onDisconnectVehicleSuccess with a null payload before
                    // resolving true; failure emits the error text and rejects with
                    // disconnectVehicle_failed.
                    promise.resolve(true);
                }
            });
        } catch (Exception e) {
            logE("SDK断开车辆连接调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("disconnectVehicle", e.getMessage());
            promise.reject(Constants.ERR_DISCONNECT_FAILED, "SDK断开车辆连接调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void isSDKInitialized(Promise promise) {
        // Reports only the flag set by init's callbacks, not whether dkAuthSDK exists.
        promise.resolve(isSDKInitialized);
    }

    // 获取蓝牙状态
    @ReactMethod
    public void getBleState(@Nullable Boolean onlyListen, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // A null onlyListen counts as false. With true, a listener is registered that emits
            // onBleStateChange for each state the SDK reports, and the promise resolves true
            // rather than a state; with false, a null listener is passed and the promise resolves
            // with whatever getBleState returns directly.
            if (onlyListen == null ? false : onlyListen) {
                // 如果 onlyListen 为 true，则注册监听器
                dkAuthSDK.getBleState(bleState -> {
                    // 蓝牙状态回调
                    logI("获取蓝牙状态回调: " + bleState);
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_BLE_STATE, bleState);
                    }
                });
                promise.resolve(true);
            } else {
                promise.resolve(dkAuthSDK.getBleState(null));
            }
        } catch (Exception e) {
            logE("SDK获取蓝牙状态调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getBleState", e.getMessage());
            promise.reject(Constants.ERR_BLE_STATE, "SDK获取蓝牙状态调用异常: " + e.getMessage());
        }
    }

    // 检查蓝牙是否开启
    @ReactMethod
    public void isBluetoothEnabled(Promise promise) {
        // Works without the SDK: it reads the platform Bluetooth adapter directly, so it can be
        // called before init and never emits onSDKException.
        try {
            // 获取蓝牙适配器
            android.bluetooth.BluetoothAdapter bluetoothAdapter;
            // From API 31 (S) the adapter comes from BluetoothManager, below that from the static
            // getDefaultAdapter. A missing manager or adapter, as on a device without Bluetooth,
            // resolves false rather than rejecting, so false means either switched off or
            // unavailable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                android.bluetooth.BluetoothManager bluetoothManager =
                    (android.bluetooth.BluetoothManager) reactContext.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    promise.resolve(false);
                    return;
                }
                bluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            }

            // 检查蓝牙适配器是否存在且开启
            if (bluetoothAdapter == null) {
                promise.resolve(false);
            } else {
                promise.resolve(bluetoothAdapter.isEnabled());
            }
        } catch (Exception e) {
            logE("检查蓝牙是否开启异常: " + e.getMessage(), e);
            // Any exception rejects with BLUETOOTH_CHECK_ERROR, a code used by no other method
            // here.
            promise.reject("BLUETOOTH_CHECK_ERROR", "检查蓝牙状态失败: " + e.getMessage());
        }
    }

    // 获取电子密钥的pin码
    @ReactMethod
    public void getBlePin(String vin, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // The SDK result is turned into text with String.valueOf whatever its type; an empty
            // string rejects with PIN_ERROR and any other text resolves as the PIN.
            String res = String.valueOf(dkAuthSDK.getBlePin(vin));
            
            if (!res.isEmpty()) {
                promise.resolve(res);
            } else {
                promise.reject("PIN_ERROR", "Failed to get PIN code");
            }
        } catch (Exception e) {
            logE("SDK获取蓝牙PIN调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getBlePin", e.getMessage());
            promise.reject("PIN_ERROR", "SDK获取蓝牙PIN调用异常: " + e.getMessage());
        }
    }

    /**
     * vin is passed to the SDK unchanged. The Integer the SDK reports is both emitted and resolved
     * as is.
     */
    @ReactMethod
    public void  calibrationParamDownload(String vin, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // 调用SDK方法，传递回调

            dkAuthSDK.calibrationParamDownload(vin, new DigitalKeyCallBack<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_CALIB_DOWNLOAD_SUCCESS, integer);
                    }
                    promise.resolve(integer);
                }

                @Override
                public void onFailure(@Nullable DKError error) {
                    // Failure emits onCalibrationParamDownloadFailure with the error text and
                    // rejects with calibrationParamDownload_failed carrying that same text.
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_CALIB_DOWNLOAD_FAIL, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                    }
                    promise.reject(Constants.ERR_CALIB_DOWNLOAD_FAILED, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                }
            });
        } catch (Exception e) {
            logE("SDK校准参数下载调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("calibrationParamDownload", e.getMessage());
            promise.reject(Constants.ERR_CALIB_DOWNLOAD_FAILED, "SDK校准参数下载调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getCalibrationParam(String dkId, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // 调用SDK方法，传递回调
            dkAuthSDK.getCalibrationParam(dkId, new DigitalKeyCallBack<DkCalibrationParamBean>() {
                @Override
                public void onSuccess(DkCalibrationParamBean dkCalibrationParamBean) {


                    // 发送事件到React Native
                    if (reactContext != null) {
                        // The event map is built only when reactContext exists, while the promise
                        // map below is always built; both hold the same nine ints, in separate
                        // objects because a WritableMap cannot cross the bridge twice.
                        WritableMap data = Arguments.createMap();
                        data.putInt(Constants.CAR_INSIDER, dkCalibrationParamBean.getCarInsider());
                        data.putInt(Constants.CAR_L_UNLOCK, dkCalibrationParamBean.getLeftUnlock());
                        data.putInt(Constants.CAR_R_UNLOCK, dkCalibrationParamBean.getRightUnlock());
                        data.putInt(Constants.CAR_T_UNLOCK, dkCalibrationParamBean.getTailUnlock());
                        data.putInt(Constants.CAR_L_LOCK, dkCalibrationParamBean.getLeftLock());
                        data.putInt(Constants.CAR_R_LOCK, dkCalibrationParamBean.getRightLock());
                        data.putInt(Constants.CAR_T_LOCK, dkCalibrationParamBean.getTailLock());
                        data.putInt(Constants.CAR_A_LOCK, dkCalibrationParamBean.getAllLock());
                        data.putInt(Constants.CAR_C_TAG, dkCalibrationParamBean.getCalibrationTag());
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GET_CALIB_SUCCESS, data);
                    }
                    
                    WritableMap result = Arguments.createMap();

                    result.putInt(Constants.CAR_INSIDER, dkCalibrationParamBean.getCarInsider());
                    result.putInt(Constants.CAR_L_UNLOCK, dkCalibrationParamBean.getLeftUnlock());
                    result.putInt(Constants.CAR_R_UNLOCK, dkCalibrationParamBean.getRightUnlock());
                    result.putInt(Constants.CAR_T_UNLOCK, dkCalibrationParamBean.getTailUnlock());
                    result.putInt(Constants.CAR_L_LOCK, dkCalibrationParamBean.getLeftLock());
                    result.putInt(Constants.CAR_R_LOCK, dkCalibrationParamBean.getRightLock());
                    result.putInt(Constants.CAR_T_LOCK, dkCalibrationParamBean.getTailLock());
                    result.putInt(Constants.CAR_A_LOCK, dkCalibrationParamBean.getAllLock());
                    result.putInt(Constants.CAR_C_TAG, dkCalibrationParamBean.getCalibrationTag());

                    promise.resolve(result);
                }

                // Declared without @Nullable, yet a null error is still handled by falling back to
                // UNKNOWN_ERROR_TYPE in both the event and the rejection.
                @Override
                public void onFailure(DKError error) {

                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GET_CALIB_FAIL, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                    }
                    promise.reject(Constants.ERR_GET_CALIB_FAILED, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                }
            });
        } catch (Exception e) {
            logE("SDK获取校准参数调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getCalibrationParam", e.getMessage());
            promise.reject(Constants.ERR_GET_CALIB_FAILED, "SDK获取校准参数调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void modifyUserCalibrationParam(String dkId, ReadableMap config, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // 构建参数对象
            DkCalibrationParamBean bean = new DkCalibrationParamBean();
            // Only keys present in config are copied; absent ones keep the bean's defaults.
            // Example: config {leftUnlock: 5} sets just leftUnlock to 5 and sends the other seven
            // position fields unset. calibrationTag is never read.
            if (config.hasKey(Constants.CAR_INSIDER)) bean.setCarInsider(config.getInt(Constants.CAR_INSIDER));
            if (config.hasKey(Constants.CAR_L_UNLOCK)) bean.setLeftUnlock(config.getInt(Constants.CAR_L_UNLOCK));
            if (config.hasKey(Constants.CAR_R_UNLOCK)) bean.setRightUnlock(config.getInt(Constants.CAR_R_UNLOCK));
            if (config.hasKey(Constants.CAR_T_UNLOCK)) bean.setTailUnlock(config.getInt(Constants.CAR_T_UNLOCK));
            if (config.hasKey(Constants.CAR_L_LOCK)) bean.setLeftLock(config.getInt(Constants.CAR_L_LOCK));
            if (config.hasKey(Constants.CAR_R_LOCK)) bean.setRightLock(config.getInt(Constants.CAR_R_LOCK));
            if (config.hasKey(Constants.CAR_T_LOCK)) bean.setTailLock(config.getInt(Constants.CAR_T_LOCK));
            if (config.hasKey(Constants.CAR_A_LOCK)) bean.setAllLock(config.getInt(Constants.CAR_A_LOCK));


            // 调用SDK方法，传递回调
            dkAuthSDK.modifyUserCalibrationParam(dkId, bean, new DigitalKeyCallBack<Boolean>() {
                // The SDK's Boolean is emitted as onModifyUserCalibrationParamSuccess and resolved
                // unchanged.
                @Override
                public void onSuccess(Boolean success) {
                    // 发送事件到React Native
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_MODIFY_CALIB_SUCCESS, success);
                    }
                    promise.resolve(success);
                }

                @Override
                public void onFailure(DKError error) {
                    // 发送事件到React Native
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_MODIFY_CALIB_FAIL, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                    }
                    promise.reject(Constants.ERR_MODIFY_CALIB_FAILED, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                }
            });
        } catch (Exception e) {
            // This path neither logs nor uses ERR_MODIFY_CALIB_FAILED: a throwing SDK call rejects
            // with modifyUserCalibrationParam_exception, so JavaScript sees two different codes
            // for this one operation.
            sendSDKExceptionEvent("modifyUserCalibrationParam", e.getMessage());
            promise.reject("modifyUserCalibrationParam_exception", e.getMessage());
        }
    }

    @ReactMethod
    public void recoverCalibrationParam(String dkId, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // 调用SDK方法，传递回调
            dkAuthSDK.recoverCalibrationParam(dkId,new DigitalKeyCallBack<Boolean>() {
                // dkId goes unchanged to the SDK's recoverCalibrationParam; the flow matches
                // modifyUserCalibrationParam except that a thrown exception is logged and rejects
                // with recoverCalibrationParam_failed.
                @Override
                public void onSuccess(Boolean success) {
                    // 发送事件到React Native
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_RECOVER_CALIB_SUCCESS, success);
                    }
                    promise.resolve(success);
                }

                @Override
                public void onFailure(DKError error) {
                    // 发送事件到React Native
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_RECOVER_CALIB_FAIL, error != null ? error.getErrorDescribe()  : Constants.UNKNOWN_ERROR_TYPE);
                    }
                    promise.reject(Constants.ERR_RECOVER_CALIB_FAILED, error != null ? error.getErrorDescribe()  : Constants.UNKNOWN_ERROR_TYPE);
                }
            });
        } catch (Exception e) {
            logE("SDK恢复校准参数调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("recoverCalibrationParam", e.getMessage());
            promise.reject(Constants.ERR_RECOVER_CALIB_FAILED, "SDK恢复校准参数调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void sendCommand(ReadableArray commandList, String mask, int commType, Promise promise) {
        // The formatted wall-clock time, in the device's locale and time zone, prefixes every log
        // line of this call so one request's lines can be matched; it takes no part in the command
        // itself.
        long timestamp = System.currentTimeMillis();
        String timeStr = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(new java.util.Date(timestamp));
        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 收到React Native发送指令请求:");
        
        // 🔍 打印接收到的原始数组内容
        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 指令数组大小: " + commandList.size() + " 字节");
        StringBuilder originalContent = new StringBuilder();
        StringBuilder originalContentDec = new StringBuilder();
        // Logging runs before the SDK check, so even a rejected request is recorded. Each element
        // prints in hex and decimal; for example 26 prints as 0x1A and 26, while a negative int
        // prints as eight hex digits because %02X formats the full int.
        for (int i = 0; i < commandList.size(); i++) {
            int byteValue = commandList.getInt(i);
            originalContent.append(String.format("0x%02X ", byteValue));
            originalContentDec.append(byteValue).append(" ");
        }
        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 指令内容(Hex): [" + originalContent.toString().trim() + "]");
        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 指令内容(Dec): [" + originalContentDec.toString().trim() + "]");
        
        // 如果是车控指令，额外解析
        if (commandList.size() == 2) {
            // A two-element list is also logged as subcommand and data; the bytes sent are the
            // same either way.
            int subCmd = commandList.getInt(0);
            int data = commandList.getInt(1);
            Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 指令解析: 子命令=0x" + String.format("%02X", subCmd) + "(" + subCmd + ")" +
                   ", 数据=0x" + String.format("%02X", data) + "(" + data + ")");
        }
        
        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 权限掩码: " + mask);
        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 指令类型: " + commType + " (" + getCommType(commType) + ")");
        
        if (dkAuthSDK == null) {
            Log.e(Constants.LOG_TAG, "[" + timeStr + "] [Java] ❌ DKAuthSDK未初始化，拒绝指令发送");
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        // 转换数组时也打印
        try {
            Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 开始转换指令数组...");

            // The byte cast keeps only the low eight bits. Example: [1, 255, 256] becomes 0x01,
            // 0xFF (-1 as a Java byte) and 0x00, so values outside 0..255 wrap without any error.
            byte[] byteArray = new byte[commandList.size()];
            for (int i = 0; i < commandList.size(); i++) {
                byteArray[i] = (byte) commandList.getInt(i);
            }

            Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 指令数组转换完成，长度: " + byteArray.length + " 字节");
            Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📤 调用DKAuthSDK.sendCommand()...");

            // mask and commType pass through unchanged. The promise resolves true once this call
            // returns, which confirms only the hand-off to the SDK; any reply arrives later
            // through the listener registered by commandResponseListener.
            dkAuthSDK.sendCommand(byteArray, mask, commType);
            
            Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] ✅ DKAuthSDK.sendCommand()调用成功");
            promise.resolve(true);
            Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] ✅ 指令发送完成，Promise已resolve");
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "[" + timeStr + "] [Java] ❌ 指令发送失败: " + e.getMessage(), e);
            sendSDKExceptionEvent("sendCommand", e.getMessage());
            // An exception from the conversion or from the SDK call emits onSDKException and
            // rejects with sendCommand_exception.
            promise.reject(Constants.ERR_CMD, e.getMessage());
        }
    }

    /**
     * Returns nothing to JavaScript: there is no promise, so a missing SDK or a throwing
     * registration shows only in the log and, for the latter, as onSDKException. It has to be
     * called before sendCommand for command outcomes to reach JavaScript, since the four callbacks
     * below are their only route.
     */
    @ReactMethod
    public void commandResponseListener() {
        long timestamp = System.currentTimeMillis();
        String timeStr = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(new java.util.Date(timestamp));
        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 🎧 启动指令响应监听器");
        
        if (dkAuthSDK == null) {
            Log.e(Constants.LOG_TAG, "[" + timeStr + "] [Java] ❌ DKAuthSDK未初始化，无法启动响应监听器");
            return;
        }

        try {
            // The four callbacks only emit events and hold no promise, so they can fire any number
            // of times while the SDK keeps this listener.
            dkAuthSDK.commandResponseListener(new ResponseDataCallBack() {

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    // 发送事件到React Native
                    if (reactContext != null) {
                        // A response failure emits onCommandResponseFailure with the error text,
                        // or UNKNOWN_ERROR_TYPE when the SDK passes null.
                        Log.i(Constants.LOG_TAG, "⏰ 发送无权限事件到React Native");
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_CMD_RESP_FAILURE, dkError != null ? dkError.getErrorDescribe(): Constants.UNKNOWN_ERROR_TYPE);
                    }
                }

                @Override
                public void NoPermission() {
                    // 发送事件到React Native
                    if (reactContext != null) {
                        // A missing permission emits onCommandResponseNoPermission with a fixed
                        // message, not anything supplied by the SDK.
                        Log.i(Constants.LOG_TAG, "⏰ 发送无权限事件到React Native");
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_CMD_NO_PERMISSION, "指令操作无权限");
                    }
                }

                @Override
                public void ResponseTimeOut() {
                    // The callback computes its own timestamp, shadowing the one taken at
                    // registration, so the log shows when the timeout happened rather than when
                    // the listener was set up.
                    long timestamp = System.currentTimeMillis();
                    String timeStr = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(new java.util.Date(timestamp));
                    Log.w(Constants.LOG_TAG, "[" + timeStr + "] [Java] ⏰ 收到指令超时通知");
                    Log.w(Constants.LOG_TAG, "[" + timeStr + "] [Java] ⏰ 超时类型: 没有指令类型");
                    
                    // 发送事件到React Native
                    if (reactContext != null) {
                        // The timeout event carries a fixed text; the SDK passes no command type
                        // with this callback.
                        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] ⏰ 发送超时事件到React Native");
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_CMD_TIMEOUT, "没有指令类型");
                    }
                }


                // type is the response type, labelled 1 or 2 by getCommType. The event payload is
                // {type, data: [...]}, with data bytes as unsigned 0..255.
                @Override
                public void ResponseData(int type, byte[] bytes) {
                    long timestamp = System.currentTimeMillis();
                    String timeStr = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(new java.util.Date(timestamp));
                    Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📥 收到Tbox响应数据:");
                    Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📥 响应类型: " + type + " (" + getCommType(type) + ")");

                    // 🔍 打印收到的响应数据内容
                    if (bytes != null) {
                        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📥 响应数据长度: " + bytes.length + " 字节");

                        StringBuilder dataContent = new StringBuilder();
                        StringBuilder dataContentDec = new StringBuilder();
                        for (byte b : bytes) {
                            // Masking with 0xFF widens the signed byte to its unsigned value; for
                            // example the byte -16 logs as 0xF0 and 240, not -16.
                            int byteVal = b & 0xFF;
                            dataContent.append(String.format("0x%02X ", byteVal));
                            dataContentDec.append(byteVal).append(" ");
                        }
                        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📥 响应数据(Hex): [" + dataContent.toString().trim() + "]");
                        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📥 响应数据(Dec): [" + dataContentDec.toString().trim() + "]");
                        
                        // 如果是车控响应，解析子命令和状态
                        if (bytes.length >= 2) {
                            int subCmd = bytes[0] & 0xFF;
                            int state = bytes[1] & 0xFF;
                            Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📥 响应解析: 前两个字节=[0x" + String.format("%02X", subCmd) + " 0x" + String.format("%02X", state) + "]");
                        }
                    } else {
                        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📥 响应数据: null (空数据)");
                    }

                    // 发送事件到React Native
                    if (reactContext != null) {
                        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📥 准备发送响应事件到React Native");
                        WritableArray dataArray = Arguments.createArray();
                        // A null byte array still produces an event, carrying the type and an
                        // empty data array.
                        if (bytes != null) {
                            for (byte b : bytes) {
                                dataArray.pushInt(b & 0xFF);
                            }
                        }

                        WritableMap params = Arguments.createMap();
                        params.putInt("type", type);
                        params.putArray("data", dataArray);
                        
                        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] 📥 发送响应事件: type=" + type + ", dataSize=" + (bytes != null ? bytes.length : 0));
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_CMD_RESP, params);
                        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] ✅ 响应事件发送完成");
                    } else {
                        Log.e(Constants.LOG_TAG, "[" + timeStr + "] [Java] ❌ ReactContext为null，无法发送响应事件");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "[" + timeStr + "] [Java] ❌ SDK指令响应监听器调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("commandResponseListener", e.getMessage());
        }
        // Logged even when registration threw, so this line confirms only that the method ran to
        // its end.
        Log.i(Constants.LOG_TAG, "[" + timeStr + "] [Java] ✅ 指令响应监听器启动完成");
    }

    @ReactMethod
    public void clearData(Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // Synchronous: the promise resolves true once clearData returns, with no SDK callback
            // and no event.
            dkAuthSDK.clearData();
            promise.resolve(true);
        } catch (Exception e) {
            logE("SDK清除数据调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("clearData", e.getMessage());
            promise.reject(Constants.ERR_CLEAR_DATA, "SDK清除数据调用异常: " + e.getMessage());
        }
    }

    /**
     * Each entry in logList becomes one ControlVehicleLog, and the whole list is uploaded in a
     * single SDK call; an empty logList uploads an empty list. Keys missing from an entry leave
     * that field unset. Every field is read as a string except bleConnectStatus, which is read as
     * an int; a field of another type rejects the call and nothing is uploaded.
     */
    @ReactMethod
    public void controlLogUpload(ReadableArray logList, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // 解析 RN 传入的 logList
            List<ControlVehicleLog> res = new ArrayList<>();
            for (int i = 0; i < logList.size(); i++) {
                ReadableMap logMap = logList.getMap(i);
                ControlVehicleLog log = new ControlVehicleLog();
            
                // userId follows the same text-or-number rule as init, but a value of any other
                // type does not stop the upload: that entry is sent with userId set to unknown.
                // Example: userId 1001 becomes the text 1001.
                if (logMap.hasKey(Constants.UID)) {
                    // 兼容处理：如果userId是数字，转换为字符串
                    String userId;
                    try {
                        userId = logMap.getString(Constants.UID);
                    } catch (Exception e) {
                        // 如果getString()失败，尝试获取double并转换为字符串
                        try {
                            double numericUserId = logMap.getDouble(Constants.UID);
                            userId = String.valueOf((long)numericUserId);
                        } catch (Exception ex) {
                            logE("日志记录中无法获取用户ID，类型转换失败: " + ex.getMessage());
                            userId = "unknown";
                        }
                    }
                    log.setUserId(userId);
                }

                if (logMap.hasKey(Constants.L_P_NUM)) {
                    log.setPhoneNumber(logMap.getString(Constants.L_P_NUM));
                }

                if (logMap.hasKey(Constants.N_DK_ID)) {
                    log.setDkId(logMap.getString(Constants.N_DK_ID));
                }
                // 可选参数
                if (logMap.hasKey(Constants.L_CC_MES)) {
                    log.setCommendControlMes(logMap.getString(Constants.L_CC_MES));
                }
                if (logMap.hasKey(Constants.L_CS_TIME)) {
                    log.setCommendSendTime(logMap.getString(Constants.L_CS_TIME));
                }
                if (logMap.hasKey(Constants.L_BLE_STATUS)) {
                    log.setBleConnectStatus(logMap.getInt(Constants.L_BLE_STATUS));
                }
                if (logMap.hasKey(Constants.L_CTRL_RES)) {
                    log.setControlResult(logMap.getString(Constants.L_CTRL_RES));
                }
                if (logMap.hasKey(Constants.L_C_RESP_TIME)) {
                    log.setCommendResTime(logMap.getString(Constants.L_C_RESP_TIME));
                }
                res.add(log);
            }

            // 调用 SDK 上传日志
            // One success or failure covers the whole batch; there is no per-entry result.
            dkAuthSDK.controlLogUpload(res, new DigitalKeyCallBack<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean success) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_LOG_UPLOAD_SUCCESS, success);
                    }
                    promise.resolve(success);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_LOG_UPLOAD_FAIL, dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                    }
                    // Failure rejects with controlLogUpload_failed, the same code used when the
                    // SDK call itself throws, so the two cases differ only in their message.
                    promise.reject(Constants.ERR_LOG_UPLOAD_FAILED, dkError != null ? dkError.getErrorDescribe() : Constants. UNKNOWN_ERROR_TYPE);
                }
            });
        } catch (Exception e) {
            logE("SDK控制日志上传调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("controlLogUpload", e.getMessage());
            promise.reject(Constants.ERR_LOG_UPLOAD_FAILED, "SDK控制日志上传调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getVehicleList(int pageNum, int pageSize, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // pageNum and pageSize go to the SDK unchanged; the paging numbers in the result are
            // the SDK's own values, not echoes of these arguments.
            dkAuthSDK.getVehicleList(pageNum, pageSize, new DigitalKeyCallBack<DkVheiclInfo>() {
                @Override
                public void onSuccess(@Nullable DkVheiclInfo dkVheiclInfo) {

                    // A success without data is not treated as an error: the success event is
                    // emitted with a null payload and the promise resolves null.
                    if (dkVheiclInfo == null) {
                        if (reactContext != null) {
                            reactContext
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(Constants.EVT_GET_VEHICLE_LIST_SUCCESS, null);
                        }
                        promise.resolve(null);
                        return;
                    }
                    // 构造返回数据
                    WritableMap resultMap = Arguments.createMap();
                    // These locals shadow the method's pageSize and pageNum parameters, so from
                    // here on the names refer to the SDK's values; a null Integer is reported as
                    // 0.
                    Integer pageSize = dkVheiclInfo.getPageSize();
                    Integer pageNum = dkVheiclInfo.getPageNum();
                    Integer totalRecords = dkVheiclInfo.getTotalRecords();
                    
                    resultMap.putInt("pageSize", pageSize != null ? pageSize : 0);
                    resultMap.putInt("pageNum", pageNum != null ? pageNum : 0);
                    resultMap.putInt("totalRecords", totalRecords != null ? totalRecords : 0);

                    WritableArray vehicleListArray = Arguments.createArray();
                    WritableArray emitList = Arguments.createArray();
                    List<Vehicle> vehicleList = dkVheiclInfo.getVehicleList();
                    if (vehicleList != null) {
                        for (Vehicle vehicle : vehicleList) {
                            // Null vehicles are skipped, so vehicleList can be shorter than the
                            // SDK's list; null strings become empty and null dkType or dkStatus
                            // becomes 0. Example: a vehicle with vin null and dkStatus 2 yields
                            // vin empty and dkStatus 2.
                            if (vehicle != null) {
                                WritableMap vehicleMap = Arguments.createMap();
                                vehicleMap.putString("vin", vehicle.getVin() != null ? vehicle.getVin() : "");
                                vehicleMap.putString("dkId", vehicle.getDkId() != null ? vehicle.getDkId() : "");
                                vehicleMap.putString("vehicleNumber", vehicle.getVehicleNumber() != null ?
                                        vehicle.getVehicleNumber() : "");
                                
                                // 安全处理Integer类型
                                Integer dkType = vehicle.getDkType();
                                Integer dkStatus = vehicle.getDkStatus();
                                vehicleMap.putInt("dkType", dkType != null ? dkType : 0);
                                vehicleMap.putInt("dkStatus", dkStatus != null ? dkStatus : 0);
                                vehicleListArray.pushMap(vehicleMap);
                                
                                // 添加到发射列表
                                WritableMap item = Arguments.createMap();
                                // A second map with the same fields goes into emitList, because
                                // the map already pushed into vehicleListArray cannot be sent over
                                // the bridge again.
                                item.putString("vin", vehicle.getVin() != null ? vehicle.getVin() : "");
                                item.putString("dkId", vehicle.getDkId() != null ? vehicle.getDkId() : "");
                                item.putString("vehicleNumber", vehicle.getVehicleNumber() != null ? vehicle.getVehicleNumber() : "");
                                item.putInt("dkType", dkType != null ? dkType : 0);
                                item.putInt("dkStatus", dkStatus != null ? dkStatus : 0);
                                emitList.pushMap(item);
                            }
                        }
                    }
                    resultMap.putArray("vehicleList", vehicleListArray);

                    // 发送事件到React Native
                    if (reactContext != null) {
                        WritableMap emit = Arguments.createMap();
                        emit.putInt("pageSize", pageSize != null ? pageSize : 0);
                        emit.putInt("pageNum", pageNum != null ? pageNum : 0);
                        emit.putInt("totalRecords", totalRecords != null ? totalRecords : 0);
                        emit.putArray("vehicleList", emitList);

                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GET_VEHICLE_LIST_SUCCESS, emit);
                    }
                    promise.resolve(resultMap);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GET_VEHICLE_LIST_FAIL, dkError != null ? dkError.getErrorDescribe()  : Constants.UNKNOWN_ERROR_TYPE);
                    }
                    promise.reject(Constants.ERR_GET_VEHICLE_LIST_FAILED, dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                }

            });
        } catch (Exception e) {
            logE("SDK获取车辆列表调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getVehicleList", e.getMessage());
            promise.reject(Constants.ERR_GET_VEHICLE_LIST_FAILED, "SDK获取车辆列表调用异常: " + e.getMessage());
        }
    }

    /**
     * Every element of vins must be a string. The promise resolves with the list of strings the
     * SDK returns, in its order (empty if it returns none), and onActivateDigitalKeySuccess
     * carries the same list.
     */
    @ReactMethod
    public void activateDigitalKey(ReadableArray vins, String authToken, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        // 1. 参数转换
        int length = vins.size();
        // vins is copied into a String array in JavaScript order; an empty vins array gives a
        // zero-length array that is still passed to the SDK.
        String[] vinArray = new String[length];
        
        for (int i = 0; i < length; i++) {
            vinArray[i] = vins.getString(i);
        }

        try {
            // 2. 定义成功回调
            DigitalKeyCallBack<List<String>> successCallback = new DigitalKeyCallBack<List<String>>() {
                @Override
                public void onSuccess(@Nullable List<String> result) {
                    // ✅ RN事件发送
                    WritableArray eventData = Arguments.createArray();
                    WritableArray promiseResult = Arguments.createArray();

                    // A null result yields two empty arrays, so both the event and the promise get
                    // an empty list rather than null.
                    if (result != null) {
                        for (String resultItem : result) {
                            eventData.pushString(resultItem);
                            promiseResult.pushString(resultItem);
                        }
                    }

                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_ACTIVATE_KEY_SUCCESS, eventData);
                    }
                    // ✅ Promise返回
                    promise.resolve(promiseResult);
                }

                @Override
                public void onFailure(@Nullable DKError error) {
                    // ✅ 错误信息处理
                    String errorMsg = error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;

                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_ACTIVATE_KEY_FAIL, errorMsg);
                    }
                    // SDK failures and synchronous exceptions both reject with
                    // ACTIVATE_DIGITAL_KEY_FAILED; only the exception path prefixes the message
                    // and emits onSDKException.
                    promise.reject("ACTIVATE_DIGITAL_KEY_FAILED", errorMsg);
                }
            };

            // 3. 调用SDK
            dkAuthSDK.activateDigitalKey(vinArray, authToken, successCallback);
            
        } catch (Exception e) {
            // ✅ 异常处理
            logE("SDK激活数字钥匙调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("activateDigitalKey", e.getMessage());
            promise.reject("ACTIVATE_DIGITAL_KEY_FAILED", "SDK激活数字钥匙调用异常: " + e.getMessage());
        }
    }


    @ReactMethod
    public void downloadDigitalKey(String vin, String dkId, String authToken, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }
        
        try {
            // 2. 调用SDK
            DigitalKeyCallBack<Boolean> callback = new DigitalKeyCallBack<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean result) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_DOWNLOAD_KEY_SUCCESS, result);
                    }
                    promise.resolve(result);
                }

                @Override
                public void onFailure(@Nullable DKError error) {
                    String errorMsg = error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_DOWNLOAD_KEY_FAIL, errorMsg);
                    }
                    promise.reject("DOWNLOAD_DIGITAL_KEY_FAILED", errorMsg);
                    
                }
            };

            // vin, dkId and authToken are forwarded unchanged to the SDK's downLoadDigitalKey; the
            // SDK's Boolean, possibly null, is both emitted and resolved.
            dkAuthSDK.downLoadDigitalKey(vin, dkId, authToken, callback);

        }catch (Exception e) {
            // ✅ 异常处理
            logE("SDK下载数字钥匙调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("downLoadDigitalKey", e.getMessage());
            promise.reject("DOWNLOAD_DIGITAL_KEY_FAILED", "SDK下载数字钥匙调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void setCurrentDigitalKey(String dkId, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        // Only null is rejected here, without calling the SDK or emitting an event; an empty dkId
        // is passed on to the SDK.
        if (dkId == null) {
            promise.reject("INVALID_DKID", "dkId cannot be null or empty");
            return;
        }
        try {
             SetCurrentDigitalKeyCallBack dkAuthSDKCallBack = new SetCurrentDigitalKeyCallBack() {
                 @Override
                 public void onSuccess(String response) {
                   // The response text is ignored: success emits true on onSetCurrentDigitalKey
                   // and resolves true. Failure emits false on the same event, so listeners tell
                   // the outcomes apart by the payload.
                   if (reactContext != null) {
                           reactContext
                           .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                           .emit(Constants.EVT_SET_CUR_KEY, true);
                       }
                       promise.resolve(true);
                    }

                 @Override
                 public void onFailiure(@Nullable DKError dkError) {
                         // ✅ 错误信息处理
                         if (reactContext != null) {
                             reactContext
                             .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                             .emit(Constants.EVT_SET_CUR_KEY, false);
                         }
                         logE("SDK设置当前数字钥匙调用失败: " + (dkError != null ?
                                 dkError.getErrorDescribe() : "Unknown error"));
                         // The rejection message falls back to the literal Unknown error here, not
                         // to UNKNOWN_ERROR_TYPE as in the other methods.
                         promise.reject("SET_CURRENT_DIGITAL_KEY_FAILED", dkError != null ?
                                 dkError.getErrorDescribe() : "Unknown error");
                 }
            };
            dkAuthSDK.setCurrentVehicleDK(dkId, dkAuthSDKCallBack);
        } catch (Exception e) {
            // ✅ 异常处理
            logE("SDK设置当前数字钥匙调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("setCurrentVehicleDK", e.getMessage());
            promise.reject("SET_CURRENT_DIGITAL_KEY_FAILED", "SDK设置当前数字钥匙调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getShareDigitalKeyLimit(String vin, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        // 检查vin参数
        if (vin == null || vin.trim().isEmpty()) {
            // A blank vin, meaning null, empty or only whitespace such as two spaces, fails
            // locally: the failure event and the rejection carry the same message and the SDK is
            // never called.
            if (reactContext != null) {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(Constants.EVT_SHARE_LIMIT_FAIL, "获取分享数字钥匙限制失败: 参数为空或为null");
            }
            promise.reject(Constants.ERR_SHARE_LIMIT_FAILED, "获取分享数字钥匙限制失败: 参数为空或为null");
            return;
        }

        try {
            // 调用SDK方法
            dkAuthSDK.getShareDigitalKeyLimit(vin, new DigitalKeyCallBack<ShareLimitBean>() {
                @Override
                public void onSuccess(@Nullable ShareLimitBean shareLimitBean) {
                    // A null bean is routed through onFailure(null), so JavaScript gets the
                    // failure event and a rejection with UNKNOWN_ERROR_TYPE instead of a success
                    // without data.
                    if (shareLimitBean == null) {
                        onFailure(null);
                        return;
                    }
                    if (reactContext != null) {
                        WritableMap bean = Arguments.createMap();
                        // maxAmount, useAmount and available are copied as the SDK reports them;
                        // nothing here derives available from the other two.
                        bean.putInt("maxAmount", shareLimitBean.getMaxAmount());
                        bean.putInt("useAmount", shareLimitBean.getUseAmount());
                        bean.putInt("available", shareLimitBean.getAvailable());

                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_SHARE_LIMIT_SUCCESS, bean);
                    }
                    WritableMap result = Arguments.createMap();

                    result.putInt("maxAmount", shareLimitBean.getMaxAmount());
                    result.putInt("useAmount", shareLimitBean.getUseAmount());
                    result.putInt("available", shareLimitBean.getAvailable());

                    promise.resolve(result);
                }

                @Override
                public void onFailure(@Nullable DKError error) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_SHARE_LIMIT_FAIL, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                    }
                    promise.reject(Constants.ERR_SHARE_LIMIT_FAILED, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                }
            });
        } catch (Exception e) {
            logE("SDK获取分享数字钥匙限制调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getShareDigitalKeyLimit", e.getMessage());
            promise.reject(Constants.ERR_SHARE_LIMIT_FAILED, "SDK获取分享数字钥匙限制调用异常: " + e.getMessage());
        }
    }

    /**
     * vin follows the same blank rule as in getShareDigitalKeyLimit, and permissionType is passed
     * through unchanged. Each permission carries type, mask, description and isChoice. That is the
     * same four-field shape shareDigitalKey expects under permissionBean.permissionList.
     */
    @ReactMethod
    public void getVehiclePermissions(String vin, int permissionType, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        // 检查vin参数
        if (vin == null || vin.trim().isEmpty()) {
            if (reactContext != null) {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(Constants.EVT_PERMISSIONS_FAIL, "获取车辆权限失败: 参数为空或为null");
            }
            promise.reject(Constants.ERR_PERMISSIONS_FAILED, "获取车辆权限失败: 参数为空或为null");
            return;
        }

        try {
            // 调用SDK方法
            dkAuthSDK.getVehiclePermissions(vin, permissionType, new DigitalKeyCallBack<PermissionBean>() {
                @Override
                public void onSuccess(@Nullable PermissionBean permissionBean) {
                    // As with the share limit, a null PermissionBean is turned into
                    // onFailure(null) and rejects with UNKNOWN_ERROR_TYPE.
                    if (permissionBean == null) {
                        onFailure(null);
                        return;
                    }
                    if (reactContext != null) {
                        // 构造权限列表数组
                        WritableArray permissionList = Arguments.createArray();

                        // A null permission list yields an empty permissionList array in both the
                        // event and the result, so the key is present in either case.
                        if (permissionBean.getPermissionList() != null) {
                            for (Permission permission : permissionBean.getPermissionList()) {
                                WritableMap permissionMap = Arguments.createMap();
                                permissionMap.putInt(Constants.P_TYPE, permission.getPermissionType());
                                permissionMap.putString(Constants.P_MASK, permission.getPermissionMask());
                                permissionMap.putString(Constants.P_DES, permission.getPermissionDescription());
                                permissionMap.putBoolean(Constants.P_IS_CHOICE, permission.isChoice());

                                permissionList.pushMap(permissionMap);
                            }
                        }

                        WritableMap emit = Arguments.createMap();
                        emit.putArray(Constants.P_LIST, permissionList);
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_PERMISSIONS_SUCCESS, emit);

                    }

                    // 同样构造返回给 React Native 的 Promise 结果
                    WritableArray permissionListResult = Arguments.createArray();

                    if (permissionBean.getPermissionList() != null) {
                        for (Permission permission : permissionBean.getPermissionList()) {
                            WritableMap permissionMapResult = Arguments.createMap();
                            permissionMapResult.putInt(Constants.P_TYPE, permission.getPermissionType());
                            permissionMapResult.putString(Constants.P_MASK, permission.getPermissionMask());
                            permissionMapResult.putString(Constants.P_DES, permission.getPermissionDescription());
                            permissionMapResult.putBoolean(Constants.P_IS_CHOICE, permission.isChoice());

                            permissionListResult.pushMap(permissionMapResult);
                        }
                    }

                    WritableMap result = Arguments.createMap();
                    result.putArray(Constants.P_LIST, permissionListResult);

                    promise.resolve(result);
                }

                @Override
                public void onFailure(@Nullable DKError error) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_PERMISSIONS_FAIL, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                    }
                    promise.reject(Constants.ERR_PERMISSIONS_FAILED, error != null ? error.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE);
                }
            });
        } catch (Exception e) {
            logE("SDK获取车辆权限调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getVehiclePermissions", e.getMessage());
            promise.reject(Constants.ERR_PERMISSIONS_FAILED, "SDK获取车辆权限调用异常: " + e.getMessage());
        }
    }

    /**
     * vin, startTime, endTime, keyType, times, sharePhoneNumber and shareUserName are read without
     * hasKey checks; getInt throws if keyType or times is missing, and the call rejects.
     * permissionBean is optional. When present, each permissionList entry must have all four
     * fields, or the call rejects. The result is {shareDk:
     * [{recipient, dkId}]}, one entry per key the SDK reports.
     */
    @ReactMethod
    public void shareDigitalKey(ReadableMap info, Promise promise) {
        // 首先检查SDK状态
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        try {
            // 1. 参数转换
            ShareDkEntity entity = new ShareDkEntity();
            entity.setVin(info.getString(Constants.N_VIN));
            entity.setStartTime(info.getString(Constants.N_START_TIME));
            entity.setEndTime(info.getString(Constants.N_END_TIME));
            entity.setKeyType(info.getInt(Constants.N_KEY_TYPE));
            entity.setTimes(info.getInt(Constants.N_TIMES));
            entity.setSharePhoneNumber(info.getString(Constants.N_SHARE_PHONT_NUMBER));
            entity.setShareUserName(info.getString(Constants.N_SHARE_USER_NAME));

            // 权限信息
            ReadableMap permissionMap = info.getMap(Constants.P_BEAN);
            // When permissionBean is present but null, getMap yields null and no PermissionBean is
            // set on the entity.
            if (permissionMap != null){
                PermissionBean permissionBean = new PermissionBean();
                // Without a permissionList the PermissionBean is still attached to the entity,
                // just with no list set on it.
                ReadableArray permissionList = permissionMap.getArray(Constants.P_LIST);
                if (permissionList != null){
                    List<Permission> permissions = new ArrayList<>();
                    for (int i = 0; i < permissionList.size(); i++) {
                        ReadableMap permissionItem = permissionList.getMap(i);
                        Permission permission = new Permission();
                        permission.setPermissionType(permissionItem.getInt(Constants.P_TYPE));
                        permission.setPermissionMask(permissionItem.getString(Constants.P_MASK));
                        permission.setPermissionDescription(permissionItem.getString(Constants.P_DES));
                        permission.setChoice(permissionItem.getBoolean(Constants.P_IS_CHOICE));
                        permissions.add(permission);
                    }
                    permissionBean.setPermissionList(permissions);
                }
                entity.setPermissionBean(permissionBean);
            }

            DigitalKeyCallBack<ShareBean> callback = new DigitalKeyCallBack<ShareBean>() {
                @Override
                public void onSuccess(@Nullable ShareBean shareBean) {
                    // A null ShareBean is treated as a failure through onFailure(null), rejecting
                    // with UNKNOWN_ERROR_TYPE.
                    if (shareBean == null) {
                        onFailure(null);
                        return;
                    }
                    WritableMap emitResult = Arguments.createMap();
                    WritableArray emitShareDk = Arguments.createArray();
                    WritableMap result = Arguments.createMap();
                    WritableArray shareDk = Arguments.createArray();

                    if (shareBean.getDkIds() != null) {
                        // One recipient and dkId pair is built per DkIdEntity; a null dkIds list
                        // leaves shareDk as an empty array in both event and result.
                        for (DkIdEntity dk : shareBean.getDkIds()) {
                            // emit 用的对象
                            WritableMap emitMap = Arguments.createMap();
                            emitMap.putString(Constants.N_RECIPIENT, dk.getRecipient());
                            emitMap.putString(Constants.N_DK_ID, dk.getDkId());
                            emitShareDk.pushMap(emitMap);

                            // 返回值用的对象
                            WritableMap onlyIdMap = Arguments.createMap();
                            onlyIdMap.putString(Constants.N_RECIPIENT, dk.getRecipient());
                            onlyIdMap.putString(Constants.N_DK_ID, dk.getDkId());
                            shareDk.pushMap(onlyIdMap);
                        }
                    }

                    emitResult.putArray("shareDk", emitShareDk);
                    result.putArray("shareDk", shareDk);

                    // 发送事件
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_SHARE_KEY_SUCCESS, emitResult);
                    }

                    // 返回 Promise
                    promise.resolve(result);
                }


                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String error = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_SHARE_KEY_FAIL, error);
                    }
                    promise.reject("SHARE_DIGITAL_KEY_FAILED", error);
                }
            };

            // 3. 调用SDK
            dkAuthSDK.shareDigitalKey(entity, callback);

        } catch (Exception e) {
            logE("SDK分享数字钥匙调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("shareDigitalKey", e.getMessage());
            promise.reject("SHARE_DIGITAL_KEY_FAILED", "SDK分享数字钥匙调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void repealShareDigitalKey(String vin, String dkId, Promise promise) {
        // 1. SDK初始化检查
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        try {
            // vin and dkId are forwarded unchanged to repealShareDigitalKey; the SDK's Boolean is
            // both emitted and resolved, and failures reject with REPEAL_SHARE_DIGITAL_KEY_FAILED.
            DigitalKeyCallBack<Boolean> callback = new DigitalKeyCallBack<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean success) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_REPEAL_SHARE_KEY_SUCCESS, success);
                    }
                    promise.resolve(success);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String error = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_REPEAL_SHARE_KEY_FAIL, error);
                    }
                    promise.reject("REPEAL_SHARE_DIGITAL_KEY_FAILED", error);
                }
            };
            dkAuthSDK.repealShareDigitalKey(vin, dkId, callback);
        } catch (Exception e) {
            logE("SDK撤销分享数字钥匙调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("repealShareDigitalKey", e.getMessage());
            promise.reject("REPEAL_SHARE_DIGITAL_KEY_FAILED", "SDK撤销分享数字钥匙调用异常: " + e.getMessage());
        }

    }

    @ReactMethod
    public void getSharedDigitalKeyList(String vin, int status, int pageNum, int pageSize, Promise promise) {
        // 1. SDK初始化检查
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        // The arguments are logged at error level, as is the raw response in the callback, so both
        // appear even when the log is filtered to errors.
        logE("getSharedDigitalKeyList: " + vin + "---" + status + "---" + pageNum + "---" + pageSize);
        try {
            DigitalKeyCallBack<List<DkInfoList>> callback = new DigitalKeyCallBack<List<DkInfoList>>() {
                @Override
                public void onSuccess(@Nullable List<DkInfoList> res) {
                    logE("getSharedDigitalKeyList response: " + res);

                    WritableArray emitResult = Arguments.createArray();
                    WritableArray result = Arguments.createArray();

                    // A null response gives empty arrays for both event and result, so JavaScript
                    // receives an empty list rather than null.
                    if (res != null) {
                        for (DkInfoList info : res) {
                            WritableMap emit = Arguments.createMap();
                            emit.putString(Constants.N_DK_ID, info.getDkId());
                            emit.putString(Constants.N_VIN, info.getVin());
                            emit.putString(Constants.N_M_ID, info.getMobileId());
                            emit.putString(Constants.UID, info.getUserId());
                            emit.putString(Constants.N_START_TIME, info.getStartTime());
                            emit.putString(Constants.N_END_TIME, info.getEndTime());
                            emit.putString(Constants.N_REQ_TIME, info.getRequestTime());
                            emit.putInt(Constants.N_KEY_TYPE, info.getKeyType());
                            emit.putInt(Constants.N_TIMES, info.getTimes());
                            emit.putInt(Constants.N_STATUS, info.getStatus());
                            emit.putInt(Constants.N_C_STATUS, info.getChangeStatus());
                            // isDownLoaded comes back from the SDK as an int, so JavaScript
                            // receives a number here, not a boolean.
                            emit.putInt(Constants.N_ISDOWNLOADED, info.isDownLoaded());
                            emit.putString(Constants.L_P_NUM, info.getPhoneNumber());
                            emit.putString(Constants.L_REMARK, info.getRemark());

                            // emit: 权限列表
                            WritableArray emitPermissionList = Arguments.createArray();
                            // Permissions here carry only mask and description; type and isChoice
                            // are not copied.
                            if (info.getPermissionList() != null) {
                                for (Permission perm : info.getPermissionList()) {
                                    WritableMap permMap = Arguments.createMap();
                                    permMap.putString(Constants.P_MASK, perm.getPermissionMask());
                                    permMap.putString(Constants.P_DES, perm.getPermissionDescription());
                                    emitPermissionList.pushMap(permMap);
                                }
                            }
                            emit.putArray(Constants.P_LIST, emitPermissionList);
                            emitResult.pushMap(emit);

                            // result: 权限列表
                            WritableMap item = Arguments.createMap();
                            item.putString(Constants.N_DK_ID, info.getDkId());
                            item.putString(Constants.N_VIN, info.getVin());
                            item.putString(Constants.N_M_ID, info.getMobileId());
                            item.putString(Constants.UID, info.getUserId());
                            item.putString(Constants.N_START_TIME, info.getStartTime());
                            item.putString(Constants.N_END_TIME, info.getEndTime());
                            item.putString(Constants.N_REQ_TIME, info.getRequestTime());
                            item.putInt(Constants.N_KEY_TYPE, info.getKeyType());
                            item.putInt(Constants.N_TIMES, info.getTimes());
                            item.putInt(Constants.N_STATUS, info.getStatus());
                            item.putInt(Constants.N_C_STATUS, info.getChangeStatus());
                            item.putInt(Constants.N_ISDOWNLOADED, info.isDownLoaded());
                            item.putString(Constants.L_P_NUM, info.getPhoneNumber());
                            item.putString(Constants.L_REMARK, info.getRemark());

                            WritableArray fullPermissionList = Arguments.createArray();
                            if (info.getPermissionList() != null) {
                                for (Permission perm : info.getPermissionList()) {
                                    WritableMap permMap = Arguments.createMap();
                                    permMap.putString(Constants.P_MASK, perm.getPermissionMask());
                                    permMap.putString(Constants.P_DES, perm.getPermissionDescription());
                                    fullPermissionList.pushMap(permMap);
                                }
                            }
                            item.putArray(Constants.P_LIST, fullPermissionList);
                            result.pushMap(item);
                        }
                    }

                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GET_SHARED_KEY_LIST_SUCCESS, emitResult);
                    }

                    promise.resolve(result);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String error = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GET_SHARED_KEY_LIST_FAIL, error);
                    }
                    promise.reject("GET_SHARED_DIGITAL_KEY_LIST_FAILED", error);
                }
            };

            // vin, status and the paging values go to the SDK unchanged; the result is a plain
            // array, without the page metadata that getVehicleList returns.
            dkAuthSDK.getSharedDigitalKeyList(vin, status, pageNum, pageSize, callback);
        } catch (Exception e) {
            logE("SDK获取分享数字钥匙列表调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getSharedDigitalKeyList", e.getMessage());
            promise.reject("GET_SHARED_DIGITAL_KEY_LIST_FAILED", "SDK获取分享数字钥匙列表调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getOwnerDigitalKeyStatus(String vin, Promise promise) {
        // 1. SDK初始化检查
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        try {
            DigitalKeyCallBack<OwnerStatusEntiy> callback = new DigitalKeyCallBack<OwnerStatusEntiy>() {
                @Override
                public void onSuccess(@Nullable OwnerStatusEntiy resEntiy) {
                        WritableMap emitResult = Arguments.createMap();
                        // Success sends the status and dkId from the SDK entity, built twice so
                        // the event and the promise each get their own map.
                        emitResult.putInt(Constants.N_STATUS, resEntiy.getStatus());
                        emitResult.putString(Constants.N_DK_ID, resEntiy.getDkId());

                        WritableMap result = Arguments.createMap();
                        result.putInt(Constants.N_STATUS, resEntiy.getStatus());
                        result.putString(Constants.N_DK_ID, resEntiy.getDkId());

                        if (reactContext != null) {
                            reactContext
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(Constants.EVT_GET_OWNER_KEY_STATUS_SUCCESS, emitResult);
                        }

                        promise.resolve(result);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String error = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                        if (reactContext != null) {
                            reactContext
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(Constants.EVT_GET_OWNER_KEY_STATUS_FAIL, error);
                        }
                    // Failure does not reject: after emitting onGetOwnerDigitalKeyStatusFailure
                    // the promise resolves null, so an awaiting caller sees null and must listen
                    // to the event to read the error text.
                    promise.resolve(null);
                }
            };
            dkAuthSDK.getOwnerDigitalKeyStatus(vin, callback);
        } catch (Exception e) {
            logE("SDK获取车主数字钥匙状态调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getOwnerDigitalKeyStatus", e.getMessage());
            promise.reject("GET_OWNER_DIGITAL_KEY_STATUS_FAILED", "SDK获取车主数字钥匙状态调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getOwnerAuthorizationDigitalKeyList(String vin, int status, int pageNum, int pageSize, Promise promise) {
        // 1. SDK初始化检查
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        try {
            DigitalKeyCallBack<List<DkInfoList>> callback = new DigitalKeyCallBack<List<DkInfoList>>() {
                @Override
                public void onSuccess(@Nullable List<DkInfoList> resList) {
                        WritableArray emitResult = Arguments.createArray();
                        WritableArray result = Arguments.createArray();

                        if (resList != null) {
                            // Each entry uses the same map shape as getSharedDigitalKeyList, so
                            // one JavaScript parser can read both lists; a null resList gives
                            // empty arrays.
                            for (DkInfoList info : resList) {
                                // emit 结构
                                WritableMap emitItem = Arguments.createMap();
                                emitItem.putString(Constants.N_DK_ID, info.getDkId());
                                emitItem.putString(Constants.N_VIN, info.getVin());
                                emitItem.putString(Constants.N_M_ID, info.getMobileId());
                                emitItem.putString(Constants.UID, info.getUserId());
                                emitItem.putString(Constants.N_START_TIME, info.getStartTime());
                                emitItem.putString(Constants.N_END_TIME, info.getEndTime());
                                emitItem.putString(Constants.N_REQ_TIME, info.getRequestTime());
                                emitItem.putInt(Constants.N_KEY_TYPE, info.getKeyType());
                                emitItem.putInt(Constants.N_TIMES, info.getTimes());
                                emitItem.putInt(Constants.N_STATUS, info.getStatus());
                                emitItem.putInt(Constants.N_C_STATUS, info.getChangeStatus());
                                emitItem.putInt(Constants.N_ISDOWNLOADED, info.isDownLoaded());
                                emitItem.putString(Constants.L_P_NUM,  info.getPhoneNumber());
                                emitItem.putString(Constants.L_REMARK,  info.getRemark());

                                WritableArray emitPermissionList = Arguments.createArray();
                                if (info.getPermissionList() != null) {
                                    for (com.calleza.blekeylib.dk.bean.entity.Permission perm : info.getPermissionList()) {
                                        WritableMap permMap = Arguments.createMap();
                                        permMap.putString(Constants.P_MASK, perm.getPermissionMask());
                                        permMap.putString(Constants.P_DES, perm.getPermissionDescription());
                                        emitPermissionList.pushMap(permMap);
                                    }
                                }
                                emitItem.putArray(Constants.P_LIST, emitPermissionList);
                                emitResult.pushMap(emitItem);

                                // result 结构
                                WritableMap resultItem = Arguments.createMap();
                                resultItem.putString(Constants.N_DK_ID, info.getDkId());
                                resultItem.putString(Constants.N_VIN, info.getVin());
                                resultItem.putString(Constants.N_M_ID, info.getMobileId());
                                resultItem.putString(Constants.UID, info.getUserId());
                                resultItem.putString(Constants.N_START_TIME, info.getStartTime());
                                resultItem.putString(Constants.N_END_TIME, info.getEndTime());
                                resultItem.putString(Constants.N_REQ_TIME, info.getRequestTime());
                                resultItem.putInt(Constants.N_KEY_TYPE, info.getKeyType());
                                resultItem.putInt(Constants.N_TIMES, info.getTimes());
                                resultItem.putInt(Constants.N_STATUS, info.getStatus());
                                resultItem.putInt(Constants.N_C_STATUS, info.getChangeStatus());
                                resultItem.putInt(Constants.N_ISDOWNLOADED, info.isDownLoaded());
                                resultItem.putString(Constants.L_P_NUM,  info.getPhoneNumber());
                                resultItem.putString(Constants.L_REMARK,  info.getRemark());

                                WritableArray fullPermissionList = Arguments.createArray();
                                if (info.getPermissionList() != null) {
                                    for (com.calleza.blekeylib.dk.bean.entity.Permission perm : info.getPermissionList()) {
                                        WritableMap permMap = Arguments.createMap();
                                        permMap.putString(Constants.P_MASK, perm.getPermissionMask());
                                        permMap.putString(Constants.P_DES, perm.getPermissionDescription());
                                        fullPermissionList.pushMap(permMap);
                                    }
                                }
                                resultItem.putArray(Constants.P_LIST, fullPermissionList);
                                result.pushMap(resultItem);
                            }
                        }

                        if (reactContext != null) {
                            reactContext
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(Constants.EVT_GET_OWNER_AUTH_KEY_LIST_SUCCESS, emitResult);
                        }
                        promise.resolve(result);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String error = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;

                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GET_OWNER_AUTH_KEY_LIST_FAIL, error);
                    }
                    promise.reject("GET_OWNER_AUTH_KEY_LIST_FAILED", error);
                }
            };
            dkAuthSDK.getOwnerAuthorizationDigitalKeyList(vin, status, pageNum, pageSize, callback);
        }catch (Exception e) {
            logE("SDK获取车主授权数字钥匙列表调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getOwnerAuthorizationDigitalKeyList", e.getMessage());
            promise.reject("GET_OWNER_AUTH_KEY_LIST_FAILED", "SDK获取车主授权数字钥匙列表调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void deleteOwnerAuthorizationDigitalKey(String vin, ReadableArray dkIds, Promise promise) {
        // 1. SDK初始化检查
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        // dkIds is copied into a String array in order and sent with vin in one SDK call, so one
        // Boolean result or one failure covers the whole batch.
        int length = dkIds.size();
        String[] dkIdArray = new String[length];

        for (int i = 0; i < length; i++) {
            dkIdArray[i] = dkIds.getString(i);
        }

        try {
            DigitalKeyCallBack<Boolean> callback = new DigitalKeyCallBack<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean success) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_DELETE_OWNER_AUTH_KEY_SUCCESS, success);
                    }
                    promise.resolve(success);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String error = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_DELETE_OWNER_AUTH_KEY_FAIL, error);
                    }
                    promise.reject("DELETE_OWNER_AUTH_KEY_FAILED", error);
                }
            };
            dkAuthSDK.deleteOwnerAuthorizationDigitalKey(vin, dkIdArray, callback);
        }catch (Exception e) {
            logE("SDK删除车主授权数字钥匙调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("deleteOwnerAuthorizationDigitalKey", e.getMessage());
            promise.reject("DELETE_OWNER_AUTH_KEY_FAILED", "SDK删除车主授权数字钥匙调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getDeviceList(String vin, Promise promise) {
        // 1. SDK初始化检查
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        try {
            DigitalKeyCallBack<List<MobileInfo>> callback = new DigitalKeyCallBack<List<MobileInfo>>() {
                @Override
                public void onSuccess(@Nullable List<MobileInfo> mobileInfoList) {
                    WritableArray emitResult = Arguments.createArray();
                    WritableArray result = Arguments.createArray();

                    if (mobileInfoList != null) {
                        for (MobileInfo mobile : mobileInfoList) {
                            WritableMap emitItem = Arguments.createMap();
                            // mobileId is exposed under the key deviceId, the name cancelDevice
                            // uses for its first parameter; the six fields are copied as text with
                            // no substitution for nulls.
                            emitItem.putString("deviceId", mobile.getMobileId());
                            emitItem.putString("mobileName", mobile.getMobileName());
                            emitItem.putString("mobileBrand", mobile.getMobileBrand());
                            emitItem.putString("mobileModel", mobile.getMobileModel());
                            emitItem.putString("osVersion", mobile.getOsVersion());
                            emitItem.putString("bindTime", mobile.getBindTime());
                            emitResult.pushMap(emitItem);
                            
                            WritableMap res = Arguments.createMap();
                            res.putString("deviceId", mobile.getMobileId());
                            res.putString("mobileName", mobile.getMobileName());
                            res.putString("mobileBrand", mobile.getMobileBrand());
                            res.putString("mobileModel", mobile.getMobileModel());
                            res.putString("osVersion", mobile.getOsVersion());
                            res.putString("bindTime", mobile.getBindTime());
                            result.pushMap(res);
                        }
                    }
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GET_DEVICE_LIST_SUCCESS, emitResult);
                    }
                    promise.resolve(result);
                }
                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String error = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GET_DEVICE_LIST_FAIL, error);
                    }
                    promise.reject("GET_DEVICE_LIST_FAILED", error);
                }
            };
            dkAuthSDK.getDeviceList(vin, callback);
        } catch (Exception e) {
            logE("SDK获取设备列表调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("getDeviceList", e.getMessage());
            promise.reject("GET_DEVICE_LIST_FAILED", "SDK获取设备列表调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void cancelDevice(String deviceId, String vin, Promise promise) {
        // 1. SDK初始化检查
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        try {
            DigitalKeyCallBack<Boolean> callback = new DigitalKeyCallBack<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean success) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_CANCEL_DEVICE_SUCCESS, success);
                    }
                    promise.resolve(success);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String error = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_CANCEL_DEVICE_FAIL, error);
                    }
                    promise.reject("CANCEL_DEVICE_FAILED", error);
                }
            };
            // deviceId and vin go to the SDK unchanged. The SDK's Boolean is both emitted and
            // resolved.
            dkAuthSDK.cancelDevice(deviceId, vin, callback);
        } catch (Exception e) {
            logE("SDK取消设备调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("cancelDevice", e.getMessage());
            promise.reject("CANCEL_DEVICE_FAILED", "SDK取消设备调用异常: " + e.getMessage());
        }
    }

    @ReactMethod
    public void pushDigitalKeyMessage(String data, Promise promise) {
        // 1. SDK初始化检查
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        try {
            // data is handed to pushDKInfo as received; the promise resolves true when the call
            // returns, with no SDK callback or event, and only a thrown exception rejects.
            dkAuthSDK.pushDKInfo(data);
            promise.resolve(true);
        } catch (Exception e) {
            logE("SDK推送数字钥匙消息调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("pushDKInfo", e.getMessage());
            promise.reject("PUSH_DK_INFO_FAILED", "SDK推送数字钥匙消息调用异常: " + e.getMessage());
        }

    }

    @ReactMethod
    public void giveBackDigitalKey(String vin, String dkId, Promise promise) {
        // 1. SDK初始化检查
        if (dkAuthSDK == null) {
            promise.reject(Constants.INIT_ERROR, Constants.INIT_ERROR_TYPE);
            return;
        }

        try {

            // vin and dkId go unchanged to giveBackDigitalKey; the Boolean result and failures
            // follow the same emit-then-settle pattern as repealShareDigitalKey.
            DigitalKeyCallBack<Boolean> callback = new DigitalKeyCallBack<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean success) {
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GIVE_BACK_KEY_SUCCESS, success);
                    }
                    promise.resolve(success);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    String error = dkError != null ? dkError.getErrorDescribe() : Constants.UNKNOWN_ERROR_TYPE;
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(Constants.EVT_GIVE_BACK_KEY_FAIL, error);
                    }
                    promise.reject("GIVE_BACK_DIGITAL_KEY_FAILED", error);
                }

            };

            dkAuthSDK.giveBackDigitalKey(vin, dkId, callback);
        } catch (Exception e) {
            logE("SDK归还数字钥匙调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("giveBackDigitalKey", e.getMessage());
            promise.reject("GIVE_BACK_DIGITAL_KEY_FAILED", "SDK归还数字钥匙调用异常: " + e.getMessage());
        }
    }

    /**
     * Emits onInitStatusChange with the given flag; called from both init callbacks and from
     * destroy, and dropped when reactContext is null.
     */
    private void sendInitStatus(boolean status) {
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Constants.EVT_INIT_STATUS, status);
        }
    }

    // SDK异常事件发射
    private void sendSDKExceptionEvent(String methodName, String errorMessage) {
        if (reactContext != null) {
            // The payload is method, error and type SDK_EXCEPTION. method names the SDK call, not
            // the JavaScript method, so setConfig reports configeBleService and
            // pushDigitalKeyMessage reports pushDKInfo; error is null when the exception had no
            // message.
            WritableMap params = Arguments.createMap();
            params.putString("method", methodName);
            params.putString("error", errorMessage);
            params.putString("type", "SDK_EXCEPTION");
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onSDKException", params);
        }
    }

    // 日志方法
    private static void logD(String msg) {
        // ENABLE_LOGGING is a compile-time constant set to true, so these helpers log
        // unconditionally unless it is changed.
        if (Constants.ENABLE_LOGGING) Log.d(Constants.LOG_TAG, msg);
    }
    
    private static void logI(String msg) {
        if (Constants.ENABLE_LOGGING) Log.i(Constants.LOG_TAG, msg);
    }
    
    private static void logW(String msg) {
        if (Constants.ENABLE_LOGGING) Log.w(Constants.LOG_TAG, msg);
    }
    
    private static void logE(String msg) {
        if (Constants.ENABLE_LOGGING) Log.e(Constants.LOG_TAG, msg);
    }
    
    private static void logE(String msg, Throwable t) {
        if (Constants.ENABLE_LOGGING) Log.e(Constants.LOG_TAG, msg, t);
    }

    @ReactMethod
    public void openKeepAlive(Promise promise) {
        logD("打开保活服务");
        
        // 检查SDK是否已初始化
        if (dkAuthSDK == null) {
            logE("DKAuthSDK未初始化");
            // The missing-SDK rejection uses init_failed as the code, which is ERR_INIT_FAILED's
            // value, rather than the INIT_ERROR code most other methods use.
            promise.reject("init_failed", "DKAuthSDK not initialized");
            return;
        }
        
        try {
            // openKeepLive takes no callback, so success here means only that it returned without
            // throwing.
            dkAuthSDK.openKeepLive();
            logI("保活服务打开成功");
            promise.resolve(true);
        } catch (Exception e) {
            logE("SDK打开保活服务调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("openKeepLive", e.getMessage());
            promise.reject(Constants.ERR_OPEN_KEEP_ALIVE_FAILED, "SDK打开保活服务调用异常: " + e.getMessage());
        }
    }

    /**
     * 停止保活服务
     */
    @ReactMethod
    public void stopKeepAlive(Promise promise) {
        logD("停止保活服务");
        
        // 检查SDK是否已初始化
        if (dkAuthSDK == null) {
            logE("DKAuthSDK未初始化");
            promise.reject("init_failed", "DKAuthSDK not initialized");
            return;
        }
        
        try {
            dkAuthSDK.stopKeepLive(new StopKeepLiveCallBack() {
                @Override
                public void onSuccess() {
                    logI("保活服务停止成功");
                    // Success is announced through JPushHelper.sendEvent with a null payload
                    // before the promise resolves true.
                    JPushHelper.sendEvent(Constants.EVT_STOP_KEEP_ALIVE_SUCCESS, null);
                    promise.resolve(true);
                }

                @Override
                public void onFailure(@Nullable DKError dkError) {
                    logE("保活服务停止失败: " + (dkError != null ? dkError.getErrorDescribe() : "未知错误"));
                    
                    // 创建错误信息对象
                    WritableMap errorMap = Arguments.createMap();
                    // With a null DKError the failure event carries an empty map, while the
                    // rejection message falls back to a fixed text instead of UNKNOWN_ERROR_TYPE.
                    if (dkError != null) {
                        errorMap.putString("message", dkError.getErrorDescribe());
                        errorMap.putInt("code", dkError.getErrorCode());
                    }
                    JPushHelper.sendEvent(Constants.EVT_STOP_KEEP_ALIVE_FAILURE, errorMap);

                    promise.reject(Constants.ERR_STOP_KEEP_ALIVE_FAILED, 
                        dkError != null ? dkError.getErrorDescribe() : "保活服务停止失败");
                }
            });
        } catch (Exception e) {
            logE("SDK停止保活服务调用异常: " + e.getMessage(), e);
            sendSDKExceptionEvent("stopKeepLive", e.getMessage());
            promise.reject(Constants.ERR_STOP_KEEP_ALIVE_FAILED, "SDK停止保活服务调用异常: " + e.getMessage());
        }
    }

    /**
     * 检测连接错误码是否为配对错误
     * @param error DKError对象
     * @return true表示是配对错误，false表示不是配对错误
     */
    private boolean checkIsPairingError(DKError error) {
        // A null error is not a pairing error, so connectVehicle then emits the ordinary failure
        // event.
        if (error == null) {
            return false;
        }
        
        logI("检查配对错误 - errorCode: " + error.getErrorCode() + ", errorMsg: " + error.getErrorDescribe());
        
        return false;
    }

    //指令转换
    private String getCommType(int value) {
        // Maps the command or response type to a log label: 1 and 2 have labels, and any other
        // value, such as 0 or 3, gets the unknown label. It appears only in log text and never
        // changes what is sent or emitted.
        switch (value) {
            case 1: return "控车指令";
            case 2: return "数据传输指令";
            default: return "未知类型";
        }
    }
}
