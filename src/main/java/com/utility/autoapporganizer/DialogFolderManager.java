/*
 * Runs a full-screen dialog-style activity that edits one category (folder): its name,
 * auto-categorization spec, parent category, volume bar flag and icon, and also deletes it or adds
 * a shortcut to it. launchFolderManagerDialog starts the activity with the folder ID and a "new
 * folder" flag in the Intent extras, first creating an untitled category if no ID is given.
 * onCreate reads those extras and wires the listeners, and onResume loads the category details,
 * chooses formMode and fills the controls. The handlers then read the shared fields folderID,
 * folderName, folderSpec, folderAncCatID, listOfSpecs and formMode. Pressing OK runs handleOkPress
 * on a worker thread, and its result string either closes the activity or is shown as a warning.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.library.zts.ZTSDialogType;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

public class DialogFolderManager extends Activity {

	/**
	 * Value handleOkPress returns on success; the progress message handler compares against it to
	 * choose between finishing and showing the returned text as a warning.
	 */
	private static final String C_HANDLE_OK_PRESS_RESULT_OK = "ok";
	
	private ImageView imgIcon;
	private EditText editName;
	private Button btnOK;
	private RadioButton radioAuto, radioNo;
	private Spinner spCats, spAncestor;
	private RadioGroup rgAutocat;
	private Button btnDel, btnShortcut;
	private CheckBox chbVolume;
	private TextView txAutocat;
	private TextView txVirtualInfo;
	private View vSeparatorView2;
	
	/**
	 * onResume sets New when there is no ID or no details are found, ModifyCustom for an empty
	 * spec, ModifySpec for a non-empty spec, and ModifyVirtual when the spec is a system virtual
	 * category.
	 */
	enum EFormModes {
		New,
		ModifySpec,
		ModifyCustom,
		ModifyVirtual
	};
	
	private EFormModes formMode;
	/**
	 * Stays null if the Intent has no extras; an empty or missing ID puts the form in New mode.
	 */
	private String folderID = null;
	private boolean isNewFolderOption = false; //this is true when the user is asked about a new folder name
	private String folderName = null;
	private String folderSpec = null;
	private String folderAncCatID = null;
	/**
	 * Spec strings behind spCats, loaded once by initCategorySpinner; a spinner position indexes
	 * straight into this array.
	 */
	private String[] listOfSpecs = null;
	

	/**
	 * Launch the Category Manager window. If the given Category does not exist, create it
	 * @param activityContext
	 * @param selCatID
	 * @param ancCatID
	 */
	public static void launchFolderManagerDialog(Activity activityContext, String selCatID, String ancCatID) {
		// With an empty selCatID, names are probed until the lookup returns empty: if the default
		// name and default+"1" both exist, the loop stops at default+"2". That name is inserted
		// under ancCatID and the flag is set so Cancel deletes it again.
		String newName;
		Intent rv = new Intent().setClass(activityContext, DialogFolderManager.class);
		if (ZTSPacket.cmpString(selCatID,"")){
			newName = activityContext.getResources().getString(R.string.dlg_folder_default_categname);
			selCatID = MainForm.dbFindCategoryByName(activityContext, newName);
			int i = 1;
			while (!ZTSPacket.cmpString(selCatID, "")) {
				newName = activityContext.getResources().getString(R.string.dlg_folder_default_categname) + i;
				selCatID = MainForm.dbFindCategoryByName(activityContext, newName);
				i++;
			}
			// If the insert fails, the activity is not started at all.
			if (!MainForm.dbInsertCategory(activityContext, ancCatID, newName, "", false))
				return;
			// The new ID is looked up again by name because the insert only reports success as a
			// boolean.
			selCatID=MainForm.dbFindCategoryByName(activityContext, newName);
			rv.putExtra(EXTRA_IS_NEW_FOLDER_OPTION, true);
		}
		else{
			rv.putExtra(EXTRA_IS_NEW_FOLDER_OPTION, false);
		}
		rv.putExtra(EXTRA_FOLDER_ID, selCatID);
		activityContext.startActivity(rv);
	}

	//the input parameters are in the Extras of the Intent
	public static final String EXTRA_FOLDER_ID = "folder_id";
	public static final String EXTRA_IS_NEW_FOLDER_OPTION = "isnew";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//load passed input params
		Bundle extras = getIntent().getExtras();
		// Without extras, folderID stays null and isNewFolderOption stays false.
		if(extras !=null)
		{
			folderID = extras.getString(EXTRA_FOLDER_ID);
			isNewFolderOption = extras.getBoolean(EXTRA_IS_NEW_FOLDER_OPTION);
		}

		setContentView(R.layout.dialog_category_smart);
		//make the dialog full screen
		android.view.ViewGroup.LayoutParams params = this.getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The attributes object is a WindowManager.LayoutParams, so casting it back is valid.
		this.getWindow().setAttributes((WindowManager.LayoutParams) params);
		imgIcon = (ImageView)findViewById(R.id.id_dlg_img);
		editName = (EditText)findViewById(R.id.id_dlg_name);
		btnOK = (Button)findViewById(R.id.id_btn_ok);
		radioAuto = (RadioButton)findViewById(R.id.id_radio_auto);
		radioNo = (RadioButton)findViewById(R.id.id_radio_no);
		spCats = (Spinner)findViewById(R.id.sp_cats);
		btnDel = (Button)findViewById(R.id.id_btn_delete);
		btnShortcut = (Button)findViewById(R.id.id_btn_shortcut);
		chbVolume = (CheckBox)findViewById(R.id.id_chb_volume);
		txAutocat = (TextView)findViewById(R.id.id_textAutoCategorization);
		this.txVirtualInfo = (TextView)findViewById(R.id.id_virtual_info);
		this.rgAutocat = (RadioGroup)findViewById(R.id.id_radioAutoCategorization);
		this.vSeparatorView2 = this.findViewById(R.id.id_separator_view_2);
		this.spAncestor = (Spinner)findViewById(R.id.spinnerAncestor);

		Button btnCancel = (Button)findViewById(R.id.id_btn_cancel);
		// if enable auto-categorize
		radioAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The spec spinner is usable only while auto-categorization is checked, and its
				// list is built on the first check.
				spCats.setEnabled(isChecked);
				if (isChecked) {
					// *** set Category List
					initCategorySpinner();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// if this was a new folder and the user hit cancel, delete the "Untitled" folder
				if (isNewFolderOption )
					MainForm.dbDeleteCategoryByName(DialogFolderManager.this, folderName);
				finish();
			}
		});
		
		// Ok button
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// handle ok in another thread because of a long time queries
				handleOkPressInThread();
			}
		});
		
		// category selection
		spCats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				
				// No null check is needed because spCats gets its adapter only after listOfSpecs
				// has been assigned.
				String newSpec = listOfSpecs[pos];
				
				// set the folder name if needed
				if (!ZTSPacket.cmpString(newSpec, folderSpec) || !ZTSPacket.cmpString(String.valueOf(editName.getText()), folderName)) {	
					editName.setText(newSpec);
					Toast.makeText(DialogFolderManager.this, R.string.dlg_folder_toast_chg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		// delete button
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion works by name, so a name must be loaded; the name is put into the
				// placeholder of the confirmation message.
				if (!ZTSPacket.cmpString(folderName, "")) {
					
					ZTSPacket.ztsDialog(DialogFolderManager.this, ZTSDialogType.Question, 
							getString(R.string.Confirm_delete), // title
							getString(R.string.Are_you_sure_category_delete).replace(ZTSPacket.repStr("1"), folderName), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MainForm.dbDeleteCategoryByName(DialogFolderManager.this, folderName);
									finish();
								}
							}, null, null);
				}
			}
		});
		
		// shortcut
		btnShortcut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainForm.putShortcut(DialogFolderManager.this, folderID, MainForm.EShortcutMode.AskAndPut);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// check if the category exist and set the form mode
		if (ZTSPacket.cmpString(folderID, "")) {
			formMode = EFormModes.New;
		}
		else {
			formMode = EFormModes.ModifyCustom; // set to ModifySpec below if needed
		}

		// load all params from the category or just set values for the new
		MainForm.CategoryDetails catDetails = MainForm.dbGetCategoryDetails(this, folderID);
		// Missing details force New mode even when an ID was passed.
		if (catDetails != null) {
			this.folderName = catDetails.catName;
			this.folderSpec = catDetails.catSpec;
			this.folderAncCatID = catDetails.ancCatID;
			ZTSPacket.log("DialogFolderManager-onResume", "foldername:"+this.folderName+" folderSpec:"+this.folderSpec+" folderAncCatID:"+this.folderAncCatID);
			editName.setText(this.folderName);
			// Any non-empty spec means ModifySpec, and a system virtual spec overrides it with
			// ModifyVirtual.
			if (!ZTSPacket.cmpString(this.folderSpec, "")){
				formMode = EFormModes.ModifySpec;
				if (MainForm.isSpecSystemVirtualCategory(this.folderSpec))
					formMode = EFormModes.ModifyVirtual;
			}
		}
		else {
			formMode = EFormModes.New;
		}
		ZTSPacket.log("DialogFolderManager-Resume","formMode:"+formMode+" from:"+this.folderSpec+" id:" + this.folderID);

		// fill the ancestor spinner
		initParentsSpinner();			

		// fill the icon image
		byte[] b = MainForm.dbGetImage(this, MainForm.DB_IMAGE_TYPE_LABEL_ICON, folderID);
		// Icon bytes are keyed by folderID; with no stored image the view keeps its layout
		// drawable.
		if (b != null) 
			imgIcon.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));

		// install icon change handler
		final View.OnClickListener ol = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZTSPacket.log("DialogFolderManager-onResume", "run icon change");
				// The selected label is set before the dialog is shown so the icon dialog knows
				// which category to change.
				MainForm.setSelectedLabel(DialogFolderManager.this, folderName, folderSpec);
				ZTSPacket.safeDialog(DialogFolderManager.this, MainForm.DIALOG_CHANGE_ICON);		
			}
		};
		imgIcon.setOnClickListener(ol);
		// A long press reuses the click handler and returns true so the event is consumed.
		imgIcon.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ol.onClick(v);
				return true;
			}
		});

		// set the specializing radio buttons
		if (formMode == EFormModes.ModifySpec)
			radioAuto.setChecked(true);
		else
			radioNo.setChecked(true);

		// set other controls
		chbVolume.setChecked(CategoryAsFolder.getVolumeBarNeed(DialogFolderManager.this, folderID));

		// Virtual categories cannot be deleted or auto-categorized, so those controls are hidden
		// and an info text is shown.
		if (formMode == EFormModes.ModifyVirtual) {
			btnDel.setVisibility(View.GONE);
			rgAutocat.setVisibility(View.GONE);
			txAutocat.setVisibility(View.GONE);
			spCats.setVisibility(View.GONE);
			this.txVirtualInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Load the possible parent category list to the spinner.
	 */
	private void initParentsSpinner() {
		// The adapter is built only once, so later onResume calls keep the parent the user picked.
		if (spAncestor.getAdapter() != null)
			return;
	
		MainForm.CategoryList c = MainForm.dbGetCategories(DialogFolderManager.this, null, false, true, null, null, true, true, true, false, true);
		String[] arr = ZTSPack.arrayToStringArray(c.listNames);
		// "Root" sits at position 0, and handleOkPress treats any position above 0 as a real
		// parent.
		arr = ZTSPack.arrayInsertElement(arr, getString(R.string.FolderDialog_Root_level), 0);
		// The folder's own name is removed so it cannot be chosen as its own parent.
		arr = ZTSPack.arrayDeleteItem(arr, this.folderName);
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(DialogFolderManager.this,	android.R.layout.simple_spinner_item, arr);
		spAncestor.setAdapter(adapter);
		
		int choiceListSelected = 0;
		
		// The current parent is selected by matching its name in the array that was just built.
		if (!ZTSPacket.cmpString(this.folderAncCatID, "")){
			MainForm.CategoryDetails catAncDeatils = MainForm.dbGetCategoryDetails(this, this.folderAncCatID);
			if (catAncDeatils != null)
				choiceListSelected = ZTSPacket.arrayFind(arr, catAncDeatils.catName);
		}
	
		spAncestor.setSelection(choiceListSelected);
	}

	
	/**
	 * Load the category spinner. If the current category in in mode modifyspec, then add this name to the list.
	 */
	private void initCategorySpinner() {
		// The list is loaded only once, on the first time auto-categorization is checked.
		if (listOfSpecs != null)
			return;
		// Only in ModifySpec is the current name passed to dbGetCatOffers; otherwise an empty name
		// is passed.
		String useFolderName = "";
		if (formMode == EFormModes.ModifySpec)
			useFolderName = folderName;
		MainForm.CatOffers co = MainForm.dbGetCatOffers(DialogFolderManager.this, useFolderName);
		listOfSpecs = co.listSpec;

		int choiceListSelected = 0; 
		if (formMode == EFormModes.ModifySpec)
			choiceListSelected = ZTSPacket.arrayFind(listOfSpecs, folderSpec);
		ZTSPacket.log("DialogFolderManager-lists", "folderspec:"+folderSpec+","+folderName+" choise:"+choiceListSelected);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(DialogFolderManager.this,	android.R.layout.simple_spinner_item, listOfSpecs);
		spCats.setAdapter(adapter);
		if (formMode == EFormModes.ModifySpec)
			spCats.setSelection(choiceListSelected);
		else
			spCats.setSelection(Spinner.INVALID_POSITION); // no item selected

	}
	
	
	/**
	 * Handle Ok button in another thread to avoid blocking the screen on big dbs
	 */
	private void handleOkPressInThread() {
		// Runnable class which makes the needed steps to handle "Ok" button
		ZTSPacket.progressInit(this, new ZTSPacket.OnThreadHandleMessageListener() {
					// The run listener below sends a progress message and then a final message
					// carrying handleOkPress's result, which this handler receives.
					@Override
					public void onThreadHandleMessage(int progressType, int messNum,
							boolean isMessEnd, String currThreadMessage,
							String recievMess) {
						// Only the final message acts; the "updating" message only drives the
						// progress display.
						if (isMessEnd) {
							if (ZTSPacket.cmpString(recievMess, C_HANDLE_OK_PRESS_RESULT_OK)){
								Toast.makeText(DialogFolderManager.this, R.string.dlg_folder_toast_updated, Toast.LENGTH_SHORT).show();
								finish();
							}
							else{
								ZTSPacket.ztsDialog(DialogFolderManager.this, getString(R.string.ZTS_Warning), recievMess);
							}
						}
					}
				}, new ZTSPacket.OnThreadRunListener() {
					
					// handle "Ok" button in another thread because of long time loads of data from SQL
					@Override
					public void onThreadRun() {
						ZTSPacket.ZTSProgressThread.sendMessageToThread(1,
								0, false, getString(R.string.dlg_folder_updating_in_propgress), null);
						// Runs on the worker thread and reads the view contents from there.
						String passme = handleOkPress();
						ZTSPacket.ZTSProgressThread.sendMessageToThread(1,
								1, true, getString(R.string.ZTS_Finished), passme);
					}
				}, 0);
	}
	
	/**
	 * When the button 'OK' have been pressed, execute all saving logic
	 * @return "ok" on success, otherwise the warning message to show
	 */
	private String handleOkPress() {
		// An empty name only blocks the rename, because the volume, parent and spec updates below
		// still run. The warning is then returned and shown.
		boolean stillOK = true;
		String result = C_HANDLE_OK_PRESS_RESULT_OK;
		String newFolderName = String.valueOf(editName.getText());
		if (ZTSPacket.cmpString(newFolderName, "")) {	
			result = getString(R.string.dlg_folder_warn_no_name);
			stillOK=false; // no name
		}
		
		// determine the newSpec after a rename or the creation of a new folder
		String useSpec = "";
		// useSpec stays empty (clearing the spec) when auto is off, falls back to folderSpec when
		// there is no valid selection, and otherwise takes the selected spec. Virtual categories
		// always keep their spec.
		if (formMode != EFormModes.ModifyVirtual) {
			if (radioAuto.isChecked()) {
				useSpec = folderSpec;
				int postition = spCats.getSelectedItemPosition();
				if (postition != AdapterView.INVALID_POSITION && postition < listOfSpecs.length)
					useSpec = listOfSpecs[postition];
			}
		}
		else
			useSpec = folderSpec;
		
		// rename
		if (formMode != EFormModes.New && stillOK && !ZTSPacket.cmpString(newFolderName, folderName)) { 
			String catID = MainForm.dbRenameCategoryByName(this, this.folderName, newFolderName, useSpec, true);
			if (catID!=null)
				AAOAppWidgetProvider.updateAppWidget(this, AAOAppWidgetProvider.getLabel(this,catID));
			else
				result = getString(R.string.dlg_folder_warn_duplicate);
		}

		// volume bar
		CategoryAsFolder.setVolumeBarNeed(this, folderID, chbVolume.isChecked());

		// set selected parent category. if something have been selected!
		int pos=spAncestor.getSelectedItemPosition();
		String toAncCatID = null;
		// Position 0 (Root) and INVALID_POSITION (-1) both leave toAncCatID null, which moves the
		// folder to root level. A parent name that can no longer be found does the same.
		if (pos > 0) { // not root
			String catName = (String)spAncestor.getSelectedItem();
			toAncCatID = MainForm.dbFindCategoryByName(this, catName);
			if (ZTSPacket.cmpString(toAncCatID, "")) {
				toAncCatID = null;
			}
		}
		// This update runs even when a warning was set above; child counts are then recomputed for
		// all categories.
		MainForm.dbUpdateCategoryById(this, folderID, toAncCatID, useSpec);
		Db.dbRefreshCatChildCountAll(this);
		ZTSPacket.log("DialogFolderManager-save","dbRefreshCatChildCountAll end.");
		return result;
	}

	// ---------- safe dialog create
	@Override
	protected Dialog onCreateDialog(int id){
		ZTSPacket.log("DialogFolderManager-onCreateDialog", "entering");
		Dialog result = null;
		// The ZTS library's dialogs are tried first, then MainForm's shared builder; null is
		// returned when neither knows the id.
		result = ZTSPack.onCreateDialogForZTS(DialogFolderManager.this, this, id);
		if (result == null)
		{
			result = MainForm.mainFormOnCreateDialog(this, null, this, id);
			ZTSPacket.log("DialogFolderManager-onCreateDialog","mainFormOnCreateDialog resulted null? "+(result==null));
			if (result == null)
			{
				ZTSPacket.log("DialogFolderManager-onCreateDialog","null resulting");
				return null;
			}
		}
		return result;
	}
	
	
	//----------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ZTSPacket.log("DialogFolderManager show label image", "schouldnotbecalled mainform resultcode:" + resultCode+" resuestcode:"+requestCode);
		// Results go to MainForm.selectAppDialog first. When it handles one, the icon dialog is
		// removed so it is rebuilt the next time it is shown.
		if (MainForm.selectAppDialog == null || !MainForm.selectAppDialog.onActivityResult(requestCode, resultCode, intent)) // not handled by app dialog
			super.onActivityResult(requestCode, resultCode, intent);
		else	
			removeDialog(MainForm.DIALOG_CHANGE_ICON);
	}

	
}
