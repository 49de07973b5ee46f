package com.library.zts;

/**
 * One row of a ZTSListAdapter. The adapter filters on textToSearch and keeps the match state in
 * filterPos and matchType.
 */
public abstract class ZTSListDataSkeleton {
  /** Row key, unique within a list; the adapter compares it with equals, so it must be set. */
  public String keyValue;
  /** Shown name and the text the filter searches. */
  public String textToSearch;
  /** Categories text of the row. */
  public String mCategories;
  /** Start of the filter match in textToSearch, -1 while nothing is matched. */
  public int filterPos = -1;
  /** 10 = no match, 11 = match on textToSearch. */
  public int matchType = 10;

  /** The value of one column of the row. */
  public abstract String getRowData( int type );
}
