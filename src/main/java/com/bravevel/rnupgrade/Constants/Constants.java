/*
 * Holds shared string constants: a log tag and an APK file name.
 */
package com.bravevel.rnupgrade.Constants;

import java.io.File;

public class Constants {
    public static final String TAG = "rn-upgrade";
    /**
     * Begins with the platform path separator, giving "/sampleapp.apk" on Unix-like systems.
     */
    public static final String APK_FILE_DIR_NAME = File.separator + "sampleapp.apk";
}
