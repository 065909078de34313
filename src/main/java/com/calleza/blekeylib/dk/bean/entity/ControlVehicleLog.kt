/*
 * Records one command exchange as nullable fields: user, command text, send time, a connection
 * flag, result, reply time, phone number, failure code and key id.
 */
package com.calleza.blekeylib.dk.bean.entity

class ControlVehicleLog
{

    var userId: String? = null  //用户id
    var commendControlMes: String? = null   //控制信息
    var commendSendTime: String? = null     //发送指令时间
    // This field is a nullable Int, so an unset value prints as null, not zero.
    var bleConnectStatus: Int? = null   //是否弱连接
    var controlResult: String? = null           //控车结果
    var commendResTime: String? = null      //收到设备反馈时间

    var phoneNumber: String? = null     //手机号码
    var failureCode: String? = null     //控制失败时的反馈
    var dkId: String? = null            //dkId



    // Prints the fields in a different order from their declarations, starting with dkId and
    // ending with failureCode.
    override fun toString(): String
    {
        return "ControlVehicleLog(dkId=$dkId, commendControlMes=$commendControlMes," +
                " commendSendTime=$commendSendTime," +
                " bleConnectStatus=$bleConnectStatus, controlResult=$controlResult, commendResTime=$commendResTime," +
                " userId=$userId, phoneNumber=$phoneNumber, failureCode=$failureCode)"
    }

}
