/*
 * Base for converters from a Java type name to a column type.
 */
package com.pg.db.tablemanager.typechange;

public abstract class OrmChange {

	public abstract String object2Relation(String pObjectType);
}
