/*
 * Declares a class with no fields or methods.
 */
package com.pg.net.glide;

public class ExternalCacheDiskCacheFactory {
}
