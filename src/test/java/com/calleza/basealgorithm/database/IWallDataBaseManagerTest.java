/*
 * Exercises IWallDataBaseManager on Robolectric's database: a key row gets a custom calibration
 * and reads it back, and a shared key is looked up by its dkId with its permission list intact.
 * Each read is followed by idling the main looper before the result is checked.
 */
package com.calleza.basealgorithm.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB;
import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity;
import com.calleza.basealgorithm.util.HexUtil;
import com.calleza.blekeylib.dk.bean.entity.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

/** Key rows read and changed through IWallDataBaseManager; its AsyncTasks run in place. */
@RunWith(RobolectricTestRunner.class)
public class IWallDataBaseManagerTest {
    private final IWallDataBaseManager manager = new IWallDataBaseManager(RuntimeEnvironment.getApplication());
    /**
     * One-slot array, since a lambda can only assign into an effectively final holder.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        // AsyncTask background work runs at once on the calling thread; only the completion posted
        // to the main looper waits for an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void customCalibrationIsSetForAKeyWithoutBleCalibration() {
        DKInfo_DB row = new DKInfo_DB();
        // The dkId is stored as the bytes of hex C0C1 and addressed as the string C0C1 below.
        row.setDkId(HexUtil.hexStringToBytes("C0C1"));
        row.setVin("LVCALIB0000000001");
        // The row starts with an empty calibration; after updateCalibrationByDkid the read gives
        // back the eight values set, followed by 1.
        row.setBleCalibration("");
        manager.insertDkInfo(row);
        manager.updateCalibrationByDkid("C0C1", 1, 2, 3, 4, 5, 6, 7, 8);
        ShadowLooper.idleMainLooper();
        manager.getCalibrationByDkId("C0C1", (a, b, c, d, e, f, g, h, tag) -> result[0] = new int[]{a, b, c, d, e, f, g, h, tag});
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 1}, (int[]) result[0]);
    }

    @Test
    public void sharedKeyIsFoundByItsDkIdWithItsPermissions() {
        DkInfoListEntity shared = new DkInfoListEntity();
        shared.setDkId("A1B2");
        Permission permission = new Permission();
        permission.setPermissionMask("0F");
        shared.setPermissionList(Collections.singletonList(permission));
        manager.insertSharedDkInfo(shared);
        manager.querySharedDkByDkId("A1B2", found -> result[0] = found);
        ShadowLooper.idleMainLooper();
        assertEquals("0F", ((DkInfoListEntity) result[0]).getPermissionList().get(0).getPermissionMask());
    }
}
