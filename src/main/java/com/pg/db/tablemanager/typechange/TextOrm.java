/*
 * Maps java.lang.String, char and java.lang.Character to the SQLite column type "text"; any other
 * name, or null, gives null.
 */
package com.pg.db.tablemanager.typechange;

public class TextOrm extends OrmChange {

	/* (non-Javadoc)
	 * @see com.pg.db.tablemanager.typechange.OrmChange#object2Relation(java.lang.String)
	 */
	@Override
	public String object2Relation(String pObjectType) {
		String relationType = null;
		if (pObjectType != null) {
			if (pObjectType.equals("java.lang.String")||pObjectType.equals("char")||pObjectType.equals("java.lang.Character")) {
				relationType = "text";
			}
		}
		return relationType;
	}
}
