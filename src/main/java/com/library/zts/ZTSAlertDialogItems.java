package com.library.zts;

import java.util.ArrayList;

/**
 * List items for a ZTSAlertDialog
 *
 * run(index) - run runnable in items assigned to main index
 * getNameList() - get names of items as a list to display in dialog as information
 *
 **/

public class ZTSAlertDialogItems {
  ArrayList<Item> list;

  /**
   * Keeps the caller's list itself, so later changes to it show up in run and getNameList.
   */
  public ZTSAlertDialogItems( ArrayList<Item> mlist ) {
    list = mlist;
  }

  public static class Item {
    String name;
    Runnable runnable;

    public Item( String name, Runnable runnable ) {
      this.name = name;
      this.runnable = runnable;
    }
  }

  /**
   * Indexes follow list order, the same order getNameList returns, so a dialog position maps
   * straight to its item. An out-of-range index throws.
   */
  public void run( int index ) {
    list.get(index).runnable.run();
  }

  public String[] getNameList() {
    String[] res = new String[list.size()];

    int z=0;
    for( Item ii : list ) {
      res[z++] = ii.name;
    }

    return res;
  }
}
