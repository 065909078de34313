/*
 * Callback contract that hands one DKInfo_DB record to its implementer.
 */
package com.calleza.basealgorithm.database.dk.CallBack;

import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB;

public interface IWallDkInfoByDkIdCallBack {

    void dkInfobyDkid(DKInfo_DB dkInfoDb);
}
