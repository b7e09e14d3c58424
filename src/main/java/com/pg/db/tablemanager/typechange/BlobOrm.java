/*
 * Maps the Java type names byte and java.lang.Byte to the column type blob; any other name, or
 * null, gives null.
 */
package com.pg.db.tablemanager.typechange;

public class BlobOrm extends OrmChange {

	/* (non-Javadoc)
	 * @see com.pg.db.tablemanager.typechange.OrmChange#object2Relation(java.lang.String)
	 */
	@Override
	public String object2Relation(String pObjectType) {
		String relationType = null;
		if (pObjectType != null) {
			if (pObjectType.equals("byte")||pObjectType.equals("java.lang.Byte")) {
				relationType = "blob";
			}
		}
		return relationType;
	}
}
