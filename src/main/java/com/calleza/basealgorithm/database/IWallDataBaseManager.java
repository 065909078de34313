/*
 * Stores and reads vehicle data key records and shared data key records through two DAOs taken
 * from one DKDataBase in the constructor. Most operations wrap one DAO call in a small AsyncTask
 * subclass. The DAO call runs in doInBackground, and query results reach the caller's callback
 * from onPostExecute on the main thread. The data key and the user private key are AES-CBC
 * encrypted with the caller's device key and SdkConfigs.IV and kept as hex, and decode_AES
 * reverses this on read. The calibration methods read and rewrite a per-key hex string of eight
 * one-byte settings, choosing the BLE or the custom copy by calibrationTag.
 */
package com.calleza.basealgorithm.database;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calleza.basealgorithm.algorithm.util.AESUtil;
import com.calleza.basealgorithm.callback.IWallCalibrationCallBack;
import com.calleza.basealgorithm.database.dk.Base.DKDataBase;
import com.calleza.basealgorithm.database.dk.CallBack.IWallDkInfoByDkIdCallBack;
import com.calleza.basealgorithm.database.dk.CallBack.IWallSharedDkCallBack;
import com.calleza.basealgorithm.database.dk.CallBack.IWallSharedDkInfoCallBack;
import com.calleza.basealgorithm.database.dk.Dao.DKDao;
import com.calleza.basealgorithm.database.dk.Dao.SharedDKDao;
import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB;
import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity;
import com.calleza.basealgorithm.util.HexUtil;
import com.calleza.basealgorithm.util.LogTool;
import com.calleza.basealgorithm.util.SdkConfigs;
import com.calleza.basealgorithm.util.TransitionUtil;

import java.util.List;

/**
 * 数据库管理类
 * 插入、删除、修改、查找
 */
public class IWallDataBaseManager {

    /**
     * Both DAOs come from the same DKDataBase, so every task below works on one database; the
     * context is used only to obtain it.
     */
    public IWallDataBaseManager(Context context) {
        DKDataBase dkDataBase = DKDataBase.getInstance(context);
        dkDao = dkDataBase.getDKDao();
        sharedDKDao = dkDataBase.getShareDKDao();
    }

    /**
     * Serves the per-vehicle data key table; it is set once in the constructor and handed to each
     * data key task.
     */
    private DKDao dkDao;
    /**
     * Used only by the shared data key tasks.
     */
    private SharedDKDao sharedDKDao;


