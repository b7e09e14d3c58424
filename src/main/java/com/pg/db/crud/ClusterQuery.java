/*
 * Carries an ORDER BY expression from DataSupport.order into a query that returns every row of a
 * model class sorted by it.
 */
package com.pg.db.crud;

import java.util.List;

/**
 * A query made by DataSupport.order(...).
 */
public class ClusterQuery {
    private final String orderBy;

    ClusterQuery(String orderBy) {
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        // Passing null for the where clause and its arguments selects all rows, and orderBy goes
        // into the SQL as given.
        return DataSupport.query(modelClass, null, null, orderBy);
    }
}
