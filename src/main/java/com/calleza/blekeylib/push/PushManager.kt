package com.calleza.blekeylib.push

import android.content.Context
import com.calleza.blekeylib.DKAuthSDK
import com.calleza.blekeylib.database.DKDataBaseManager
import com.calleza.blekeylib.database.SPUtil

class PushManager {
    companion object {

        /**
         * Returns a new PushManager on every call; the class keeps no state, so separate instances
         * behave the same.
         */
        fun getInstance(): PushManager {
            return PushManager()
        }

    }

    /**
     * 初始化推送消息
     * @param mContext    : 上下文
     * @param commandType : 推送消息类型
     * @param dkId        : 消息推送数字钥匙ID
     * @param vin         : 消息推送车VIN
     */
    fun initPush(mContext: Context, commandType: Int, dkId: String, vin: String) {
        // Codes not listed here, including 8 and 9, do nothing. Each branch uses only dkId or only
        // vin.
        when (commandType) {
            1 -> userLogout()

            2 -> cancelShare(mContext, dkId)

            3 -> cancelDigitalKey(mContext, vin)

            4 -> equipmentLoss(mContext, dkId)

            5 -> equipmentUnLoss(mContext, dkId)

            6 -> equipmentLogout()

            7 -> vehicleTransfer(mContext, vin)

            10 -> peopleVehicleUnbind(mContext, vin)

            11 -> singleDkFreeze(mContext, dkId)

            12 -> singleDkUnFreeze(mContext, dkId)
        }
    }

    /**
     *    userlogout     CommandType = 1;
     */
    fun userLogout() {
        // Throws a NullPointerException if DKAuthSDK.getInstance() returns null.
        DKAuthSDK.getInstance()!!.destroySession()
        DKAuthSDK.getInstance()!!.clearData()
    }

    /**
     *    canceling     CommandType = 2;     取消授权（手机被共享人删除共享钥匙，所有者手机收到此消息）
     * @param context
     */
    fun cancelShare (context: Context, dkId:String) {
        DKDataBaseManager.getInstance().deleteSharedLoseDk(context, dkId)
    }

    /**
     *     xiaxide        CommandType = 3; 仅从卡端下电，不会从钥匙端清除（自己手机收到次消息）
     * @param context
     * @param vin
     */
    fun cancelDigitalKey (context: Context, vin: String) {
        DKAuthSDK.getInstance()!!.destroySession()
        // The session is destroyed first, so it stays destroyed even if a null stored userId makes
        // this delete throw.
        DKDataBaseManager.getInstance().deleteDkByVin(context, vin, SPUtil.getInstance()!!.userId!!)
    }

    /**
     *        equipment1     CommandType = 4;  挂失（手机被共享人挂失共享钥匙，所有者手机收到此消息）
     * @param context
     * @param dkId
     */
    fun equipmentLoss (context: Context, dkId: String) {
        // Loss and freeze both write state 2, so the stored state cannot tell which one set it.
        // Unloss and unfreeze both write 1.
        DKDataBaseManager.getInstance().updateDkState(context, dkId, 2)
    }

    /**
     *         equipment2     CommandType = 5;   取消挂失（手机被共享人取消挂失共享钥匙，所有者手机收到此消息）
     * @param context
     * @param dkId
     */
    fun equipmentUnLoss (context: Context, dkId: String) {
        DKDataBaseManager.getInstance().updateDkState(context, dkId, 1)
    }

    /**
     *   equipment3       CommandType = 6; 过期（手机被共享人退出共享钥匙，所有者手机收到此消息）
     */
    fun equipmentLogout() {
        // Same two calls as userLogout, but clearData runs before destroySession here.
        DKAuthSDK.getInstance()!!.clearData()
        DKAuthSDK.getInstance()!!.destroySession()

    }

    /**
     * 车辆转移(所有人退出车)
     *     vehiclet       CommandType = 7;  所有消息，一个VIN多个手机收到
     */
    fun vehicleTransfer (context: Context, vin: String) {
        DKAuthSDK.getInstance()!!.destroySession()
        DKDataBaseManager.getInstance().deleteDkByVin(context, vin, SPUtil.getInstance()!!.userId!!)

    }

    /**
     * 车主解绑删除车
     *    Peoplevehic    CommandType = 10;  所有消息，一个VIN多个手机收到
     * @param context
     * @param vin
     */
    fun peopleVehicleUnbind (context: Context, vin: String) {
        DKAuthSDK.getInstance()!!.destroySession()
        DKDataBaseManager.getInstance().deleteDkByVin(context, vin, SPUtil.getInstance()!!.userId!!)
    }

    /**
     *       singledk1       CommandType = 11;  冻结
     * @param context
     * @param dkId
     */
    fun singleDkFreeze(context: Context, dkId: String) {
        DKDataBaseManager.getInstance().updateDkState(context, dkId, 2)
    }

    /**
     *       singledk2       CommandType = 12;  解冻
     * @param context
     * @param dkId
     */
    fun singleDkUnFreeze(context: Context, dkId: String) {
        DKDataBaseManager.getInstance().updateDkState(context, dkId, 1)
    }

}
