/*
 * Exposes the app's custom JPush message permission name as a constant.
 */
package com.sina.rwxchina.aichediandianbussiness;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.sina.rwxchina.aichediandianbussiness.permission.JPUSH_MESSAGE";
    }
}
