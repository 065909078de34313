/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.ble.callback;

/** A callback that a request reports to. */
public interface RequestCallback {
}
