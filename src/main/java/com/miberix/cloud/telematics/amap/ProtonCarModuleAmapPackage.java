/*
 * React Native asks this package for the native modules and view managers it exposes. Each call to
 * either method builds new instances, and nothing is kept between calls. Two native modules get
 * the application context, while the seven view managers are built with no arguments.
 */
package com.miberix.cloud.telematics.amap;

import com.miberix.cloud.telematics.location.RNAMapGeolocationModule;
import com.miberix.cloud.telematics.map_view.CircleManager;
import com.miberix.cloud.telematics.map_view.HeatMapManager;
import com.miberix.cloud.telematics.map_view.MapViewManager;
import com.miberix.cloud.telematics.map_view.MarkerManager;
import com.miberix.cloud.telematics.map_view.MultiPointManager;
import com.miberix.cloud.telematics.map_view.PolygonManager;
import com.miberix.cloud.telematics.map_view.PolylineManager;
import com.miberix.cloud.telematics.modules.SdkModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class ProtonCarModuleAmapPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(
          ReactApplicationContext reactContext) {
      // The explicit type argument makes Arrays.asList return List<NativeModule>, which the return
      // type needs. Without it, the list would be inferred from the two concrete classes. The list
      // is fixed-size.
      return Arrays.<NativeModule>asList(
              new SdkModule(reactContext),
              new RNAMapGeolocationModule(reactContext)
      );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
      // The seven managers are built without the context, and the fixed-size list rejects
      // additions by callers.
      return Arrays.asList(
              new MapViewManager(),
              new MarkerManager(),
              new PolylineManager(),
              new PolygonManager(),
              new CircleManager(),
              new HeatMapManager(),
              new MultiPointManager()
      );
  }
}
