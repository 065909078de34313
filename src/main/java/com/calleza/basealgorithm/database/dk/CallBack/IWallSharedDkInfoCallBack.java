/*
 * Callback contract that hands a whole list of DkInfoListEntity records to its implementer in one
 * call.
 */
package com.calleza.basealgorithm.database.dk.CallBack;

import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity;

import java.util.List;

public interface IWallSharedDkInfoCallBack {

    public void sharedDkInfo(List<DkInfoListEntity> dkInfoListEntities);
}
