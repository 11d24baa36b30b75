package com.ralvavan.dp.reader.modules;

import java.util.Arrays;
import java.util.List;

/**
 * The optional reader modules this application includes.
 */
public class ModuleAvailability {

    /**
     * Names must match exactly, case included.
     */
    private static final List<String> MODULES = Arrays.asList("bookmarkProject");

    public static boolean isAvailable(String moduleName) {
        return MODULES.contains(moduleName);
    }
}
