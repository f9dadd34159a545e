/*
 * Carries one integer data version, with the column name for it and one reserved column name.
 */
package com.zenvetia.colorpen.database.DataBaseTableFiled;

public class DataVersion {
	
	public static final String VERSION = "Version";

	public static final String RESERVED_ONE = "ReservedOne";
	public int mVersion;

	public DataVersion(int version) 
	{
		mVersion = version;
	}
}
