/*
 * Maps boolean and java.lang.Boolean to the column type integer; any other name, or null, gives
 * null.
 */
package com.pg.db.tablemanager.typechange;

public class BooleanOrm extends OrmChange {

	/* (non-Javadoc)
	 * @see com.pg.db.tablemanager.typechange.OrmChange#object2Relation(java.lang.String)
	 */
	@Override
	public String object2Relation(String pObjectType) {
		String relationType = null;
		if (pObjectType != null) {
			if (pObjectType.equals("boolean")||pObjectType.equals("java.lang.Boolean")) {
				relationType = "integer";
			}
		}
		return relationType;
	}
}
