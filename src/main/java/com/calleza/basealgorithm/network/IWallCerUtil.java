/*
 * Stores the given SSLContext in the shared IWallMemoryCaches instance, from which
 * IWallNetManager.https later takes its socket factory.
 */
package com.calleza.basealgorithm.network;

import com.calleza.basealgorithm.database.IWallMemoryCaches;

import javax.net.ssl.SSLContext;

public class IWallCerUtil {
    /**
     * 初始化安全配置
     */
    public static void initSSlConext(SSLContext sslContext) {
        IWallMemoryCaches.Companion.getInstance().setSslContext(sslContext);
    }
}
