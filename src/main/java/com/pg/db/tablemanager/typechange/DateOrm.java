/*
 * Maps only the exact name java.util.Date to the column type integer; anything else, or null,
 * gives null.
 */
package com.pg.db.tablemanager.typechange;

public class DateOrm extends OrmChange {

	/* (non-Javadoc)
	 * @see com.pg.db.tablemanager.typechange.OrmChange#object2Relation(java.lang.String)
	 */
	@Override
	public String object2Relation(String pObjectType) {
		String relationType = null;
		if (pObjectType != null) {
			if (pObjectType.equals("java.util.Date")) {
				relationType = "integer";
			}
		}
		return relationType;
	}

}
