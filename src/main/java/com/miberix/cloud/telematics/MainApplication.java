/*
 * Starts React Native and the digital-key SDK's keep-alive service, then forwards the SDK's
 * vehicle connection results to JavaScript as device events. Each result goes through
 * sendEventToRN. If emitting fails, the event is kept in the static EVENT_CACHE, which is limited
 * by age and count. sendCachedEventsToRN runs when JavaScript asks or from a single-thread retry
 * executor: it re-emits the cache in order, keeps only the failures, and starts the executor while
 * failures remain or stops it once the cache drains. EVENT_CACHE is also the lock for
 * retryExecutor.
 */
package com.miberix.cloud.telematics;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import cn.jiguang.plugins.push.JPushModule;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.miberix.cloud.telematics.amap.ProtonCarModuleAmapPackage;
import com.miberix.cloud.telematics.ble.BlePackage;
import com.miberix.cloud.telematics.life.LifePackage;
import com.miberix.cloud.telematics.memory.MemoryPackage;
import com.miberix.cloud.telematics.notification.DownloadNotificationPackage;
import com.miberix.cloud.telematics.share.SharePackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.calleza.blekeylib.DKAuthSDK;
import com.calleza.blekeylib.callback.ble.ConnectVehicleCallBack;
import com.calleza.blekeylib.entity.DKError;
import com.calleza.blekeylib.entity.KeepAliveServiceConfigure;
import com.zoontek.rnpermissions.RNPermissionsPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MainApplication extends Application implements ReactApplication {
  
  /**
   * Events older than one hour (60 × 60 × 1000 = 3,600,000 ms) are dropped on the next cacheEvent
   * call; an event stamped at 0 ms goes once the clock passes 3,600,000.
   */
  private static final int CACHE_EXPIRE_TIME = 60 * 60 * 1000;
  /**
   * When 50 events are already cached, adding another first removes the oldest, so the size stays
   * at 50.
   */
  private static final int MAX_CACHE_SIZE = 50;
  /**
   * Seconds before the first retry, and between the end of one retry pass and the start of the
   * next, since scheduling uses a fixed delay.
   */
  private static final int RETRY_INTERVAL = 5;
  /**
   * Shared across threads; every read or change happens inside synchronized (EVENT_CACHE). Order
   * is insertion order, so index 0 is the oldest event.
   */
  private static final List<CachedEvent> EVENT_CACHE = new ArrayList<>();
  /**
   * Null until failures remain after a flush, and set back to null on shutdown so
   * startRetryExecutor builds a new one.
   */
  private static ScheduledExecutorService retryExecutor = null;
  
  
  /**
   * Retry threads are named KeepAliveEventRetry-1, -2 and so on, are daemons so they do not hold
   * the JVM open, and run one step below normal priority.
   */
  private static final ThreadFactory RETRY_THREAD_FACTORY = new ThreadFactory() {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    
    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "KeepAliveEventRetry-" + threadNumber.getAndIncrement());
      t.setDaemon(true);
      t.setPriority(Thread.NORM_PRIORITY - 1);
      return t;
    }
  };
  
  /**
   * Lets static code, including the JavaScript module and the retry thread, reach
   * mReactNativeHost; while it is null, a flush logs and returns with the cache untouched.
   */
  private static MainApplication instance;

  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        @SuppressWarnings("UnnecessaryLocalVariable")
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          packages.add(new RNFetchBlobPackage());
          packages.add(new DownloadNotificationPackage());
          packages.add(new LifePackage());
          packages.add(new SharePackage());
          packages.add(new RNPermissionsPackage());
          packages.add(new MemoryPackage());
          packages.add(new BlePackage());
          packages.add(new KeepAliveEventPackage());
          packages.add(new ProtonCarModuleAmapPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
          return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
        }

        @Override
        protected Boolean isHermesEnabled() {
          return BuildConfig.IS_HERMES_ENABLED;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
  
  /**
   * 发送事件到React Native层
   */
  private void sendEventToRN(String eventName, com.facebook.react.bridge.WritableMap params) {
    // Emits through the current React context's RCTDeviceEventEmitter. If that context is still
    // null the chained call throws, and the catch caches the event just as it does for any other
    // emit error.
    try {
      if (mReactNativeHost != null && mReactNativeHost.getReactInstanceManager() != null) {
        mReactNativeHost.getReactInstanceManager()
          .getCurrentReactContext()
          .getJSModule(com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, params);
        Log.d("MainApplication", "成功发送事件到RN层: " + eventName);
      } else {
        // React Native上下文未准备好，缓存事件
        Log.w("MainApplication", "React Native上下文未准备好，缓存事件: " + eventName);
        cacheEvent(eventName, params);
      }
    } catch (Exception e) {
      Log.e("MainApplication", "发送事件到RN层失败: " + eventName, e);
      // 发送失败也缓存事件
      cacheEvent(eventName, params);
    }
  }
  
  /**
   * 缓存事件
   */
  private void cacheEvent(String eventName, com.facebook.react.bridge.WritableMap params) {
    // Holding the lock makes pruning, trimming and appending one step relative to flushes on other
    // threads.
    synchronized (EVENT_CACHE) {
      // 清理过期事件
      long currentTime = System.currentTimeMillis();
      // removeIf needs API 24; on older devices expired events are never pruned and only the size
      // cap applies.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        EVENT_CACHE.removeIf(event -> 
            currentTime - event.timestamp > CACHE_EXPIRE_TIME);
      }
      
      // 限制缓存大小，避免内存泄漏
      if (EVENT_CACHE.size() >= MAX_CACHE_SIZE) {
        // One removal is enough because each call adds a single event, so the size is never above
        // 50 when this check runs.
        EVENT_CACHE.remove(0); // 移除最旧的事件
      }
      
      EVENT_CACHE.add(new CachedEvent(eventName, params));
      Log.d("MainApplication", "事件已缓存: " + eventName + ", 当前缓存大小: " + EVENT_CACHE.size());
    }
  }
  
  /**
   * 发送缓存的事件到RN层
   */
  public static void sendCachedEventsToRN() {
    // Used by callers that are not the retry thread, such as the JavaScript module; false lets
    // stopRetryExecutor wait for the executor to terminate.
    sendCachedEventsToRN(false);
  }
  
  /**
   * Emits every cached event in insertion order while holding the lock, so cacheEvent calls from
   * other threads wait until the pass ends. isRetry is true only when called from the retry task.
   */
  public static void sendCachedEventsToRN(boolean isRetry) {
    synchronized (EVENT_CACHE) {
      if (EVENT_CACHE.isEmpty()) {
        Log.d("MainApplication", "没有缓存的事件需要发送");
        return;
      }
      
      Log.d("MainApplication", "开始发送缓存的事件，数量: " + EVENT_CACHE.size());
      
      // Returning here leaves both cache and executor as they are, so events survive until a later
      // call.
      if (instance == null) {
        Log.e("MainApplication", "无法获取MainApplication实例");
        return;
      }
      
      List<CachedEvent> eventsToRetry = new ArrayList<>();
      
      for (CachedEvent cachedEvent : EVENT_CACHE) {
        try {
          // A throw from this chain, including a null current context, marks only this event as
          // failed; the loop goes on with the next.
          if (instance.mReactNativeHost.getReactInstanceManager() != null) {
            instance.mReactNativeHost.getReactInstanceManager()
              .getCurrentReactContext()
              .getJSModule(com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit(cachedEvent.eventName, cachedEvent.params);
            Log.d("MainApplication", "成功发送缓存事件到RN层: " + cachedEvent.eventName);
          } else {
            Log.w("MainApplication", "React Native上下文未准备好，保留事件: " + cachedEvent.eventName);
            eventsToRetry.add(cachedEvent);
          }
        } catch (Exception e) {
          Log.e("MainApplication", "发送缓存事件失败: " + cachedEvent.eventName, e);
          eventsToRetry.add(cachedEvent);
        }
      }
      
      // 更新缓存列表，只保留发送失败的事件
      EVENT_CACHE.clear();
      // Rebuilding the list after the loop instead of removing inside it keeps the for-each
      // iterator valid. With three cached events and only the second failing, the cache ends as
      // that one event.
      EVENT_CACHE.addAll(eventsToRetry);
      
      if (eventsToRetry.isEmpty()) {
        Log.d("MainApplication", "所有缓存事件发送完成，缓存已清空");
        // 没有更多事件需要重试，停止重试执行器
        stopRetryExecutor(isRetry);
      } else {
        // startRetryExecutor returns at once if an executor is running, so calling it on every
        // failing pass keeps a single schedule.
        Log.w("MainApplication", "部分事件发送失败，保留 " + eventsToRetry.size() + " 个事件等待重试");
        // 如果还有失败的事件，启动或继续重试机制
        startRetryExecutor();
      }
    }
  }
  
  /**
   * 启动重试执行器
   */
  private static void startRetryExecutor() {
    synchronized (EVENT_CACHE) {
      // 如果已经有重试执行器在运行，不需要重复创建
      if (retryExecutor != null && !retryExecutor.isShutdown()) {
        return;
      }
      
      // 创建新的重试执行器，每5秒重试一次
      retryExecutor = new ScheduledThreadPoolExecutor(1, RETRY_THREAD_FACTORY,
          (r, executor) -> Log.w("MainApplication", "重试任务被拒绝，线程池已满"));
      
      // 设置核心线程池参数
      if (retryExecutor instanceof ScheduledThreadPoolExecutor) {
        // Cancelled tasks leave the queue, and after shutdown neither delayed nor periodic tasks
        // run again.
        ScheduledThreadPoolExecutor scheduledExecutor = (ScheduledThreadPoolExecutor) retryExecutor;
        scheduledExecutor.setRemoveOnCancelPolicy(true);
        // 设置关闭策略
        scheduledExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        scheduledExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
      }
      
      // The task catches everything because an exception escaping a scheduleWithFixedDelay task
      // cancels all later runs of it.
      retryExecutor.scheduleWithFixedDelay(() -> {
        try {
          Log.d("MainApplication", "重试发送缓存事件");
          sendCachedEventsToRN(true);
        } catch (Exception e) {
          Log.e("MainApplication", "重试发送缓存事件时发生异常", e);
        }
      }, RETRY_INTERVAL, RETRY_INTERVAL, TimeUnit.SECONDS);
      
      Log.d("MainApplication", "重试执行器已启动，每 " + RETRY_INTERVAL + " 秒重试一次");
    }
  }
  
  /**
   * 停止重试执行器
   */
  private static void stopRetryExecutor(boolean onRetryThread) {
    // Two-stage shutdown: up to 2 seconds to finish gracefully, then shutdownNow with 1 more
    // second. On the retry thread itself the running pass is the one being waited for, so shutdown
    // alone ends the loop there. retryExecutor is nulled on every path so the next start builds a
    // fresh executor.
    synchronized (EVENT_CACHE) {
      // A second stop, or a stop with no executor, does nothing here.
      if (retryExecutor != null && !retryExecutor.isShutdown()) {
        Log.d("MainApplication", "开始关闭重试执行器");
        
        // 获取线程池状态信息
        if (retryExecutor instanceof ScheduledThreadPoolExecutor) {
          ScheduledThreadPoolExecutor scheduledExecutor = (ScheduledThreadPoolExecutor) retryExecutor;
          // These counts are read only for the log line below.
          int activeCount = scheduledExecutor.getActiveCount();
          long completedTaskCount = scheduledExecutor.getCompletedTaskCount();
          int queueSize = scheduledExecutor.getQueue().size();
          
          Log.d("MainApplication", String.format("线程池状态 - 活跃线程: %d, 已完成任务: %d, 队列大小: %d", 
              activeCount, completedTaskCount, queueSize));
        }
        
        retryExecutor.shutdown();
        try {
          // 等待重试任务完成，最多等待2秒
          if (!onRetryThread && !retryExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
            Log.w("MainApplication", "重试执行器等待超时，强制关闭");
            retryExecutor.shutdownNow();
            
            // 再次等待强制关闭完成
            if (!retryExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
              Log.e("MainApplication", "重试执行器强制关闭失败");
            } else {
              Log.d("MainApplication", "重试执行器强制关闭成功");
            }
          } else {
            Log.d("MainApplication", "重试执行器正常关闭");
          }
        } catch (InterruptedException e) {
          Log.w("MainApplication", "重试执行器关闭时被中断", e);
          // 强制关闭并恢复中断状态
          retryExecutor.shutdownNow();
          // Restoring the interrupt flag lets the caller still see that the thread was
          // interrupted.
          Thread.currentThread().interrupt();
        }
        retryExecutor = null;
      }
    }
  }
  
  /**
   * 获取重试执行器状态信息
   */
  public static String getRetryExecutorStatus() {
    // Both fields are read under the lock, so the executor state and cache size come from the same
    // moment.
    synchronized (EVENT_CACHE) {
      if (retryExecutor == null) {
        return "重试执行器未创建";
      } else if (retryExecutor.isShutdown()) {
        return "重试执行器已关闭";
      } else {
        if (retryExecutor instanceof ScheduledThreadPoolExecutor) {
          ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) retryExecutor;
          return String.format("重试执行器运行中 - 活跃线程: %d, 已完成任务: %d, 队列大小: %d, 缓存事件: %d", 
              executor.getActiveCount(), executor.getCompletedTaskCount(), 
              executor.getQueue().size(), EVENT_CACHE.size());
        } else {
          return "重试执行器运行中";
        }
      }
    }
  }
  
  /**
   * 缓存的事件类
   */
  private static class CachedEvent {
    /**
     * Fields are assigned as given; params is held by reference and may be null.
     */
    String eventName;
    com.facebook.react.bridge.WritableMap params;
    long timestamp;
    
    CachedEvent(String eventName, com.facebook.react.bridge.WritableMap params) {
      this.eventName = eventName;
      this.params = params;
      // Creation time used by the expiry check in cacheEvent; it is the moment of caching, not of
      // the SDK callback.
      this.timestamp = System.currentTimeMillis();
    }
  }
  
  // 事件名称常量
  private static final String EVT_KEEP_ALIVE_CONNECT_SUCCESS = "onKeepAliveConnectSuccess";
  private static final String EVT_KEEP_ALIVE_CONNECT_FAILURE = "onKeepAliveConnectFailure";

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before anything else in start-up so static flush calls made from here on can reach
    // this object.
    instance = this;
    // SoLoader must be set up before React Native loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    // 注册 activity 生命周期
    JPushModule.registerActivityLifecycle(this);
    
    // 初始化保活服务
    initKeepAliveService();
  }
  
  /**
   * 初始化保活服务
   */
  private void initKeepAliveService() {
    try {
      Log.d("MainApplication", "开始初始化保活服务");
      // The surrounding catch keeps an SDK failure from stopping application start; the keep-alive
      // service is then left unconfigured.
      DKAuthSDK dkAuthSDK = DKAuthSDK.Companion.getInstance();
      
      if (dkAuthSDK == null) {
        Log.e("MainApplication", "DKAuthSDK实例为空，无法初始化保活服务");
        return;
      }
      
      // 配置保活服务参数
      Log.d("MainApplication", "配置保活服务参数");
      // Application, title, text and icon are set before configeKeepAliveService receives the
      // finished object.
      KeepAliveServiceConfigure configure = new KeepAliveServiceConfigure();
      configure.setApplication(this);
      configure.setTitle("数字钥匙服务");
      configure.setContext("正在保持数字钥匙服务运行");
      configure.setIcon(R.mipmap.ic_launcher);
      
      // 配置保活服务
      dkAuthSDK.configeKeepAliveService(configure);
      Log.i("MainApplication", "保活服务配置成功");
      
      // 添加保活连接状态监听
      dkAuthSDK.addKeepLiveListener(new ConnectVehicleCallBack() {
        @Override
        public void onSuccess() {
          Log.i("MainApplication", "保活服务连接车辆成功");
          // Each success sends two events: the keep-alive one, whose millisecond timestamp is
          // stored as a double because WritableMap has no long setter, then
          // onConnectVehicleSuccess with null params.
          WritableMap params = Arguments.createMap();
          params.putString("status", "success");
          params.putString("message", "保活服务连接车辆成功");
          params.putDouble("timestamp", System.currentTimeMillis());
          
          // 发送保活连接成功事件到React Native层
          sendEventToRN(EVT_KEEP_ALIVE_CONNECT_SUCCESS, params);

          // 同时发送连接车辆成功事件
          sendEventToRN("onConnectVehicleSuccess", null);
        }

        @Override
        public void onFailure(DKError dkError) {
          // A null dkError yields fallback text and errorCode "UNKNOWN"; otherwise the numeric
          // code is sent as a string.
          String errorMessage = dkError != null ? dkError.getErrorDescribe() : "未知错误";
          Log.e("MainApplication", "保活服务连接车辆失败: " + errorMessage);
          WritableMap params = Arguments.createMap();
          params.putString("status", "failure");
          params.putString("message", errorMessage);
          params.putString("errorCode", dkError != null ? String.valueOf(dkError.getErrorCode()) : "UNKNOWN");
          params.putDouble("timestamp", System.currentTimeMillis());
          
          // 发送保活连接失败事件到React Native层
          sendEventToRN(EVT_KEEP_ALIVE_CONNECT_FAILURE, params);

          // 同时发送连接车辆失败事件
          WritableMap errorParams = Arguments.createMap();
          // The second event carries only the message, under the key error.
          errorParams.putString("error", errorMessage);
          sendEventToRN("onConnectVehicleFailure", errorParams);
        }
      });
      
      Log.i("MainApplication", "保活服务初始化完成");
    } catch (Exception e) {
      Log.e("MainApplication", "保活服务初始化失败: " + e.getMessage(), e);
    }
  }

  @Override
  public void onTerminate() {
    // Passing false means this call may block for up to about three seconds while the executor
    // ends.
    super.onTerminate();
    // 确保在应用终止时清理重试执行器
    stopRetryExecutor(false);
    Log.d("MainApplication", "MainApplication onTerminate - 清理重试执行器");
  }
}
