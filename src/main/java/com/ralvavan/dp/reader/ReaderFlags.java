/*
 * Exposes the engine configuration flag as a constant for the reader package.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.engine.EngineConfig;

public class ReaderFlags {

    public final static boolean ENGINE_FLAG = EngineConfig.FLAG;
}
