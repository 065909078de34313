/*
 * Wraps IWallDataBaseManager so app code can store, query, update and delete DK records and
 * per-vehicle calibration values with one call each. Every method builds a fresh
 * IWallDataBaseManager from the given Context. Several methods first fetch the sensitive key from
 * the MemoryCache singleton and pass it along with the request. Most queries deliver their results
 * through a callback. Each method prints and swallows any exception, so callers get no failure
 * signal except analysisDK's empty string.
 */
package com.calleza.blekeylib.database;

import android.content.Context;

import com.calleza.basealgorithm.callback.IWallCalibrationCallBack;
import com.calleza.basealgorithm.database.IWallDataBaseManager;
import com.calleza.basealgorithm.database.dk.CallBack.IWallDkInfoByDkIdCallBack;
import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB;
import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity;
import com.calleza.blekeylib.dk.bean.entity.DkInfoList;
import com.calleza.blekeylib.util.HexUtil;
import com.calleza.blekeylib.util.ListTransitionUtil;

public class DKDataBaseManager {

    /**
     * Returns a new instance on every call rather than a shared one; the class has no fields, so
     * any instance behaves the same.
     */
    public static DKDataBaseManager getInstance() {
        return new DKDataBaseManager();
    }

    public String analysisDK(Context activity, byte[] dk, String vin, String userId, String userMKey, String bleCalibration) {
        try {
            // The key is fetched from MemoryCache on each call rather than held by this class.
            byte[] key = MemoryCache.Companion.getInstance().getSensitiveKey();
            byte[] dkId = new byte[16];
            // The first 16 bytes of dk serve as the DK id; a dk shorter than 16 bytes throws here
            // and the method returns "".
            System.arraycopy(dk, 0, dkId, 0, 16);
            new IWallDataBaseManager(activity).analysisDK(dkId, userId, vin, dk, userMKey, 1, bleCalibration, key);
            // The hex id returned here is the form that updateDkState turns back into bytes with
            // hexStringToBytes.
            return HexUtil.BytesToHexStr(dkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void getDkInfoByDkId(Context activity, String dkId, IWallDkInfoByDkIdCallBack callBack) {
        try {
            byte[] key = MemoryCache.Companion.getInstance().getSensitiveKey();
            new IWallDataBaseManager(activity).getDkInfoByDkId(dkId, key, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDkInfoByVinAndUserId(Context activity, String vin, String userId, IWallDkInfoByDkIdCallBack callBack) {
        try {
            byte[] key = MemoryCache.Companion.getInstance().getSensitiveKey();
            new IWallDataBaseManager(activity).getDkInfoByVinAndUserId(vin, userId, key, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDkInfoByVin(Context activity, String vin, IWallDkInfoByDkIdCallBack callBack) {
        try {
            byte[] key = MemoryCache.Companion.getInstance().getSensitiveKey();
            new IWallDataBaseManager(activity).getDkInfoByVin(vin, key, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDkInfoByVinNotDecode(Context activity, String vin, IWallDkInfoByDkIdCallBack callBack) {
        try {
            new IWallDataBaseManager(activity).getDkInfoByVinNotDecode(vin,callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDkByVin(Context activity, String vin, String userId) {
        try {
            IWallDataBaseManager iw = new IWallDataBaseManager(activity);
            // Deletion runs inside the lookup callback and reuses the same iw instance; when the
            // lookup yields null, nothing is deleted.
            iw.getDkInfoByVinAndUserId(vin, userId, MemoryCache.Companion.getInstance().getSensitiveKey(), dkInfo_db -> {
                if (dkInfo_db != null) iw.deleteDkInfo(dkInfo_db);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDkState( Context activity, String dkId, int state) {
        try {
            IWallDataBaseManager iw = new IWallDataBaseManager(activity);
            // Uses the direct-return lookup with the hex id turned back into bytes; if no record
            // is returned, the state is left unchanged.
            DKInfo_DB dkInfo_db = iw.getDkInfoByDkId1(HexUtil.hexStringToBytes(dkId));
            if (dkInfo_db !=null){
                dkInfo_db.setStatus(state);
                iw.upDateDkInfo(dkInfo_db);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDK(Context activity, DKInfo_DB dkInfo_db) {
        try {
            IWallDataBaseManager iw = new IWallDataBaseManager(activity);
            // A null record is ignored without touching the database.
            if (dkInfo_db !=null){
                iw.upDateDkInfo(dkInfo_db);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteSharedLoseDk(Context activity, String dkId) {
        try {
            IWallDataBaseManager iw = new IWallDataBaseManager(activity);
            // The list item carries only dkId before it is converted to the entity type that
            // deleteSharedDkInfo takes.
            DkInfoList dkInfoList = new DkInfoList();
            dkInfoList.setDkId(dkId);
            DkInfoListEntity dkInfoListEntity = ListTransitionUtil.DkInfoToDkInfoEntity(dkInfoList);
            iw.deleteSharedDkInfo(dkInfoListEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllDkInfo(Context activity) {
        try {
            // Passes neither a filter nor a key to deleteAllDkInfo.
            new IWallDataBaseManager(activity).deleteAllDkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /*****************************标定相关**********************************/
    public void getCalibrationByDkId(Context activity, String vin, IWallCalibrationCallBack callBack) {
        try {
            // Despite the method name, the lookup uses vin, which is passed straight through
            // together with the callback.
            new IWallDataBaseManager(activity).getCalibrationByDkId(vin, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateCalibrationByDkId(Context activity, String vin, int rssiIn, int rssiOut,
                                        int rssiUnlock, int rssiLock, int rssiDelta,
                                        int rssiUnlockDelay, int rssiLockDelay, int duration) {
        try {
            // All eight thresholds are forwarded in the same order; because every one is an int,
            // the compiler cannot catch a swapped pair of arguments.
            new IWallDataBaseManager(activity).updateCalibrationByDkid(vin, rssiIn, rssiOut,
                    rssiUnlock, rssiLock, rssiDelta, rssiUnlockDelay,rssiLockDelay,duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDefaultCalibrationByKdId(Context activity,String vin) {
        try {
            // Takes only vin; the default values themselves are chosen inside
            // IWallDataBaseManager.setDefaultCalibration.
            new IWallDataBaseManager(activity).setDefaultCalibration(vin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
