package com.ralvavan.dp.reader.engine;

/**
 * Engine switches.
 */
public class EngineConfig {

    /** Engine flag the reader re-exports. */
    public static final boolean FLAG = false;

    /** Logs and draws debug information. */
    public static boolean debugEnabled = false;

    /** Layout elements report the memory their content takes. */
    public static boolean memorySizeTrackingEnabled = false;

    /** PDF backgrounds keep a copy of their preview 780 px wide, shown during page transitions. */
    public static boolean useScaledPreview = false;
}
