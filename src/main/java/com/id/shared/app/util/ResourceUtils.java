/*
 * Holds shared string constants: a package prefix ending in a dot, a file name and a property key.
 */
package com.id.shared.app.util;

public class ResourceUtils {
    public static final String PARAM_ROOT_PACKAGE_COM_ID = "com.id.";
    
    public static final String PARAM_GLOBAL_RESOURCE_FILE_NAME = "global";
    
    public static final String PARAM_PROPERTY_RESOURCES_PATH = "RESOURCES_PATH";
}
