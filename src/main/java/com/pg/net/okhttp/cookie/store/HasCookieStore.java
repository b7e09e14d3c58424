package com.pg.net.okhttp.cookie.store;

/**
 * an interface for Cookie Persistence
 */
public interface HasCookieStore
{
    /**
     * Exposes the store so callers can read or clear kept cookies.
     */
    CookieStore getCookieStore();
}
