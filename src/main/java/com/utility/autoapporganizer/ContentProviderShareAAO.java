/*
 * Exposes two database views, categories and categorization, to other apps as a read-only content
 * provider under the com.zts.aao authority. The static block maps each path to a code, and getType
 * and query switch on that code. query also limits the returned columns through a per-view
 * projection map. onCreate opens the shared connection and creates the v_cp_ views that query
 * reads from, while insert, update and delete always throw.
 */
package com.utility.autoapporganizer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.library.zts.ZTSPacket;

import java.util.HashMap;

public class ContentProviderShareAAO extends ContentProvider {

	private static final String DATABASE_NAME = "aao";

	public static final String AUTHORITY = "com.zts.aao";
	private static final String TABLE_NAME_CATEGORIES = "categories";
	private static final String TABLE_NAME_CATEGORIZATION = "categorization";

	private static final int IS_CATEGORIES = 1;
	private static final int IS_CATEGORIZATION = 2;

	private static final UriMatcher sUriMatcher;
	private static final HashMap<String, String> pmCategories;
	private static final HashMap<String, String> pmCategorization;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new IllegalArgumentException("CP/AAO Operation not accessible "
				+ uri);
	}

	@Override
	public String getType(Uri uri) {
		String s = null;

		switch (sUriMatcher.match(uri)) {
			case IS_CATEGORIES:
				s = ColsCategories.CONTENT_TYPE;
				break;
			case IS_CATEGORIZATION:
				s = ColsCategorization.CONTENT_TYPE;
				break;
			default:
				throw new IllegalArgumentException("CP/AAO Unknown URI " + uri);
		}

		return (s);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new IllegalArgumentException("CP/AAO Operation not accessible "
				+ uri);
	}

	@Override
	public boolean onCreate() {
		
		// Any exception while opening the connection or creating the views makes onCreate return
		// false instead of propagating.
		boolean r=false;
		try {
			// open the connection here, where a Context is available; it is left open
			synchronized (MainForm.dbGetDBLocker()) {
				Context context = getContext();
				// Assigns the shared static connection that query later reads through dbGetDB.
				MainForm.db=MainForm.dbGetDB(context);
				MainForm.dbContentProviderCreateViews(context);
				r = true;
			}
		} catch (Exception e) {
			r = false;
		}
		
		return(r);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode makes the builder check requested columns and selections more tightly, so
		// only columns listed in the matched projection map can be returned.
		qb.setStrict(true);

		switch (sUriMatcher.match(uri)) {
			case IS_CATEGORIES:
				// Both paths query views named v_cp_ plus the table name, which onCreate creates,
				// and never the base tables directly.
				qb.setTables("v_cp_" + TABLE_NAME_CATEGORIES);
				qb.setProjectionMap(pmCategories);

				break;
			case IS_CATEGORIZATION:
				qb.setTables("v_cp_" + TABLE_NAME_CATEGORIZATION);
				qb.setProjectionMap(pmCategorization);

				break;
			default:
				throw new IllegalArgumentException("CP/AAO Unknown URI " + uri);
		}

		// No grouping or having clause is passed; the caller's selection, arguments and sort order
		// go through unchanged.
		return ZTSPacket.dbQbQuery(MainForm.dbGetDB(getContext()), qb,
				projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new IllegalArgumentException("CP/AAO Operation not accessible "
				+ uri);
	}

	/**
	 * Contract for the categories path: its URI, its MIME type and the column names callers may
	 * request.
	 */
	public static final class ColsCategories implements BaseColumns {
		private ColsCategories() {
		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TABLE_NAME_CATEGORIES);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aao.categories";

		public static final String ID = BaseColumns._ID;
		public static final String CAT_NAME = "cat_name";
		public static final String CAT_ANC_ID = "cat_anc_cat_id";
		public static final String CAT_ICON = "img_blob";
	}

	/**
	 * Contract for the categorization path: its URI, its MIME type and the columns callers may
	 * request.
	 */
	public static final class ColsCategorization implements BaseColumns {
		private ColsCategorization() {
		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TABLE_NAME_CATEGORIZATION);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aao.categorization";

		public static final String ID = BaseColumns._ID;
		public static final String CAT_ID = "cat_id";
		public static final String APP_PACK_AND_CLASS = "app_pack_and_class";
	}

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME_CATEGORIES, IS_CATEGORIES);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME_CATEGORIZATION,
				IS_CATEGORIZATION);

		// Each map sends a column name to itself, so names come back unchanged but the set of
		// allowed columns is fixed.
		pmCategories = new HashMap<String, String>();

		pmCategories.put(ColsCategories.ID, ColsCategories.ID);
		pmCategories.put(ColsCategories.CAT_ANC_ID, ColsCategories.CAT_ANC_ID);
		pmCategories.put(ColsCategories.CAT_ICON, ColsCategories.CAT_ICON);
		pmCategories.put(ColsCategories.CAT_NAME, ColsCategories.CAT_NAME);

		pmCategorization = new HashMap<String, String>();
		pmCategorization.put(ColsCategorization.ID, ColsCategorization.ID);
		pmCategorization.put(ColsCategorization.CAT_ID,
				ColsCategorization.CAT_ID);
		pmCategorization.put(ColsCategorization.APP_PACK_AND_CLASS,
				ColsCategorization.APP_PACK_AND_CLASS);

	}

}
