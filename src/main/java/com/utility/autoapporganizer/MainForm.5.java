package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.library.zts.Prefs;
import com.library.zts.ZTSDialogType;
import com.library.zts.ZTSIcon;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems {

	public static int dialogWhich;
	public static ChangeSelectionMode mChangeSelectionMode;
	public static ZTSIcon.ZTSIconOptions selectAppDialog;
	SearchView mSearchView;
	MenuItem mSearchViewMenuItem;

	final SearchView.OnCloseListener onSearchCloseListener = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {
			AppListAction applistActionFragment = MainForm.this.tabActiveApplistActionFragment();
			// Closing the search view stops search mode on the active list, if there is one.
			// Returning false keeps the default close behaviour.
			if (applistActionFragment != null) {
				applistActionFragment.searchStartStop(true);
			}
			return false;
		}
	};

	public static class CategoryDetails {
		String ancCatID;
		String catAncCatName;
		int catChildren;
		int catCount;
		String catID;
		String catName;
		int catOrder;
		String catSpec;

		/** The special lists (all, uncategorized, unused, running) cannot take new apps. */
		public static boolean isAddable(String catSpec) {
			return !ZTSPacket.cmpString(catSpec, "ALL") && !ZTSPacket.cmpString(catSpec, "UNCAT")
					&& !ZTSPacket.cmpString(catSpec, "UNUSED") && !ZTSPacket.cmpString(catSpec, "RUNNING");
		}

		public boolean isAddable() {
			return isAddable(catSpec);
		}
	}

	public enum CategoryOrderType {
		SystemFirst,
		SystemLast,
		SystemAsNormal
	}

	enum ChangeSelectionMode {
		Select,
		Mode,
		SelectAndMode,
		FolderOptionsAndMode
	}

	enum EExtraSpecCategory {
		AllApps,
		Uncategorized
	}

	enum EQuickRefreshThreadStarterModes {
		Backup,
		Install
	}

	public static void subMenuSpecialOptions(final Activity activity) {
		String title = activity.getString(R.string.Special_options);
		CharSequence[] items = new CharSequence[] {
				activity.getString(R.string.Quick_Refresh_installs),
				activity.getString(R.string.Quick_Refresh_backups),
				activity.getString(R.string.Shortcut_all_cats),
				activity.getString(R.string.Shortcut_all_cat_icon),
				activity.getString(R.string.Shortcut_uncat_icon),
		};
		String[] hints = new String[] {
				activity.getString(R.string.Quick_Refresh_installs_h),
				activity.getString(R.string.Quick_Refresh_backups_h),
				activity.getString(R.string.Shortcut_all_cats_h),
				activity.getString(R.string.Shortcut_all_cat_icon_h),
				activity.getString(R.string.Shortcut_uncat_icon_h),
		};
		// Position in items is the which value handled below, and hints must stay parallel to
		// items.
		ZTSPack.ztsDialogList(activity,
				title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								runAppQuickReload(activity, EQuickRefreshThreadStarterModes.Install);
								break;
							case 1:
								runAppQuickReload(activity, EQuickRefreshThreadStarterModes.Backup);
								break;
							case 2:
								//install 'all categories' shortcut
								putShortcutForEachCategory(activity);
								break;
							case 3:
								//install 'all apps category' shortcut
								putShortcutForExtraSpecCategory(activity, EExtraSpecCategory.AllApps);
								break;
							case 4:
								//install 'uncategorized category' shortcut
								putShortcutForExtraSpecCategory(activity, EExtraSpecCategory.Uncategorized);
								break;
							default: break;
						}
					}
				},
				null,
				null,
				items,
				hints,
				null,
				0
		);
	}

	public static Dialog mainFormOnCreateDialog(final Activity activity, final IRefreshItems refreshActivity, final Activity removeActivity, int id) {
		ZTSPacket.log("mainFormOnCreateDialog", "id:" + id);

		Dialog dialog = null;
		switch(id) {
		case 4:
			dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.Information)
				.setMessage(R.string.No_rows_selected)
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				})
				.create();
			break;	
		case 107: {
      		// The shared field carries the highlighted row from the single-choice click to the
      		// Asc/Desc buttons. Seeding it from the stored preference lets Asc or Desc, pressed
      		// with no new pick, keep the current sort field.
      		dialogWhich = SettingsForm.getPrefOrderBy(activity).mOrderByField;
			CharSequence[] vals = {
					activity.getString(R.string.By_name),
					activity.getString(R.string.By_install_date),
					activity.getString(R.string.By_last_use),
					activity.getString(R.string.By_size)};
	      	dialog = new AlertDialog.Builder(activity)
	            .setTitle(R.string.Choose_order)
	            .setSingleChoiceItems(vals, dialogWhich, new DialogInterface.OnClickListener() {
        	        @Override
					public void onClick(DialogInterface dialog, int which) {
        	              dialogWhich = which;
        	         }
	            })
	  			.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Android builds a managed dialog only once per id. Removing it on every
						// exit makes the next open rebuild it and reseed dialogWhich from the
						// preference.
						removeActivity.removeDialog(107);
					}
				})
	            .setPositiveButton(R.string.Asc, new DialogInterface.OnClickListener() {
	                @Override
					public void onClick(DialogInterface dialog, int which) {
	              	  // The chosen field and direction are stored before the refresh, so the
	              	  // refresh sorts by the new order.
	              	  SettingsForm.setPrefOrderBy(activity, dialogWhich, SettingsForm.OrderByDir.Asc);
		              if(refreshActivity!=null) {
		            	  refreshActivity.refresh();
		              }
					removeActivity.removeDialog(107);
	                }
	            })
	            .setNeutralButton(R.string.Desc, new DialogInterface.OnClickListener() {
	                @Override
					public void onClick(DialogInterface dialog, int which) {
	              	  SettingsForm.setPrefOrderBy(activity, dialogWhich, SettingsForm.OrderByDir.Desc);
		              if(refreshActivity!=null) {
		            	  refreshActivity.refresh();
		              }
					removeActivity.removeDialog(107);
	                }
	            })
	            .create();
			break;
		}
			case 109: {
				CharSequence[] vals = null;
				Activity curractivity = activity;
				CategoryAsFolder categoryAsFolderAct = null;
				AppListAction appListActionAct = null;
				// A CategoryAsFolder caller gets folder handling. A MainForm caller passes its
				// active list fragment instead, which may be null. Any other activity passes both
				// as null.
				if (curractivity instanceof CategoryAsFolder) {
					categoryAsFolderAct = (CategoryAsFolder)curractivity;
				} else if (activity instanceof MainForm) {
					appListActionAct = ((MainForm)activity).tabActiveApplistActionFragment();
				}

				ZTSPacket.log("AAO-Mainform-DIALOG_CHANGE_SELECTION", "mode:" + mChangeSelectionMode);

				// The rows depend on the static mode that the caller sets just before showing
				// dialog 109. The cancel and removal path makes each open rebuild the rows for the
				// current mode. If no mode was set, vals stays null.
				if (mChangeSelectionMode == ChangeSelectionMode.Select) {
					vals = new CharSequence[] {
						activity.getString(R.string.Select_all),
						activity.getString(R.string.Select_none)
					};
				} else if (mChangeSelectionMode == ChangeSelectionMode.Mode) {
					vals = new CharSequence[] {
						activity.getString(R.string.Show_only_installed_where),
						activity.getString(R.string.Show_installeds_n_backups),
						activity.getString(R.string.Show_only_backup),
						activity.getString(R.string.Show_only_uninstalled),
					};
				} else if (mChangeSelectionMode == ChangeSelectionMode.FolderOptionsAndMode) {
					int volumeBarToChange = R.string.Folder_Show_volume_bar;
					if (CategoryAsFolder.volumeBarIsVisible) volumeBarToChange = R.string.Folder_Hide_volume_bar;
					vals = new CharSequence[] {
						activity.getString(volumeBarToChange),
						activity.getString(R.string.Show_only_installed_where),
						activity.getString(R.string.Show_installeds_n_backups),
						activity.getString(R.string.Show_only_backup),
						activity.getString(R.string.Show_only_uninstalled),
					};
				} else if (mChangeSelectionMode == ChangeSelectionMode.SelectAndMode) {
					vals = new CharSequence[] {
						activity.getString(R.string.Select_all),
						activity.getString(R.string.Select_none),
						activity.getString(R.string.Show_only_installed_where),
						activity.getString(R.string.Show_installeds_n_backups),
						activity.getString(R.string.Show_only_backup),
						activity.getString(R.string.Show_only_uninstalled),
					};
				}
				dialog = new AlertDialog.Builder(activity)
						.setTitle(R.string.Choose_option)
						.setItems(vals, new OcsiChChange(categoryAsFolderAct, appListActionAct, activity, refreshActivity, removeActivity))
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								removeActivity.removeDialog(109);
							}
						})
						.create();
				break;
			}
			case 110: {
				dialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.Question)
					.setMessage(R.string.Do_you_want_me_to_automatically)
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Recategorizes with false as the third argument. No does nothing.
							runAppRecategorize(activity, refreshActivity, false);
						}
					})
					.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface arg0, int arg1) {}
					})
					.create();
				break;
			}
			case 111: {
				CharSequence[] items = new CharSequence[] {
						activity.getString(R.string.Refresh_installs),
						activity.getString(R.string.Offer_category_for_all),
						activity.getString(R.string.Save_all_user_settings),
						activity.getString(R.string.Load_all_user_settings),
						activity.getString(R.string.Special_options),
				};
				
				dialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.Choose_option)
					.setItems(items,
						new Ocsi(activity, refreshActivity, removeActivity, id)
					)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							removeActivity.removeDialog(id);
						}
					})
					.create();
				break;
			}
			case 112: {
				CharSequence[] items = new CharSequence[] {
						activity.getString(R.string.Order_SystemFirstAsc),
						activity.getString(R.string.Order_SystemAsNormalAsc),
						activity.getString(R.string.Order_SystemLastAsc),
				};
				String[] hints = new String[] {
						"Order_SystemFirstAscHint",
						"Order_SystemAsNormalAscHint",
						"Order_SystemLastAscHint",
				};

				dialog = ZTSPack.ztsDialogListAlertDialogCreator(activity,
						items,
						null,
						hints,
						R.string.Order_categories,
						0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The chosen row is read from ZTSPack.popupSelectedItem, not from
								// which. Rows 0 to 2 map to SystemFirst, SystemAsNormal and
								// SystemLast, in the order of items.
								switch(ZTSPack.popupSelectedItem) {
									case 0: dbOrderCategories(activity, true, CategoryOrderType.SystemFirst); break;
									case 1: dbOrderCategories(activity, true, CategoryOrderType.SystemAsNormal); break;
									case 2: dbOrderCategories(activity, true, CategoryOrderType.SystemLast); break;
									default:
										break;
								}
								refreshActivity.refresh();
								activity.removeDialog(id);
							}
				});
				break;
			}
			case 108: {
				selectAppDialog = initIconDialog(activity);
				// The category is looked up once, when the dialog is built. A picked image is
				// stored for that category and its widget is updated.
				final String catID = dbFindCategoryByName(activity, getSelectedLabelName(activity));
				selectAppDialog.setOnImageSelectedListener(new ZTSIcon.ZTSIconOptions.OnImageSelectedListener() {
					@Override
					public void onImageSelected(byte[] byteArray, int resID) {
						dbInsertOrUpdateImage(activity, 1, catID, byteArray);
						AAOAppWidgetProvider.updateAppWidget(activity, AAOAppWidgetProvider.getLabel(activity, catID));
					}
				});
				dialog = selectAppDialog.createDialog();
				break;
			}
		case 102:
			dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.Confirm_delete)
				.setMessage(activity.getString(R.string.Are_you_sure_category_delete).replace(ZTSPacket.repStr("1"), getSelectedLabelName(activity)))
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The label is read again at click time rather than reused from when the
						// message was built.
						dbDeleteCategoryByName(activity, getSelectedLabelName(activity));
						Toast.makeText(activity, R.string.Deleted, Toast.LENGTH_SHORT).show();
						refreshActivity.refresh();
						removeActivity.removeDialog(id);
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Toast.makeText(activity, R.string.Cancelled, Toast.LENGTH_SHORT).show();
						removeActivity.removeDialog(id);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						removeActivity.removeDialog(id);
					}
				})
				.create();
				break;
		}
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AppListAction applistActionFragment = tabActiveApplistActionFragment();

		Dialog dialog = null;

		// The first non-null result wins. An id handled by ZTSPack or DialogActivity therefore
		// never reaches mainFormOnCreateDialog.
		dialog = ZTSPack.onCreateDialogForZTS(this, this, id);
		if (dialog != null) return dialog;

		dialog = DialogActivity.dialogActivityOnCreateDialog(this, applistActionFragment, id);
		if (dialog != null) return dialog;

		dialog = mainFormOnCreateDialog(this, this, this, id);
		if (dialog != null) return dialog;

		return null;
	}

	/** Creates the action bar menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// These numeric ids are what onPrepareOptionsMenu and onOptionsItemSelected key on, so
		// they must stay in step across all three methods.
		menu.add(0,						100, 0,						R.string.New_category)
		.setIcon(android.R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0,								58,0,								R.string.Change_order)
		.setIcon(android.R.drawable.ic_menu_sort_by_size)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0,					65, 0,			R.string.Search)
			.setIcon(android.R.drawable.ic_menu_search)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM + MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menu.add(0,									54,0,				R.string.UnSelect_all)
			.setIcon(android.R.drawable.checkbox_on_background)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0,								61,0,								R.string.View_mode)
		.setIcon(android.R.drawable.ic_menu_view)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0,					68, 0,						R.string.applistaction_menu_newsubcat)
			.setIcon(android.R.drawable.ic_menu_add)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// The new-subcategory item starts hidden. onPrepareOptionsMenu shows it only while a list
		// fragment is active.
		menu.findItem(68).setVisible(false);

		menu.add(0,					64, 0,						R.string.Add_Apps)
			.setIcon(android.R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		menu.add(0,									56, 0,					R.string.Settings)
			.setIcon(android.R.drawable.ic_menu_preferences)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0,									60,0,								R.string.All_apps_operations)
		.setIcon(android.R.drawable.ic_menu_rotate)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// ZTSPack adds its own items here, passing whether the full edition is missing.
		ZTSPack.onCreateOptionsMenuForZTS(menu, !ZTSPack.hasFull(this));

		menu.add(0,									104, 0,						R.string.Exit)
			.setIcon(android.R.drawable.ic_lock_power_off);

		return true;
	}

	/** Changes the action bar menu according to current operation stage */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		ZTSPacket.log("MainForm.onPrepareOptionsMenu", "start");
		AppListAction applistActionFragment = tabActiveApplistActionFragment();
		// Detail mode means a list fragment is the active tab. In detail mode the list actions are
		// shown, and New category and Exit are hidden.
		boolean detailmode = false, addcatmode = false;
		if (applistActionFragment != null) {
			detailmode = true;
		}
		if (applistActionFragment != null && applistActionFragment.mListMode == AppListAction.ListMode.CATEGORY_ADD) {
			addcatmode = true;
		}
		ZTSPacket.log("MainForm.onPrepareOptionsMenu", "detail:" + detailmode + " categadd:" + addcatmode);

		menu.findItem(100).setVisible(!(detailmode));

		menu.findItem(58).setVisible(detailmode);
		menu.findItem(54).setVisible(detailmode);
		menu.findItem(61).setVisible(detailmode);
		
		menu.findItem(68).setVisible(detailmode);
		menu.findItem(64).setVisible(detailmode);

		menu.findItem(104).setVisible(!detailmode);

		// Each prepare call makes a new SearchView and attaches the query, close and expand
		// listeners to it again.
		mSearchView = new SearchView(this);
		mSearchViewMenuItem = menu.findItem(65).setActionView(mSearchView);

		mSearchView.setOnQueryTextListener(queryTextListener);
		mSearchView.setOnCloseListener(onSearchCloseListener);

		mSearchViewMenuItem.setOnActionExpandListener(searchOnActionExpandListener);

		return super.onPrepareOptionsMenu(menu);
	}
	
	/** Handles option menu item clicks. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuItemHandled = true;

		// ZTSPack gets the first chance at every item. Only items it does not handle reach the
		// switch.
		if (ZTSPack.onOptionsItemSelectedForZTS(item, this, R.drawable.mainicon)) {
			menuItemHandled = true;
		} else {
			AppListAction applistActionFragment = tabActiveApplistActionFragment();
			switch(item.getItemId()) {
				case 65:
					{
						ZTSPacket.log("MENU_SEARCH", "starting");
						if (applistActionFragment != null) {
							applistActionFragment.searchStartStop(false);

							ZTSPacket.log("MENU_SEARCH", "searchmode start");
						} else {
							tabNavigateToList(getString(R.string.CAT_All_apps), "ALL", 0, true);
							ZTSPacket.log("MENU_SEARCH", "searchmode navigation");
						}
					}
					break;
				case 100: {
					DialogFolderManager.launchFolderManagerDialog(this, null, null);
					break;
				}
				case 68: {
					String catID = dbFindCategoryByName(this, AppListAction.currCatName);
					DialogFolderManager.launchFolderManagerDialog(this, null, catID);
					break;
				}
				case 59: {
					if (applistActionFragment == null) {
						break;
					} else if (applistActionFragment.mListMode == AppListAction.ListMode.CATEGORY_ADD) {
						applistActionFragment.startSelectionModeOptions(-1);
					} else if (!applistActionFragment.startChooseLabelDialog(-1, false)) {
						ZTSPacket.safeDialog(this, 4);
					}
					break;
				}
				case 58: {
					ZTSPacket.safeDialog(this, 107);
					break;
				}
				case 67: {
					Prefs.setString(this, "key_aao_backup_dir", "/backups/apps/");
					break;
				}
				case 63: {
					Prefs.setBool(this, "key_last_solidified_ticket_access", false);
					break;
				}
				case 54: {
					mChangeSelectionMode = ChangeSelectionMode.Select;
					// The mode must be set before the dialog is shown, because dialog 109 builds
					// its rows from it.
					ZTSPacket.safeDialog(this, 109);
					break;
				}
				case 61: {
					mChangeSelectionMode = ChangeSelectionMode.Mode;
					ZTSPacket.safeDialog(this, 109);
					break;
				}
				case 60: {
					ZTSPacket.safeDialog(this, 111);
					break;
				}
				case 56: {
					Intent settingsIntent = new Intent();
					settingsIntent.setClass(this, SettingsForm.class);
					startActivity(settingsIntent);
					break;
				}
				case 104: {
					DialogInterface.OnClickListener ocsi = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								// Exits the whole process with status 0. If exit throws, an error
								// dialog is shown.
								Runtime.getRuntime().exit(0);
							} catch(Exception e) {
								ZTSPacket.ztsDialog(MainForm.this, R.string.ZTS_Information, R.string.Exit_error, false);
							}
						}
					};

					// The notification preference defaults to true. When it is on, a warning is
					// shown and both of its buttons exit. When it is off, the exit runs at once.
					if(Prefs.getBool(this, "key_aao_notif", true)) {
						ZTSPacket.ztsDialog(this, ZTSDialogType.Message, R.string.ZTS_Information, R.string.Exit_warn, ocsi, ocsi, null, false);
					} else {
						ocsi.onClick(null, 0);
					}
					break;
				}
				case 64: {
					if (applistActionFragment == null) {
						break;
					} else if (applistActionFragment.mListMode == AppListAction.ListMode.CATEGORY_ADD) {
						applistActionFragment.startSelectionModeOptions(-1);
					} else {
						// Special lists cannot receive apps, so the warning is shown instead of
						// entering add mode.
						if (!CategoryDetails.isAddable(AppListAction.currCatSpec)) {
							ZTSPacket.ztsDialog(this, R.string.ZTS_Warning, R.string.Add_App_Mode_FAIL, false);
						} else {
							// The name is captured now so the later click uses this category even
							// if currCatName changes meanwhile.
							final String name = AppListAction.currCatName;
							//switch to the all-apps list in category add mode for the current category
							DialogInterface.OnClickListener occatadd = new DialogInterface.OnClickListener() {
				                @Override
								public void onClick(DialogInterface dialog, int whichButton) {
				                	AppListAction aaf = tabNavigateToList(null, "ALL", 0, false);
				                	aaf.setListMode(AppListAction.ListMode.CATEGORY_ADD, MainForm.dbFindCategoryByName(MainForm.this, name), name);
				                	aaf.refreshList();
				                }
				            };
				            // A false return from ztsDialog means no confirmation is waited for,
				            // so the switch to add mode runs straight away.
				            if (!ZTSPacket.ztsDialog(this, ZTSDialogType.Message, R.string.ZTS_Information, R.string.Add_App_Mode, occatadd, null, null, true)) {
				            	occatadd.onClick(null, 0);
				            }
						}
					}

					break;
				}
				case 66: {
					Notifying.showNotification(this, "debugline1", Notifying.ENotifType.AutoCategorizationEvent);
					break;
				}
				default: {
					// Returning false for an unknown id leaves the item to other handlers.
					menuItemHandled = false;
					break;
				}
			}
		}
		
		return menuItemHandled;
	}

}
