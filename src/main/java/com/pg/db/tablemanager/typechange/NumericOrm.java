/*
 * Maps the Java type names int, long and short and their java.lang boxed names to the SQLite
 * column type "integer"; any other name, or null, gives null.
 */
package com.pg.db.tablemanager.typechange;

public class NumericOrm extends OrmChange {

	/* (non-Javadoc)
	 * @see com.pg.db.tablemanager.typechange.OrmChange#object2Relation(java.lang.String)
	 */
	@Override
	public String object2Relation(String pObjectType) {
		String relationType = null;
		if (pObjectType != null) {
			// byte is not among these names, so a byte field gets no column from this class.
			if (pObjectType.equals("int")||pObjectType.equals("java.lang.Integer")
					||pObjectType.equals("long")||pObjectType.equals("java.lang.Long")
					||pObjectType.equals("short")||pObjectType.equals("java.lang.Short")) {
				relationType = "integer";
			}
		}
		return relationType;
	}
}
