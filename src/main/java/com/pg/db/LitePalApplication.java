package com.pg.db;

import android.app.Application;
import android.content.Context;

/**
 * Holds the context the database is opened in (see com.pg.db.crud.DataSupport).
 */
public class LitePalApplication extends Application {
    private static Context sContext;

    /**
     * Call before any DataSupport use; a different context later makes DataSupport reopen the
     * database.
     */
    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
