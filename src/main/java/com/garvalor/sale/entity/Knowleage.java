package com.garvalor.sale.entity;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constant holder for the knowledge provider's columns and URIs.
 */
public class Knowleage implements BaseColumns {
	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"+ Knowleage.AUTHORITY +"/knowleages");
	/**
	 * Sorts by the POSTTIME column, newest first by text comparison.
	 */
	public static final String DEFAULT_SORT_ORDER = "posttime DESC";
	/**
	 * The URI column.
	 */
	public static final String URI = "url";
	/**
	 * The id column.
	 */
	public static final String ID = "id";
	/**
	 * The title column.
	 */
	public static final String TITLE = "title";
	/**
	 * The thumbnail column.
	 */
	public static final String THUMBNAIL = "thumbnail";
	/**
	 * The CopyFrom column.
	 */
	public static final String COPYFROM = "copyfrom";
	/**
	 * The postTime column.
	 */
	public static final String POSTTIME = "posttime";
	
	/**
	 * The isReaded column.
	 */
	public static final String ISREADED = "isreaded";
	/**
	 * The CONTENT column.
	 */
	public static final String RICH_CONTENT = "richContent";


	public static final String CONTENT = "content";
	/**
	 * The authority for the knowleage provider
	 */
	public static final String AUTHORITY = "com.garvalor.sale.provider.Knowleage";
	 /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of knowleages.
     */
    public static final String CONTENT_TYPE ="vnd.android.cursor.dir/vnd.garvalor.knowleages";
	/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single knowleage. */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.garvalor.knowleages";
	
	/**
	 * Not instantiable; only the constants are used.
	 */
	private Knowleage() {
	}
}
