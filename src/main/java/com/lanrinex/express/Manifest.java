/*
 * Holds the app's custom permission name as a constant, under a nested permission class.
 */
package com.lanrinex.express;

/**
 * AndroidManifest.xml中一些常量定义
 *
 */
public final class Manifest {

    // 权限声明
    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.lanrinex.express.permission.JPUSH_MESSAGE";
    }

}
