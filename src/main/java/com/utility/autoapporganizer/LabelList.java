/*
 * Shows the categories (labels) as a list fragment, each row with an icon, name, app count and
 * kind. On every resume, refreshList reads the categories from the database, optionally prepends a
 * synthetic row for the last launched app, and installs a fresh RowListAdapter; refresh() lets
 * dialog listeners trigger the same rebuild. Clicking a row either launches the last app or
 * navigates the host MainForm to that category's list. A long click opens an app dialog or the
 * folder-options quick menu. RowData holds one row's fields by index, and the adapter caches
 * per-view icon lookups in a ViewHolder.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.library.zts.Prefs;
import com.library.zts.ZTSListAdapter;
import com.library.zts.ZTSListDataSkeleton;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

import java.util.ArrayList;

import net.londatiga.android.QuickAction;

public class LabelList extends SherlockListFragment implements IRefreshItems {

    /**
     * Host activity cached on first use by getMf; the fragment assumes it is attached to a
     * MainForm, otherwise the cast fails.
     */
    private MainForm mMf;

    private MainForm getMf() {
        if (mMf == null) {
            mMf = (MainForm) getActivity();
        }
        return mMf;
    }

    public static final String TAB_CATEG_APPLIST_ACTIVITY_NAME = "idcategapplist";

    private QuickAction mQuickActionFolderOptions;

    public RowListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root.
        return inflater.inflate(R.layout.listform, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZTSPack.ts("labelList-create", "post 1");

        // Built once per fragment and passed to every long click on a category row.
        mQuickActionFolderOptions = QuickActionMenus.createMenuFolderOptions(getMf());

    }

    private void refreshList() {
        ZTSPack.ts("labelList-refreshlist", "post 1");

        ArrayList<ZTSListDataSkeleton> mItems;
        // Two flags come from the preferences key_aao_show_keep_me and key_aao_show_newbies, both
        // defaulting to true; the other arguments are fixed for this view.
        mItems = MainForm.dbGetCategories(getMf(), "", false, true, null, null,
                Prefs.getBool(getMf(), "key_aao_show_keep_me", true),
                Prefs.getBool(getMf(), "key_aao_show_newbies", true), true, false, true).listRowData;

        ZTSPack.ts("labelList-refreshlist", "post 2");

        // The last-app row is added only when the preference is on (default true) and a package
        // name was saved; an empty saved package skips it.
        if (Prefs.getBool(getMf(), "key_aao_show_last_launched", true)
                && !ZTSPacket.cmpString(Prefs.getString(getMf(), "key_aao_save_last_runned_app", ""), "")) {

            String keyName = Prefs.getString(getMf(), "key_aao_save_last_runned_app_name", "");

            // Synthetic row: key -1 and spec LASTAPP mark it for the click handlers and the
            // adapter, and its name is the stored app name rather than a category; index 0 makes
            // it the first row.
            RowData r = new RowData();
            r.setRowData(RowData.DATA_COUNT, "0");
            r.setRowData(RowData.DATA_KEY, "-1");
            r.setRowData(RowData.DATA_NAME, keyName);
            r.setRowData(RowData.DATA_SPEC, "LASTAPP"); // special spec
            mItems.add(0, r);
        }

        ZTSPack.ts("labelList-refreshlist", "post 3");

        // A new adapter per refresh replaces the old one, so the adapter field always holds the
        // rows on screen; the click handlers read items from it by position.
        adapter = new RowListAdapter(getMf(), R.layout.own_label_list, mItems);

        setListAdapter(adapter);

        ZTSPack.ts("labelList-refreshlist", "post 4");
        // A failing status-bar update is only logged, so the list is still shown.
        try {
            getMf().setStatusBar(getMf(), "");
        } catch (Exception e) {
            ZTSPacket.debugger("labelList-refreshlist", "Statusbar refress exception:" + e);
        }

        ZTSPack.ts("labelList-refreshlist", "post 5");

    }

    @Override
    public void onResume() {
        super.onResume();
        ZTSPack.ts("labelList-resume", "post 1");
        // The list is rebuilt before the listeners are set, so the handlers index the fresh
        // adapter; the listeners are set again on each resume, replacing the previous ones.
        refreshList();
        ZTSPack.ts("labelList-resume", "post 2");
        ListView lv = getListView();

        // selecting single ListView item
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final RowData r = (RowData) adapter.mItems.get(position);
                if (ZTSPacket.cmpString(r.getRowData(RowData.DATA_SPEC), "LASTAPP")) {
                    String appPack = Prefs.getString(getMf(), "key_aao_save_last_runned_app", "");
                    // An empty id means the saved package is not in the app database, and the
                    // click then does nothing.
                    String appID = MainForm.dbFindAppByPackage(getMf(), appPack);
                    if (!ZTSPacket.cmpString(appID, "")) {
                        // the app is installed then run it
                        AppListAction.RowData rd = MainForm.dbGetAppDetails(getMf(), appID);
                        AppListAction.doLaunchClickInternal(getMf(), rd);
                    }
                } else {
                    // Category rows open their app list in the host, identified by name and spec.
                    getMf().tabNavigateToList(r.getRowData(RowData.DATA_NAME), r.getRowData(RowData.DATA_SPEC), 0, false);
                }
            }
        });

        // adding long click listener to ListView
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final RowData r = (RowData) adapter.mItems.get(position);
                if (ZTSPacket.cmpString(r.getRowData(RowData.DATA_SPEC), "LASTAPP")) {
                    String appPack = Prefs.getString(getMf(), "key_aao_save_last_runned_app", "");
                    String appID = MainForm.dbFindAppByPackage(getMf(), appPack);
                    // Status defaults to "Y" when the package is not found in the database;
                    // otherwise the stored status of the app is passed.
                    String appStatus = "Y";
                    String appName = r.getRowData(RowData.DATA_NAME);
                    if (!ZTSPacket.cmpString(appID, "")) {
                        appStatus = MainForm.dbGetAppDetails(getMf(), appID).getRowData(AppListAction.RowData.DATA_STATUS);
                    }
                    // String.valueOf turns a null name or package into the text "null" instead of
                    // passing null.
                    DialogActivity.callMeAsDialog(getMf(), String.valueOf(appName), String.valueOf(appPack),
                            String.valueOf(appStatus), false, false, false, DialogActivity.DIALOG_AUTO);
                } else {
                    // The pressed category is stored as the selected label before the
                    // folder-options menu is shown for this row view.
                    MainForm.setSelectedLabel(getMf(), r.getRowData(RowData.DATA_NAME), r.getRowData(RowData.DATA_SPEC));

                    QuickActionMenus.initMenuFolderOptions(getMf(), LabelList.this, view, mQuickActionFolderOptions,
                            r.getRowData(RowData.DATA_SPEC), r.getRowData(RowData.DATA_NAME));
                }

                // Returning true consumes the long press, so no normal click follows.
                return true;
            }
        });

        ZTSPack.ts("labelList-resume", "post 3");
    }

    /**
     * Row of the label list: name and key live in the inherited textToSearch and keyValue fields,
     * while spec, count, children and ancestor name use own fields; indices 2 to 4 have no field
     * here.
     */
    public static class RowData extends ZTSListDataSkeleton {

        public static final String APP_CURSOR_FIELD_KEY = "_id";
        public static final String APP_CURSOR_FIELD_NAME = "data_name";
        public static final String APP_CURSOR_FIELD_SPEC = "data_spec";
        public static final String APP_CURSOR_FIELD_COUNT = "data_count";
        public static final String APP_CURSOR_FIELD_CHILDREN = "data_children";
        public static final String APP_CURSOR_FIELD_ANC_NAME = "data_anc_cat_name";

        public static final int DATA_KEY = 0;
        public static final int DATA_NAME = 1;
        public static final int DATA_SPEC = 6;
        public static final int DATA_COUNT = 5;
        public static final int DATA_CHILDREN = 7;
        public static final int DATA_ANC_NAME = 8;

        private String mSpec, mCount, mChildren, mAncName;

        /**
         * Unknown indices return an empty string, but a known field that was never set returns
         * null. Example: getRowData(DATA_SPEC), index 6, returns mSpec.
         */
        public String getRowData(int dataType) {
            String myElm = "";

            if (dataType == DATA_COUNT) {
                myElm = mCount;
            }
            if (dataType == DATA_KEY) {
                myElm = keyValue;
            }
            if (dataType == DATA_NAME) {
                myElm = textToSearch;
            }
            if (dataType == DATA_SPEC) {
                myElm = mSpec;
            }
            if (dataType == DATA_CHILDREN) {
                myElm = mChildren;
            }
            if (dataType == DATA_ANC_NAME) {
                myElm = mAncName;
            }
            return myElm;
        }

        /**
         * Unknown indices are ignored; each call sets at most one field.
         */
        public void setRowData(int dataType, String data) {

            if (dataType == DATA_COUNT) {
                mCount = data;
            }
            if (dataType == DATA_KEY) {
                keyValue = data;
            }
            if (dataType == DATA_NAME) {
                textToSearch = data;
            }
            if (dataType == DATA_SPEC) {
                mSpec = data;
            }
            if (dataType == DATA_CHILDREN) {
                mChildren = data;
            }
            if (dataType == DATA_ANC_NAME) {
                mAncName = data;
            }

        }
    }

    /**
     * Binds RowData items to the given row layout; mActivity is kept only to show the
     * out-of-memory warning dialog.
     */
    public static class RowListAdapter extends ZTSListAdapter {
        private int gotTextViewResourceId;
        private Activity mActivity;

        public RowListAdapter(Activity activity, int textViewResourceId, ArrayList<ZTSListDataSkeleton> items) {
            super(activity, textViewResourceId, items);
            gotTextViewResourceId = textViewResourceId;
            mActivity = activity;
        }

        /**
         * The image and database lookups run only when this view last showed a different row (see
         * kh.position and kh.row). Text fields are refreshed on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View aView = convertView;

            ViewHolder kh;

            // A new view gets a ViewHolder stored as its tag, while a recycled view reuses its
            // holder, so the cache fields survive recycling.
            if (aView == null) {
                LayoutInflater aInflater = LayoutInflater.from(getContext());
                aView = aInflater.inflate(gotTextViewResourceId, parent, false);

                kh = new ViewHolder();
                kh.img = (ImageView) aView.findViewById(R.id.img_photo);
                kh.txt_app_name = (TextView) aView.findViewById(R.id.text_app_name);
                kh.txt1_1 = (TextView) aView.findViewById(R.id.info1_1);
                kh.txt1_2 = (TextView) aView.findViewById(R.id.info1_2);

                // The image tag holds the position currently bound, on new and recycled views
                // alike.
                kh.img.setTag(position);

                aView.setTag(kh);
            } else {

                kh = (ViewHolder) aView.getTag();
                kh.img.setTag(position);

            }

            RowData aRowData = (RowData) getItem(position);

            String spec = aRowData.getRowData(RowData.DATA_SPEC);
            if (kh.position != position || kh.row != aRowData) {
                // Cleared first so that a failed decode below leaves an empty icon rather than the
                // previous row's.
                kh.img.setImageDrawable(null);

                ZTSPacket.log("show label image", "begin key:" + aRowData.getRowData(RowData.DATA_KEY) + " name:"
                        + aRowData.getRowData(RowData.DATA_NAME));

                byte[] b;

                // image type 1: category image
                b = MainForm.dbGetImage(getContext(), MainForm.DB_IMAGE_TYPE_LABEL_ICON, aRowData.getRowData(RowData.DATA_KEY));
                if (b == null) {
                    if (ZTSPacket.cmpString(spec, "LASTAPP")) {
                        String appPack = Prefs.getString(getContext(), "key_aao_save_last_runned_app", "");
                        String appID = MainForm.dbFindAppByPackage(getContext(), appPack);

                        // When the saved package is not found directly but isPackOnly accepts it,
                        // a search by package name is tried; the first match supplies the id and
                        // its package is written back to the preference.
                        if (ZTSPacket.cmpString(appID, "") && MainForm.isPackOnly(appPack)) {
                            AppListAction.RowData[] rds = MainForm.dbFindAppsByPackageNameDetails(getContext(), appPack,
                                    false, new MainForm.AppDataNeed(MainForm.EAppDataNeedFieldSet.OnlyPackAndID));
                            if (rds != null) {
                                appPack = rds[0].getRowData(AppListAction.RowData.DATA_PACK);
                                appID = rds[0].getRowData(AppListAction.RowData.DATA_KEY);
                                Prefs.setString(getContext(), "key_aao_save_last_runned_app", appPack);
                            }
                        }

                        if (!ZTSPacket.cmpString(appID, "")) {
                            // image type 2: app icon
                            b = MainForm.dbGetImage(getContext(), MainForm.DB_IMAGE_TYPE_APP_ICON, appID);
                        }
                    }
                }
                if (b == null) {
                    // Built-in fallback chosen by spec, also used when the last app is not in the
                    // database.
                    kh.img.setImageResource(MainForm.getIconResourceForSpec(getContext(), spec));
                } else {
                    try {
                        Bitmap bb = BitmapFactory.decodeByteArray(b, 0, b.length);
                        kh.img.setImageBitmap(bb);
                        ZTSPacket.log("show label image", "bitmap!");
                    } catch (OutOfMemoryError e) {
                        ZTSPacket.d = new ZTSPacket.DialogParams();
                        ZTSPacket.d.dialogTitleZTS = "Warning";
                        ZTSPacket.d.dialogTextZTS = "Code 01: Category name: " + aRowData.textToSearch
                                + " The icon bitmap size exceeds VM budget, if you think this image has no extra size, than please send the image and category name to developer for further investigation";
                        try {
                            ZTSPacket.safeDialog(mActivity, ZTSPack.DIALOG_MESSAGE);
                        } catch (Exception de) {
                        }
                    }
                }

                // Recorded even after a failed decode, so the same row at the same position is not
                // decoded again on the next call.
                kh.position = position;
                kh.row = aRowData;
            }

            getViewShowFilterMach(aRowData, kh.txt_app_name);

            // LASTAPP and ALLCATEG rows show a fixed arrow and caption. Other rows show the count
            // followed by the apps word, plus label_list_man for an empty spec,
            // label_list_internal when isSpecSystemCategory accepts the spec, and label_list_auto
            // otherwise.
            if (ZTSPacket.cmpString(spec, "LASTAPP")) {
                kh.txt1_1.setText(" -> ");
                kh.txt1_2.setText(R.string.Last_launched_app);
            } else {
                if (ZTSPacket.cmpString(spec, "ALLCATEG")) {

                    kh.txt1_1.setText("->");
                    kh.txt1_2.setText(R.string.get_them_packed_in_one_icon);
                } else {
                    kh.txt1_1.setText(aRowData.getRowData(RowData.DATA_COUNT) + " " + getContext().getString(R.string.apps));
                    if (ZTSPacket.cmpString(spec, "")) {
                        kh.txt1_2.setText(R.string.label_list_man);
                    } else if (MainForm.isSpecSystemCategory(spec)) {
                        kh.txt1_2.setText(R.string.label_list_internal);
                    } else {
                        kh.txt1_2.setText(R.string.label_list_auto);
                    }
                }
            }

            return aView;
        }

    }

    private static class ViewHolder {
        /**
         * -1 never equals a real position, so the first getView on a new holder always loads the
         * icon.
         */
        public static int NULL_POSITION = -1;

        public ImageView img;
        public TextView txt_app_name, txt1_1, txt1_2;
        public int position = NULL_POSITION;
        /** The row last shown, as filtering can put another row at the same position. */
        public RowData row;
    }

    /**
     * Synthetic row for all categories, key -2, spec ALLCATEG; its empty count is not shown,
     * because the adapter gives ALLCATEG a fixed caption.
     */
    public static RowData getAllAppsRowData(Context context) {
        RowData r = new RowData();
        r.setRowData(RowData.DATA_COUNT, "");
        r.setRowData(RowData.DATA_KEY, "-2");
        r.setRowData(RowData.DATA_NAME, context.getString(R.string.All_categories));
        r.setRowData(RowData.DATA_SPEC, "ALLCATEG");
        return r;

    }

    /**
     * Synthetic row for uncategorized apps, key -3, spec UNCAT, with an empty count; the keys -1,
     * -2 and -3 keep the three synthetic rows apart.
     */
    public static RowData getUncatRowData(Context context) {
        RowData r = new RowData();
        r.setRowData(RowData.DATA_COUNT, "");
        r.setRowData(RowData.DATA_KEY, "-3");
        r.setRowData(RowData.DATA_NAME, context.getString(R.string.Uncategorized));
        r.setRowData(RowData.DATA_SPEC, "UNCAT");
        return r;

    }

    @Override
    public void refresh() {
        // Rebuilds the list and a new adapter, the same work onResume does before it sets
        // listeners.
        refreshList();
    }
}