    /**
     * 存入或者更新多个车的data key信息
     *
     * @param DKID         data key id
     * @param userId       用户id
     * @param vin          车辆唯一标识码
     * @param DK           data key信息
     * @param userMKey     user private key
     * @param status       该data key与对应的车的连接状态
     * @param bleCalibration     ble校准指令
     * @param deviceKey    设备密钥
     */
    public void analysisDK(final byte[] DKID, final String userId, final String vin,
                            final byte[] DK, final String userMKey, final int status,
                            final String bleCalibration, final byte[] deviceKey) {
        // The try covers only the start of the lookup. The callback body runs later on the main
        // thread, so an exception thrown while encrypting there is not caught here.
        try {
            // The lookup decrypts any existing row, but here its result only decides between
            // updating by userId and vin or inserting a new row.
            getDkInfoByVinAndUserId(vin, userId, deviceKey,
                    new IWallDkInfoByDkIdCallBack() {
                        @Override
                        public void dkInfobyDkid(DKInfo_DB dkInfo) {
                            // A fresh object is built instead of editing the found one, so
                            // calibrationTag and customCalibration are not set here. The update
                            // path passes only the seven fields that UpdateByUserIdAndVinAsyncTask
                            // reads to the DAO.
                            DKInfo_DB dkInfo_db = new DKInfo_DB();
//                            加密data key
                            byte[] encodeDk = AESUtil.INSTANCE.encryptCBC(DK, deviceKey, SdkConfigs.IV);
//                            加密用户私钥
                            byte[] encodeUserMKey = AESUtil.INSTANCE.encryptCBC(HexUtil.hexStringToBytes(userMKey), deviceKey, SdkConfigs.IV);

                            dkInfo_db.setDkId(DKID);
                            dkInfo_db.setUserId(userId);
                            dkInfo_db.setVin(vin);
                            // The encrypted bytes are stored as hex strings. decode_AES turns them
                            // back by parsing the hex, decrypting with the same device key and IV,
                            // and hex-encoding the result.
                            dkInfo_db.setDkinfo(HexUtil.BytesToHexStr(encodeDk));
                            dkInfo_db.setUserMKey(HexUtil.BytesToHexStr(encodeUserMKey));
                            dkInfo_db.setStatus(status);
                            dkInfo_db.setBleCalibration(bleCalibration);
                            // A row found for this vin and userId is updated by those two keys,
                            // with the new DKID passed along. Otherwise a new row is inserted.
                            if ( dkInfo != null ) {
                                LogTool.i("数据库更新");
                                upDateDkInfoByUserAndVin(dkInfo_db);
                            } else {
                                LogTool.i("数据库添加");
                                insertDkInfo(dkInfo_db);
                            }
                        }
                    });
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * 向共享数据库中添加dk
     */
    public void insertSharedDkInfo(DkInfoListEntity... DKInfoListEntity) {
        // Insert, update and delete on the shared table run on a background thread and report
        // nothing back. Unlike the data key tasks, their doInBackground catches no exception.
        new InsertSharedDKAsyncTask(sharedDKDao).execute(DKInfoListEntity);
    }

    /**
     * 更新共享数据库中的某个dk
     */
    public void updateSharedDkInfo(DkInfoListEntity... DKInfoListEntity) {
        new upDateSharedDkAsyncTask(sharedDKDao).execute(DKInfoListEntity);
    }

    /**
     * 删除共享数据库中的某个dk
     */
    public void deleteSharedDkInfo(DkInfoListEntity... DKInfoListEntity) {
        new DeleteSharedDkAsyncTask(sharedDKDao).execute(DKInfoListEntity);
    }

    /**
     * 清空共享数据库中的数据
     */
    public void deleteAllSharedDkInfo() {
        new DeleteAllAsyncTask(sharedDKDao).execute();
    }

    /**
     * 根据dkId查询共享数据库中的某个dkInfo
     */
    public void querySharedDkByDkId(final String DKID, final IWallSharedDkCallBack iWallSharedDkCallBack) {
        // The anonymous subclass overrides onPostExecute, so the callback runs on the main thread
        // with whatever the DAO returned for DKID.
        new QuerySharedDkByDkIdAsyncTask(sharedDKDao) {
            @Override
            public void onPostExecute(DkInfoListEntity sharedDk) {
                iWallSharedDkCallBack.querySharedDk(sharedDk);
            }
        }.execute(DKID);
    }

    /**
     * 查询共享数据库中的所有dkInfo
     */
    public void querySharedDkInfo(final String userId, final IWallSharedDkInfoCallBack sharedDkInfoCallBack) {
        // userId is the single execute argument and becomes strings[0], the only argument given to
        // getSharedDK.
        new QueryAllSharedDkAsyncTask(sharedDKDao) {
            @Override
            public void onPostExecute(List<DkInfoListEntity> sharedDkList) {
                sharedDkInfoCallBack.sharedDkInfo(sharedDkList);
            }
        }.execute(userId);
    }

    /**
     * 插入data key信息
     */
    public void insertDkInfo(DKInfo_DB... dkInfo_db) {
        // execute returns at once; the insert happens later on a background thread and nothing is
        // reported back.
        new InsertAsyncTask(dkDao).execute(dkInfo_db);
    }


    /**
     * 删除data key
     */
    public void deleteDkInfo(DKInfo_DB... dkInfo_db) {
        new deleteAsyncTask(dkDao).execute(dkInfo_db);
    }


    /**
     * 更新data key信息
     *
     * @param dkInfo_db data key
     */
    public void upDateDkInfo(DKInfo_DB... dkInfo_db) {
        // UpdateAsyncTask writes only the first entity; any further arguments are ignored.
        new UpdateAsyncTask(dkDao).execute(dkInfo_db);
    }

    /**
     * 更新data key信息，忽略异常
     *
     * @param dkInfo_db data key
     */
    public void updateDkInfo(DKInfo_DB... dkInfo_db) {
        // The try catches only failures thrown while starting the task; errors from the DAO call
        // are caught and printed in UpdateAsyncTask.doInBackground. The calibration setters below
        // use this method.
        try {
            new UpdateAsyncTask(dkDao).execute(dkInfo_db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过用户id和VIN更新data key信息
     */
    public void upDateDkInfoByUserAndVin(DKInfo_DB... dkInfo_db) {
        // Matches the row by the first entity's userId and vin and overwrites dkId, dkinfo,
        // userMKey, status and bleCalibration from it. The values are written as given, so callers
        // pass them already encrypted and hex encoded.
        new UpdateByUserIdAndVinAsyncTask(dkDao).execute(dkInfo_db);
    }


    /**
     * 清除数据库中所有dk
     */
    public void deleteAllDkInfo() {
        new DeleteAllDKAsyncTask(dkDao).execute();
    }


    /**
     * 获取数据库中所有dk，并逐条打印到日志
     */
    public void getDkInfoList() {
        try {
            new QueryAllDkAsyncTask(dkDao) {
                @Override
                public void onPostExecute(List<DKInfo_DB> dkInfos) {
                    // Each row is logged with toString exactly as read from the table, without
                    // decode_AES.
                    if ( dkInfos.size() > 0 ) {
                        for ( int i = 0; i < dkInfos.size(); i++ ) {
                            LogTool.i("数据 " + dkInfos.get(i).toString() + "\r\n");
                        }
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取出data key所有的数据
     */
    public void getDkInfoByDkId(String DkId, final byte[] deviceKey, final IWallDkInfoByDkIdCallBack callBack) {
        try {
            // The DkId hex string is converted to bytes inside doInBackground before the DAO
            // lookup.
            new QueryDkByDkDKidAsyncTask(dkDao) {
                @Override
                public void onPostExecute(DKInfo_DB dkInfos) {
                    if ( dkInfos != null ) {
                        //判断是否使用自定义校准 数
                        int calibrationTag = dkInfos.getCalibrationTag();
                        String ble_calibration;
                        // A tag of 0 selects the BLE calibration. Any other value selects the
                        // custom calibration; the setters in this class use 1.
                        if ( calibrationTag == 0 ) {
                            //取出data key中ble的校准数据
                            ble_calibration = dkInfos.getBleCalibration();
                        } else {
                            //取出data key中自定义的校准数据
                            ble_calibration = dkInfos.getCustomCalibration();
                        }
                        String userMKey = decode_AES(dkInfos.getUserMKey(), deviceKey);
                        String dkInfo = decode_AES(dkInfos.getDkinfo(), deviceKey);
                        dkInfos.setUserMKey(userMKey);
                        dkInfos.setDkinfo(dkInfo);
                        // The chosen calibration is written into bleCalibration, so the callback
                        // sees the active set in that field whatever the tag. userMKey and dkinfo
                        // now hold decrypted hex instead of the stored form.
                        dkInfos.setBleCalibration(ble_calibration);
                    }
                    // The callback runs even when no row matched, and then receives null.
                    callBack.dkInfobyDkid(dkInfos);
                }
            }.execute(DkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike the other reads, this method and the next two call the DAO directly on the caller's
     * thread and return its value without decode_AES, so key fields come back as stored.
     */
    public DKInfo_DB getDkInfoByDkId1(byte[] DkId) {
        return dkDao.getdkInfoByDkId(DkId);
    }
    public String getUserMKeyByDkId(byte[] DkId) {
        return dkDao.getUserMKeyByDkId(DkId);
    }

    public int getstatusByDkId(byte[] DkId) {
        return dkDao.getstatusByDkId(DkId);
    }


    /**
     * Each data key write task holds the DAO passed in and makes one call in doInBackground.
     * Exceptions are printed and the task returns null, so callers get no failure signal.
     */
    public static class InsertAsyncTask extends AsyncTask<DKInfo_DB, Void, Void> {

        private DKDao dkDao;

        public InsertAsyncTask(DKDao dkDao) {
            this.dkDao = dkDao;
        }

        @Override
        public Void doInBackground(DKInfo_DB... dkInfo_db) {
            try {
                dkDao.insertDk(dkInfo_db);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 删除data key需要的工具
     */
    public static class deleteAsyncTask extends AsyncTask<DKInfo_DB, Void, Void> {

        private DKDao dkDao;

        public deleteAsyncTask(DKDao dkDao) {
            this.dkDao = dkDao;
        }

        @Override
        public Void doInBackground(DKInfo_DB... dkInfo_db) {
            try {
                dkDao.deleteDk(dkInfo_db);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * 更新data key需要的工具
     */
    public static class UpdateAsyncTask extends AsyncTask<DKInfo_DB, Void, Void> {

        private DKDao dkDao;

        public UpdateAsyncTask(DKDao dkDao) {
            this.dkDao = dkDao;
        }

        @Override
        public Void doInBackground(DKInfo_DB... dkInfo_db) {
            try {
                // Only index 0 is used. An empty argument list throws
                // ArrayIndexOutOfBoundsException, which the catch prints.
                dkDao.updateDk(dkInfo_db[0]);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * 更新data key需要的工具
     */
    public static class UpdateByUserIdAndVinAsyncTask extends AsyncTask<DKInfo_DB, Void, Void> {
        private DKDao dkDao;

        public UpdateByUserIdAndVinAsyncTask(DKDao dkDao) {
            this.dkDao = dkDao;
        }

        @Override
        public Void doInBackground(DKInfo_DB... dkInfo_db) {
            try {
                // Every value comes from the first entity only.
                String userId = dkInfo_db[0].getUserId();
                String vin = dkInfo_db[0].getVin();
                byte[] dKid = dkInfo_db[0].getDkId();
                String dkinfo = dkInfo_db[0].getDkinfo();
                String userMKey = dkInfo_db[0].getUserMKey();
                int status = dkInfo_db[0].getStatus();
                String BleCalibration = dkInfo_db[0].getBleCalibration();
                dkDao.updateDkBYUserIdAndVin(userId, vin, dKid, dkinfo, userMKey, status, BleCalibration);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * 返回data key所有数据的工具
     */
    public static class QueryAllDkAsyncTask extends AsyncTask<Void, Void, List<DKInfo_DB>> {

        private DKDao dkDao;

        public QueryAllDkAsyncTask(DKDao dkDao) {
            this.dkDao = dkDao;
        }

        @Override
        public List<DKInfo_DB> doInBackground(Void... voids) {
            // Unlike the write tasks, the query tasks catch no exception.
            return dkDao.getdkInfoList();
        }
    }


    /**
     * 返回指定的data key所有数据的工具
     */
    public static class QueryDkByDkDKidAsyncTask extends AsyncTask<String, Void, DKInfo_DB> {

        private DKDao dkDao;

        public QueryDkByDkDKidAsyncTask(DKDao dkDao) {
            this.dkDao = dkDao;
        }

        @Override
        public DKInfo_DB doInBackground(String... strings) {
            // strings[0] is the data key id as a hex string; HexUtil converts it to the byte form
            // that analysisDK stores through setDkId.
            return dkDao.getdkInfoByDkId(HexUtil.hexStringToBytes(strings[0]));
        }
    }

    /**
     * 根据车架号获取dk信息
     *
     * @param VIN
     * @param deviceKey
     * @param callBack
     */
    public void getDkInfoByVin(String VIN, final byte[] deviceKey, final IWallDkInfoByDkIdCallBack callBack) {
        try {
            new QueryDkByDkVinAsyncTask(dkDao) {
                @Override
                public void onPostExecute(DKInfo_DB dkInfos) {
                    // Decrypts the same way as getDkInfoByVinAndUserId. The calibration fields are
                    // left as stored, so calibrationTag is not applied here.
                    if ( dkInfos != null ) {
                        String userMKey = decode_AES(dkInfos.getUserMKey(), deviceKey);
                        String dkInfo = decode_AES(dkInfos.getDkinfo(), deviceKey);
                        dkInfos.setUserMKey(userMKey);
                        dkInfos.setDkinfo(dkInfo);
                    }
                    // null is passed through when no row matches the VIN.
                    callBack.dkInfobyDkid(dkInfos);
                }
            }.execute(VIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据车架号和userId获取dk信息
     *
     * @param VIN
     * @param userId
     * @param deviceKey
     * @param callBack
     */
    public void getDkInfoByVinAndUserId(String VIN, String userId, final byte[] deviceKey,
                                         final IWallDkInfoByDkIdCallBack callBack) {
        try {
            new QueryDkByVinAndUserIdAsyncTask(dkDao, VIN, userId) {
                @Override
                public void onPostExecute(DKInfo_DB dkInfos) {
                    if ( dkInfos != null ) {
                        String userMKey = decode_AES(dkInfos.getUserMKey(), deviceKey);
                        String dkInfo = decode_AES(dkInfos.getDkinfo(), deviceKey);
                        dkInfos.setUserMKey(userMKey);
                        dkInfos.setDkinfo(dkInfo);
                    }
                    callBack.dkInfobyDkid(dkInfos);
                }
            }.execute(VIN, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the row exactly as stored, still encrypted. The callback runs only when a row was
     * found; with no match it is never invoked.
     */
    public void getDkInfoByVinNotDecode(String VIN, final IWallDkInfoByDkIdCallBack callBack) {
        try {
            new QueryDkByDkVinAsyncTask(dkDao) {
                @Override
                public void onPostExecute(DKInfo_DB dkInfos) {
                    if ( dkInfos != null ) {
                        callBack.dkInfobyDkid(dkInfos);
                    }
                }
            }.execute(VIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据车架号返回data key所有数据的工具
     */
    public static class QueryDkByDkVinAsyncTask extends AsyncTask<String, Void, DKInfo_DB> {

        private DKDao dkDao;

        public QueryDkByDkVinAsyncTask(DKDao dkDao) {
            this.dkDao = dkDao;
        }

        @Override
        public DKInfo_DB doInBackground(String... strings) {
            // Looks up by VIN alone; the DAO decides which row comes back.
            return dkDao.getdkInfoByVin(strings[0]);
        }
    }

    /**
     * 根据车架号和userId返回data key所有数据的工具
     */
    public static class QueryDkByVinAndUserIdAsyncTask extends AsyncTask<String, Void, DKInfo_DB> {

        private com.calleza.basealgorithm.database.dk.Dao.DKDao dkDao;
        private String vin;
        private String userId;

        /**
         * The vin and userId are captured here, and doInBackground queries with these fields while
         * ignoring its execute arguments.
         */
        public QueryDkByVinAndUserIdAsyncTask(com.calleza.basealgorithm.database.dk.Dao.DKDao dkDao, String vin, String userId) {
            this.dkDao = dkDao;
            this.vin = vin;
            this.userId = userId;
        }

        @Override
        public DKInfo_DB doInBackground(String... strings) {
            return dkDao.getdkInfoByVinAndUserId(vin, userId);
        }
    }

    /**
     * 删除所有data key的工具
     */
    public static class DeleteAllDKAsyncTask extends AsyncTask<Void, Void, Void> {

        private DKDao dkDao;

        public DeleteAllDKAsyncTask(DKDao dkDao) {
            this.dkDao = dkDao;
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                dkDao.deleteAllDK();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * 把液晶屏调节的数据设定为自定义校准
     *
     * @param carInsiderLocking 车内锁车
     * @param leftUnlock        左侧解锁
     * @param rightUnlock       右侧解锁
     * @param backUnlock        尾部解锁
     * @param leftLocking       左侧锁车
     * @param rightLocking      右侧锁车
     * @param backLocking       尾部锁车
     * @param soundLocking      声音锁车
     */
    public void updateCalibrationByDkid(String dkId, int carInsiderLocking,
                                         int leftUnlock, int rightUnlock, int backUnlock, int leftLocking,
                                         int rightLocking, int backLocking, int soundLocking) {
        try {
            new QueryDkByDkDKidAsyncTask(dkDao) {
                @Override
                public void onPostExecute(DKInfo_DB dkInfos) {
                    if ( dkInfos != null ) {
                        // The eight settings are joined in the same order that
                        // getCalibrationByDkId parses them. That method reads characters 0 to 15
                        // as eight two-character hex fields, so this prefix must be 16 characters
                        // for the layout to hold.
                        String calibrationSet = TransitionUtil.str10To16(carInsiderLocking)
                                + TransitionUtil.str10To16(leftUnlock) + TransitionUtil.str10To16(rightUnlock)
                                + TransitionUtil.str10To16(backUnlock) + TransitionUtil.str10To16(leftLocking)
                                + TransitionUtil.str10To16(rightLocking) + TransitionUtil.str10To16(backLocking)
                                + TransitionUtil.str10To16(soundLocking);
                        String bleCalibration = dkInfos.getBleCalibration();
                        // 标定数据为空或不足8字节时，与设置钥匙时一样按20个零字节处理
                        if ( bleCalibration == null || bleCalibration.length() < 16 ) {
                            // Forty zero characters; after substring(16) the tail is 24 zero
                            // characters.
                            bleCalibration = "0000000000000000000000000000000000000000";
                        }
                        // Keeps everything after the first 16 hex characters, the part of the BLE
                        // calibration that these eight settings do not replace. For a 40-character
                        // string this is the last 24 characters; for exactly 16 characters it is
                        // empty.
                        String ble_fixedCalibrationSet = bleCalibration.substring(16);

                        StringBuffer stringBuffer = new StringBuffer(calibrationSet);
                        stringBuffer.append(ble_fixedCalibrationSet);
                        String customCalibration = stringBuffer.toString();
                        dkInfos.setCustomCalibration(customCalibration);
                        // Tag 1 makes getDkInfoByDkId and getCalibrationByDkId read
                        // customCalibration from now on. bleCalibration itself is left unchanged,
                        // so setDefaultCalibration can switch back.
                        dkInfos.setCalibrationTag(1);
                        // updateDkInfo writes the whole entity through UpdateAsyncTask. dkInfos
                        // here is the raw row, so its key fields stay in their encrypted form.
                        updateDkInfo(dkInfos);
                    }
                }
            }.execute(dkId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置为ble校准数据
     *
     * @param dkId
     */
    public void setDefaultCalibration(final String dkId) {
        try {
            new QueryDkByDkDKidAsyncTask(dkDao) {
                @Override
                public void onPostExecute(DKInfo_DB dkInfos) {
                    if ( dkInfos != null ) {
                        // Only the tag changes. customCalibration stays stored but is unused until
                        // updateCalibrationByDkId sets the tag to 1 again.
                        dkInfos.setCalibrationTag(0);
                        updateDkInfo(dkInfos);
                    }
                }
            }.execute(dkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param dkId     根据dkId取出该里面设定的校准数据
     * @param calBack
     */
    public void getCalibrationByDkId(String dkId, final IWallCalibrationCallBack calBack) {
        try {
            new QueryDkByDkDKidAsyncTask(dkDao) {
                @Override
                public void onPostExecute(DKInfo_DB dkInfos) {
                    // With no matching row the callback is never invoked.
                    if ( dkInfos != null ) {
                        int calibrationTag = dkInfos.getCalibrationTag();
                        String bleCalibration;
                        if ( calibrationTag == 0 ) {
                            bleCalibration = dkInfos.getBleCalibration();
                        } else {
                            bleCalibration = dkInfos.getCustomCalibration();
                        }
                        // An empty string, or one shorter than 16 characters, is not parsed; all
                        // eight values are reported as 0 together with the tag.
                        if ( TextUtils.isEmpty(bleCalibration) || bleCalibration.length() < 16 ) {
                            calBack.Calibration(0, 0, 0, 0, 0, 0, 0, 0, dkInfos.getCalibrationTag());
                            return;
                        }
                        //16进制的校准字符串转10进制数字
                        int carInsiderLocking = Integer.parseInt(bleCalibration.substring(0, 2), 16);
                        int leftUnlock = Integer.parseInt(bleCalibration.substring(2, 4), 16);
                        int rightUnlock = Integer.parseInt(bleCalibration.substring(4, 6), 16);
                        int backUnlock = Integer.parseInt(bleCalibration.substring(6, 8), 16);
                        int leftLocking = Integer.parseInt(bleCalibration.substring(8, 10), 16);
                        int rightLocking = Integer.parseInt(bleCalibration.substring(10, 12), 16);
                        int backLocking = Integer.parseInt(bleCalibration.substring(12, 14), 16);
                        int soundLocking = Integer.parseInt(bleCalibration.substring(14, 16), 16);

                        calBack.Calibration(carInsiderLocking, leftUnlock, rightUnlock, backUnlock, leftLocking,
                                rightLocking, backLocking, soundLocking,dkInfos.getCalibrationTag());
                    }
                }
            }.execute(dkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //向共享数据库中添加dk
    public static class InsertSharedDKAsyncTask extends AsyncTask<DkInfoListEntity, Void, Void> {

        private SharedDKDao sharedDKDao;

        public InsertSharedDKAsyncTask(SharedDKDao sharedDKDao) {
            this.sharedDKDao = sharedDKDao;
        }

        @Override
        public Void doInBackground(DkInfoListEntity... DKInfoListEntity) {
            sharedDKDao.insertSharedDk(DKInfoListEntity);
            return null;
        }
    }

    //更新共享数据库中的某个dk
    public static class upDateSharedDkAsyncTask extends AsyncTask<DkInfoListEntity, Void, Void> {

        private SharedDKDao sharedDKDao;

        public upDateSharedDkAsyncTask(SharedDKDao sharedDKDao) {
            this.sharedDKDao = sharedDKDao;
        }

        @Override
        public Void doInBackground(DkInfoListEntity... DKInfoListEntity) {
            sharedDKDao.updateDk(DKInfoListEntity);
            return null;
        }
    }

    //删除共享数据库中的某个dk
    public static class DeleteSharedDkAsyncTask extends AsyncTask<DkInfoListEntity, Void, Void> {

        private SharedDKDao sharedDKDao;

        public DeleteSharedDkAsyncTask(SharedDKDao sharedDKDao) {
            this.sharedDKDao = sharedDKDao;
        }

        @Override
        public Void doInBackground(DkInfoListEntity... DKInfoListEntity) {
            sharedDKDao.deleteDk(DKInfoListEntity);
            return null;
        }
    }


    //清空共享数据库中的所有dk
    public static class DeleteAllAsyncTask extends AsyncTask<Void, Void, Void> {

        private SharedDKDao sharedDKDao;

        public DeleteAllAsyncTask(SharedDKDao sharedDKDao) {
            this.sharedDKDao = sharedDKDao;
        }

        @Override
        public Void doInBackground(Void... voids) {
            sharedDKDao.deleteAllSharedDK();
            return null;
        }
    }


    //异步根据dkId获取共享dk数据库中的dk
    public static class QuerySharedDkByDkIdAsyncTask extends AsyncTask<String, Void, DkInfoListEntity> {

        private SharedDKDao sharedDKDao;

        public QuerySharedDkByDkIdAsyncTask(SharedDKDao sharedDKDao) {
            this.sharedDKDao = sharedDKDao;
        }

        @Override
        public DkInfoListEntity doInBackground(String... strings) {
            // The id string is passed to the shared DAO as given, with no hex conversion, unlike
            // QueryDkByDkDKidAsyncTask.
            return sharedDKDao.getSharedDKByDkId(strings[0]);
        }
    }

    //异步获取共享dk数据库所有dk
    public static class QueryAllSharedDkAsyncTask extends AsyncTask<String, Void, List<DkInfoListEntity>> {

        private SharedDKDao sharedDKDao;

        public QueryAllSharedDkAsyncTask(SharedDKDao sharedDKDao) {
            this.sharedDKDao = sharedDKDao;
        }

        @Override
        public List<DkInfoListEntity> doInBackground(String... strings) {
            return sharedDKDao.getSharedDK(strings[0]);
        }
    }


    /**
     * 解密data key的接口
     *
     * @param s         加密数据
     * @param deviceKey 密钥
     */
    public String decode_AES(String s, byte[] deviceKey) {
        // Parses the stored hex, decrypts it with AES-CBC under deviceKey and SdkConfigs.IV, and
        // hex-encodes the plaintext, reversing the encryption in analysisDK. The result is the hex
        // of the original bytes.
        return HexUtil.BytesToHexStr(AESUtil.INSTANCE.decryptCBC(HexUtil.hexStringToBytes(s), deviceKey, SdkConfigs.IV));
    }

}
