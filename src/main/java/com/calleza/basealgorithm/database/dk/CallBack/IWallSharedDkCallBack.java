/*
 * Callback contract that hands a single DkInfoListEntity to its implementer through querySharedDk.
 */
package com.calleza.basealgorithm.database.dk.CallBack;

import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity;

public interface IWallSharedDkCallBack {

    public void querySharedDk(DkInfoListEntity dkInfoListEntity);
}
