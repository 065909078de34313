/*
 * Drives DKDataBaseManager as the SDK would: a 96-byte key is analysed and stored for a user,
 * found by its dkId, and deleted by VIN only for the owning user; a shared key written through
 * IWallDataBaseManager disappears after deleteSharedLoseDk.
 */
package com.calleza.blekeylib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calleza.basealgorithm.database.IWallDataBaseManager;
import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB;
import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity;
import com.calleza.blekeylib.dk.bean.entity.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;

/** Key storage as the SDK drives it: AsyncTasks run in place, their results arrive on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class DKDataBaseManagerTest {
    private static final String VIN = "LVTEST00000000001";
    private static final String USER = "user-1";
    /**
     * Thirty-two bytes as 64 hex digits; the calibration below is 20 bytes as 40 digits.
     */
    private static final String USER_MKEY = "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF";
    private static final String BLE_CALIBRATION = "0102030405060708" + "090A0B0C0D0E0F1011121314";

    private final Context context = RuntimeEnvironment.getApplication();
    private final DKDataBaseManager manager = DKDataBaseManager.getInstance();
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A 16-byte sensitive key is set in MemoryCache before each test, ahead of any key being
        // stored.
        MemoryCache.Companion.getInstance().setSensitiveKey("0123456789abcdef".getBytes());
    }

    private static void idle() {
        ShadowLooper.shadowMainLooper().idle();
    }

    /**
     * Bytes first, first+1, and so on; dk(1) runs from 01 to 60 hex, and its first sixteen bytes
     * are the dkId asserted below.
     */
    private static byte[] dk(int first) {
        byte[] dk = new byte[96];
        for (int i = 0; i < dk.length; i++) dk[i] = (byte) (first + i);
        return dk;
    }

    private String storeKey(String vin, byte[] dk) {
        String dkId = manager.analysisDK(context, dk, vin, USER, USER_MKEY, BLE_CALIBRATION);
        // Idling after analysisDK lets the stored row's completion run before the dkId is used.
        idle();
        return dkId;
    }

    private DKInfo_DB byDkId(String dkId) {
        // A String sentinel: if the callback never runs, the cast below fails with
        // ClassCastException instead of passing as a null row.
        result[0] = "no callback";
        manager.getDkInfoByDkId(context, dkId, row -> result[0] = row);
        idle();
        return (DKInfo_DB) result[0];
    }

    @Test
    public void keyIsDeletedByVinForItsUserOnly() {
        String dkId = storeKey(VIN, dk(1));
        assertEquals("0102030405060708090A0B0C0D0E0F10", dkId);
        assertEquals(USER, byDkId(dkId).getUserId());
        // A delete naming another user leaves the row in place.
        manager.deleteDkByVin(context, VIN, "another-user");
        idle();
        assertNotNull(byDkId(dkId));
        manager.deleteDkByVin(context, VIN, USER);
        idle();
        assertNull(byDkId(dkId));
    }

    @Test
    public void sharedKeyIsDeletedByDkId() {
        IWallDataBaseManager base = new IWallDataBaseManager(context);
        DkInfoListEntity shared = new DkInfoListEntity();
        shared.setDkId("A1B2");
        shared.setUserId(USER);
        Permission permission = new Permission();
        permission.setPermissionMask("0F");
        shared.setPermissionList(Collections.singletonList(permission));
        base.insertSharedDkInfo(shared);
        base.querySharedDkInfo(USER, list -> result[0] = list);
        idle();
        List<?> before = (List<?>) result[0];
        assertEquals("0F", ((DkInfoListEntity) before.get(0)).getPermissionList().get(0).getPermissionMask());

        // No idle between delete and query: with AsyncTasks run in place the delete finishes
        // first, and one idle then delivers the query's result.
        manager.deleteSharedLoseDk(context, "A1B2");
        base.querySharedDkInfo(USER, list -> result[0] = list);
        idle();
        assertTrue(((List<?>) result[0]).isEmpty());
    }
}
