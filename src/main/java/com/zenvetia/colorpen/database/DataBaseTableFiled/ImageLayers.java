/*
 * Wraps one image-layers ID string, set at construction, with its column name and one reserved
 * column name.
 */
package com.zenvetia.colorpen.database.DataBaseTableFiled;

public class ImageLayers {

	public static final String ID = "ImageLayersID";
	public static final String RESERVED_ONE = "ReservedOne";
	
	public String mImageLayersID;

	public ImageLayers(String info) 
	{
		mImageLayersID = info;
	}
}
