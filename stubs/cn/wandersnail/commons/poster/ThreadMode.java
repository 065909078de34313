/* Stand-in for the EasyBLE library (cn.wandersnail), which no registry serves: only what the SDK calls, over simulated peripherals. */
package cn.wandersnail.commons.poster;

/** The stand-in delivers everything on the main thread, the one mode the SDK asks for. */
public enum ThreadMode {
    MAIN
}
