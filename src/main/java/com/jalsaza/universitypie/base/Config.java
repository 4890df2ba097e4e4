/*
 * Shared mutable static settings; maxCacheBytes computes to 60 × 1024 × 1024 = 62,914,560.
 */
package com.jalsaza.universitypie.base;

public class Config {
    public static long maxCacheBytes = 60 * 1024 * 1024;
    public static long minDelayMillis = 1500;
    public static long maxRetries = 5;
    public static long timeoutMillis = 2000;
}
