/*
 * Backs a ListView of ZTSListDataSkeleton rows and filters them by typed text, either as a plain
 * substring or, while t9Filtering is on, through ZTSPack.indexOfT9. mOrigItems holds the
 * unfiltered rows and mItems the rows shown. AppFilter builds each new mItems from mOrigItems and
 * stamps every row's filterPos and matchType, which getViewShowFilterMach later reads to colour
 * the match. Key handlers forwarded by the activity open and close the T9 pad and the text filter,
 * and every change to mItems is reported to an optional OnNotifyDataSetChangedListener.
 */
package com.library.zts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ZTSListAdapter extends ArrayAdapter<ZTSListDataSkeleton> {
    private static int LONG_KEYPRESS_TRESHOLD = 500;
    /**
     * Length of the last filter prefix; 0 turns highlighting off in getViewShowFilterMach.
     */
    public int currentFilterLength = 0;
    private Filter filter = null;
    public ArrayList<ZTSListDataSkeleton> mItems = new ArrayList<ZTSListDataSkeleton>();
    public ArrayList<ZTSListDataSkeleton> mOrigItems;
    private boolean isT9 = true, t9Filtering;
    private View mT9Pad;
    /**
     * Down time of the press already handled as long, so key repeats of that press start T9 only
     * once.
     */
    private long recognizedAsLongKeypressStart;

    public String filterText = null;
    private ListView listView;
    private OnNotifyDataSetChangedListener mOnNotifyDataSetChangedListener;
    public static interface OnNotifyDataSetChangedListener {
        public void onNotifyDataSetChanged(ZTSListAdapter adapter);
    }

    public void setT9Filtering(boolean value) {
        this.t9Filtering = value;
    }
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AppFilter();
        }
        return filter;
    }

    public ZTSListAdapter(Activity activity, int resource, ArrayList<ZTSListDataSkeleton> applicationList) {
        super(activity, resource, applicationList);
        // mItems starts as the caller's list, which is also handed to ArrayAdapter. getCount and
        // getItem read mItems, so once a filter replaces it the adapter shows the filtered list
        // while the base class still holds the original. mOrigItems is a separate copy.
        mItems = applicationList;
        mOrigItems = new ArrayList<ZTSListDataSkeleton>(mItems);

        onCreateHandler(activity);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ZTSListDataSkeleton getItem(int i) {
        return mItems.get(i);
    }

    public void setItem(ZTSListDataSkeleton item) {
        for (int i=0; i<mItems.size(); ++i) {
            // Rows are matched by keyValue, which must be non-null on the new item. Only the first
            // match is replaced, and with no match nothing changes and no notification is sent.
            // The search runs over mItems, so a row hidden by the current filter is not found.
            if (item.keyValue.equals(mItems.get(i).keyValue)) {
                // the unfiltered source follows, so filtering keeps the replacement
                int origIndex = mOrigItems.indexOf(mItems.get(i));
                if (origIndex != -1)
                    mOrigItems.set(origIndex, item);
                mItems.set(i, item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void removeId(String id) {
        for (int i=0; i<mItems.size(); ++i) {
            // Uses the same lookup as setItem: id must be non-null, only the first shown match is
            // removed, and a row filtered out of view is left in mOrigItems.
            if (id.equals(mItems.get(i).keyValue)) {
                // the unfiltered source follows, so filtering keeps the row out
                mOrigItems.remove(mItems.get(i));
                mItems.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getPosition(ZTSListDataSkeleton item) {
        return mItems.indexOf(item);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever filtering or removal moves rows.
        return i;
    }

    public void setOnNotifyDataSetChangedListener(OnNotifyDataSetChangedListener onNotifyDataSetChangedListener) {
        mOnNotifyDataSetChangedListener = onNotifyDataSetChangedListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (mOnNotifyDataSetChangedListener != null) {
            mOnNotifyDataSetChangedListener.onNotifyDataSetChanged(this);
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();

        if (mOnNotifyDataSetChangedListener != null) {
            // Invalidation uses the same callback, so the listener cannot tell an empty filter
            // result from an ordinary change.
            mOnNotifyDataSetChangedListener.onNotifyDataSetChanged(this);
        }
    }

    public boolean onKeyDownHandler(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            ZTSPacket.log("KEY SEARCH2!", "pressed");

            // Key repeats arrive as further down events with the same down time. For a press at
            // 1000 ms repeated at 1550 ms, 550 > 500 starts T9 and records 1000, so later repeats
            // of that press are skipped.
            if (SystemClock.uptimeMillis() - event.getDownTime() > LONG_KEYPRESS_TRESHOLD
                    && recognizedAsLongKeypressStart != event.getDownTime()) {
                recognizedAsLongKeypressStart = event.getDownTime();
                initFiltering(true);
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ZTSPacket.log("KEY BACK!", "pressed");

            // Back here only hides a visible pad and leaves the text filter in place; otherwise
            // the event goes on unhandled.
            if (mT9Pad != null && mT9Pad.getVisibility() != View.GONE) {
                stopFiltering(false);
                return true;
            }
        }
        return false;
    }

    public boolean onKeyUpHandler(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            ZTSPacket.log("KEY SEARCH!", "pressed");

            // A release before 500 ms is a short press and starts text filtering. A press of
            // exactly 500 ms passes neither this test nor the long-press one, so it starts
            // nothing.
            if (SystemClock.uptimeMillis() - event.getDownTime() < LONG_KEYPRESS_TRESHOLD)
                initFiltering(false);

            return true;
        }
        return false;
    }

    public void initFiltering(boolean isT9Init) {
        this.isT9 = isT9Init;
        initFiltering();
    }

    public void initFiltering() {
        ZTSPacket.log("Initfiltered", "x");
        // T9 mode needs t9_pad in the layout, since mT9Pad is used here without a null check. Text
        // mode only switches matching to substrings.
        if (isT9) {
            setT9Filtering(true);
            mT9Pad.setVisibility(View.VISIBLE);
            ZTSPacket.log("Initfiltered2", "2");
        }
        else
            setT9Filtering(false);
    }

    public void onCreateHandler(Activity activity) {
        mT9Pad = activity.findViewById(R.id.t9_pad);
        listView = (ListView) activity.findViewById(android.R.id.list);

        // This one listener, shared by every pad button, throws IllegalArgumentException on each
        // click, so the tags set on the buttons are not read in this class.
        View.OnClickListener t9BtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                throw new IllegalArgumentException("T9 IS TURNED OFF RECENTLY!");
            }
        };

        initT9Button(activity, R.id.t9_1, t9BtnListener, "1");
        initT9Button(activity, R.id.t9_2, t9BtnListener, "2");
        initT9Button(activity, R.id.t9_3, t9BtnListener, "3");
        initT9Button(activity, R.id.t9_4, t9BtnListener, "4");
        initT9Button(activity, R.id.t9_5, t9BtnListener, "5");
        initT9Button(activity, R.id.t9_6, t9BtnListener, "6");
        initT9Button(activity, R.id.t9_7, t9BtnListener, "7");
        initT9Button(activity, R.id.t9_8, t9BtnListener, "8");
        initT9Button(activity, R.id.t9_9, t9BtnListener, "9");
        initT9Button(activity, R.id.t9_star, t9BtnListener, "*");
        initT9Button(activity, R.id.t9_0, t9BtnListener, "0");
        initT9Button(activity, R.id.t9_hash, t9BtnListener, "#");

        initT9Button(activity, R.id.t9_back, t9BtnListener, "");
        initT9Button(activity, R.id.t9_call, t9BtnListener, "");

        listView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back presses unwind in steps: the first hides a visible pad, the next clears a
                // text filter, and only after both is the event passed on.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mT9Pad != null && mT9Pad.getVisibility() != View.GONE) {
                        stopFiltering(false);
                        return true;
                    }
                    else if (filterText != null) {
                        stopFiltering(true);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public boolean isFilterText() {
        return filterText != null;
    }

    /**
     * With clearFilterText true, this also clears the text filter and reruns the filter
     * synchronously on the calling thread, restoring a full copy of mOrigItems.
     */
    public void stopFiltering(boolean clearFilterText) {
        // Hiding the pad does not reset t9Filtering, so later filtering keeps T9 matching until
        // initFiltering changes the mode.
        if (mT9Pad != null && mT9Pad.getVisibility() != View.GONE)
            mT9Pad.setVisibility(View.GONE);
        if (clearFilterText) {
            if (filterText != null) {
                ZTSPacket.log("AAO - stopFiltering", "filterText = null");
                filterText = null;

                AppFilter f = (AppFilter) getFilter();
                f.publishResults(null, f.performFiltering(filterText));
            }
        }
    }

    public void setFilterText(String txt) {
        filterText = txt;
        if (filterText != null) {
            listView.setFilterText(filterText);
        } else {
            listView.clearTextFilter();
        }
        // AppFilter runs directly instead of through Filter.filter, so mItems is replaced on the
        // calling thread before this returns; null shows every row again.
        AppFilter f = (AppFilter) getFilter();
        f.publishResults(null, f.performFiltering(filterText));
    }


    private void initT9Button(Activity activity, int id, View.OnClickListener lsnr, String tag) {
        if (activity != null) {
            View v = activity.findViewById(id);
            if (v != null) {
                v.setOnClickListener(lsnr);
                v.setTag(tag);
            }
        }
    }


    private class AppFilter extends Filter {
         @SuppressLint("DefaultLocale")
         @Override
        public FilterResults performFiltering(CharSequence prefix) {
             synchronized (this) {
                 if (prefix == null)
                     prefix = "";

                 FilterResults results = new FilterResults();
                 // An empty prefix returns a fresh copy of all rows without resetting their
                 // stamps, but currentFilterLength becomes 0, so no highlight is drawn.
                 if (prefix == null || prefix.length() == 0) {
                     ArrayList<ZTSListDataSkeleton> list = new ArrayList<ZTSListDataSkeleton>(mOrigItems);
                     results.values = list;
                     results.count = list.size();
                 } else {
                     String prefixString = ZTSPack.deAccent(prefix.toString().toLowerCase());
                     ArrayList<ZTSListDataSkeleton> newValues = new ArrayList<ZTSListDataSkeleton>();
                     for (ZTSListDataSkeleton ci : mOrigItems) {
                         // Stamps are reset on the shared row objects themselves, so this changes
                         // what getViewShowFilterMach sees for them. Kept rows stay in original
                         // order.
                         ci.filterPos = -1;
                         ci.matchType = 10;
                         tryToMatch(ci, ci.textToSearch, prefixString, 11);
                         if (ci.filterPos != -1)
                             newValues.add(ci);
                     }
                     results.values = newValues;
                     results.count = newValues.size();
                 }
                 currentFilterLength = prefix.length();
                 return results;
             }
        }

         @Override
         public void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (this) {
                mItems = (ArrayList<ZTSListDataSkeleton>) results.values;
                // An empty result invalidates instead of changing, but both paths notify the
                // listener.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        private void tryToMatch(ZTSListDataSkeleton ci, String str, String pattern, int matchType) {
            if (str != null) {
                String name = ZTSPack.deAccent(str.toLowerCase());
                // T9 mode passes the pattern's bytes to ZTSPack.indexOfT9, and text mode takes a
                // substring index: for name "main street" and pattern "str" it gives 5. In both
                // modes -1 means no match.
                if (t9Filtering)
                    ci.filterPos = ZTSPack.indexOfT9(pattern.getBytes(), name);
                else
                    ci.filterPos = name.indexOf(pattern);
                // Only a match stamps matchType 11; otherwise the 10 set by performFiltering
                // stays.
                if (ci.filterPos != -1)
                    ci.matchType = matchType;
            }
        }
    }

    public void getViewShowFilterMach(ZTSListDataSkeleton rowData, TextView textView) {
        boolean filterMach = (rowData.filterPos != -1 && currentFilterLength > 0);

        if (filterMach) {
            if (rowData.matchType == 11) {
                try {
                    textView.setText(rowData.textToSearch, TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) textView.getText();
                    // With filterPos 5 and currentFilterLength 3, characters 5 to 7 of
                    // textToSearch turn opaque green. If the span falls outside the text, setSpan
                    // throws, and the catch leaves the text uncoloured.
                    spannable.setSpan(new ForegroundColorSpan(0xFF00AA00), rowData.filterPos, rowData.filterPos + currentFilterLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ignored) {
                }
            }
        } else {
            // setText replaces the whole text, so any colour span left from a recycled view is
            // cleared.
            textView.setText(rowData.textToSearch);
        }
    }
}
