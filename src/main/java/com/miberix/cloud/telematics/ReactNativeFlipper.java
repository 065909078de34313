/*
 * Flipper setup hook called at application start; its body is empty, so it does nothing.
 */
package com.miberix.cloud.telematics;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
