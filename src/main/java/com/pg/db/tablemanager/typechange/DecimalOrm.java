/*
 * Maps the Java type names float, java.lang.Float, double and java.lang.Double to the SQLite
 * column type "real"; any other name, or null, gives null.
 */
package com.pg.db.tablemanager.typechange;

public class DecimalOrm extends OrmChange {

	/* (non-Javadoc)
	 * @see com.pg.db.tablemanager.typechange.OrmChange#object2Relation(java.lang.String)
	 */
	@Override
	public String object2Relation(String pObjectType) {
		String relationType = null;
		if (pObjectType != null) {
			if (pObjectType.equals("float")||pObjectType.equals("java.lang.Float")
					||pObjectType.equals("double")||pObjectType.equals("java.lang.Double")) {
				relationType = "real";
			}
		}
		return relationType;
	}
}
