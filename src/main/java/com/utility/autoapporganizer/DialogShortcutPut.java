/*
 * Activity that shows a form with a name field, an icon and shortcut options for one app or
 * category, then places a home-screen shortcut, saves the name and icon to the database, or does
 * both. launchDialogShortcutPut puts the id and a mode string into the intent. onCreate reads them
 * back, shows or hides sections for the mode and loads the stored icon and name. The icon picker
 * and the reload button replace iconByteArray and set iconByteArrayChanged. handleOkPress compares
 * that flag and the edited name with origName to decide whether to ask about saving.
 * handleShortcuting and handleAAODatabaseUpdate both read the edit field and iconByteArray at the
 * moment OK is pressed.
 */
package com.utility.autoapporganizer;

import static com.library.zts.ZTSIcon.ZTSIconSelect.getImageBytesFromResult;
import static com.library.zts.ZTSPack.onCreateDialogForZTS;
import static com.library.zts.ZTSPacket.cmpString;
import static com.library.zts.ZTSPacket.isStrEmpty;
import static com.library.zts.ZTSPacket.log;
import static com.library.zts.ZTSPacket.ztsDialog;
import static com.utility.autoapporganizer.MainForm.DB_IMAGE_TYPE_APP_ICON;
import static com.utility.autoapporganizer.MainForm.DB_IMAGE_TYPE_LABEL_ICON;
import static com.utility.autoapporganizer.MainForm.dbGetAppDetail;
import static com.utility.autoapporganizer.MainForm.dbGetCategoryDetails;
import static com.utility.autoapporganizer.MainForm.dbGetImage;
import static com.utility.autoapporganizer.MainForm.dbInsertOrUpdateImage;
import static com.utility.autoapporganizer.MainForm.dbRenameCategoryById;
import static com.utility.autoapporganizer.MainForm.dbTranslateAppStatus;
import static com.utility.autoapporganizer.MainForm.dbUpdateAppName;
import static com.utility.autoapporganizer.MainForm.fileGetAppFilesDir;
import static com.utility.autoapporganizer.MainForm.forceRefreshList;
import static com.utility.autoapporganizer.MainForm.getAppIconBackedUp;
import static com.utility.autoapporganizer.MainForm.getAppIconInstalled;
import static com.utility.autoapporganizer.MainForm.getPackClass;
import static com.utility.autoapporganizer.MainForm.getPackName;
import static com.utility.autoapporganizer.MainForm.initIconDialog;
import static com.utility.autoapporganizer.MainForm.putShortcutCategoryInternal;
import static com.utility.autoapporganizer.MainForm.putShortcutForAppAAOInternal;
import static com.utility.autoapporganizer.MainForm.putShortcutForAppInternal;
import static com.utility.autoapporganizer.MainForm.safeInsertOrUpdateAppImage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.library.zts.ZTSDialogType;
import com.library.zts.ZTSIcon.ZTSIconOptions;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import com.utility.autoapporganizer.MainForm.AppDetails;
import com.utility.autoapporganizer.MainForm.AppStatusMeaning;
import com.utility.autoapporganizer.MainForm.CategoryDetails;

public class DialogShortcutPut extends Activity
{
	/**
	 * Keys and values passed from launchDialogShortcutPut to onCreate; the mode travels as one of
	 * three strings rather than as the enum itself.
	 */
	public static final String EXTRA_CALL_TYPE = "dsp_type";
    public static final String EXTRA_ID = "dsp_id";
    public static final String EXTRA_CALL_TYPE_VALUE_APP = "APP";
    public static final String EXTRA_CALL_TYPE_VALUE_CAT = "CAT";
    public static final String EXTRA_CALL_TYPE_VALUE_APPMOD = "APPMOD";
    
    /**
     * Decides which sections are visible and what OK does: both shortcut modes place a shortcut,
     * while APP_MODIFY only writes to the database.
     */
    public enum EModes
    {
    	APP_SHORTCUT,
    	CAT_SHORTCUT,
    	APP_MODIFY
    }
    
    /**
     * Set only in onCreate; it stays null when the extras are missing or carry an unrecognised
     * type, and then none of the mode branches run.
     */
    private EModes mMode;
    /**
     * Key of the app or category record, used for every lookup and update in this class.
     */
    private String mID;
    /**
     * Only one of appDetails and catDetails is loaded, depending on the mode; the other stays
     * null.
     */
    private AppDetails appDetails;
    private CategoryDetails catDetails;
    //this dialog puts shortcuts for APPS and CATEGORIES, or modifies an APP
    
    public static void launchDialogShortcutPut(Context context, String id, EModes mode)
    {
    	// An empty id launches nothing. Otherwise the id and a mode string go into the intent,
    	// e.g. APP_MODIFY becomes "APPMOD" under "dsp_type".
    	if(ZTSPacket.isStrEmpty(id))
    			return;
    	Intent intent = new Intent(context, DialogShortcutPut.class);
    	intent.putExtra(EXTRA_ID, id);
    	
    	switch(mode)
    	{
    	case APP_SHORTCUT:
    		intent.putExtra(EXTRA_CALL_TYPE, EXTRA_CALL_TYPE_VALUE_APP);
    		break;
    	case APP_MODIFY:
    		intent.putExtra(EXTRA_CALL_TYPE, EXTRA_CALL_TYPE_VALUE_APPMOD);
    		break;
    	case CAT_SHORTCUT:
    		intent.putExtra(EXTRA_CALL_TYPE, EXTRA_CALL_TYPE_VALUE_CAT);
    		break;
    		
    	}
    	
    	context.startActivity(intent);
    }
    
    private RadioButton radioAAO;
    private RadioButton radioNorm;
    private CheckBox chbStealth;
    private EditText editName;
    private ImageView imgIcon;
    /**
     * Current icon bytes. It stays null when no image is stored and none has been picked, and
     * handleShortcuting then substitutes a default drawable.
     */
    private byte[] iconByteArray;
    /**
     * Set to true by the picker and by a successful reload and never reset. Together with a
     * changed name, it makes handleOkPress ask before placing the shortcut.
     */
    private boolean iconByteArrayChanged = false;
    /**
     * Kept in a field so onActivityResult can forward results to the picker that started another
     * activity.
     */
    private ZTSIconOptions selectIconDialog;
    /**
     * Name loaded from the record, compared with the edit field to detect a rename.
     */
    private String origName; //original name
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shortcut_put);
        
        Bundle extras = getIntent().getExtras();
        if(extras!= null)
        {
            String type = extras.getString(EXTRA_CALL_TYPE);
            mID = extras.getString(EXTRA_ID);
            // Matches the type string back to a mode; any other value leaves mMode unset.
            if(ZTSPacket.cmpString(type, EXTRA_CALL_TYPE_VALUE_APP))
            	mMode = EModes.APP_SHORTCUT;
            else if (ZTSPacket.cmpString(type, EXTRA_CALL_TYPE_VALUE_APPMOD))
            	mMode = EModes.APP_MODIFY;
            else if (ZTSPacket.cmpString(type, EXTRA_CALL_TYPE_VALUE_CAT))
            	mMode = EModes.CAT_SHORTCUT;
        }
        
        if(mMode == EModes.APP_MODIFY)
        	setTitle(R.string.dlg_sc_title_app_modif);
        
        imgIcon = (ImageView) findViewById(R.id.id_dlg_img);
        editName = (EditText) findViewById(R.id.id_dlg_sc_name);
        Button btnCancel = (Button) findViewById(R.id.id_btn_cancel);
        Button btnOK = (Button) findViewById(R.id.id_btn_ok);
        chbStealth = (CheckBox) findViewById(R.id.id_dlg_sc_chb_stealth);
        radioAAO = (RadioButton) findViewById(R.id.id_dlg_sc_radio_aao);
        radioNorm = (RadioButton) findViewById(R.id.id_dlg_sc_radio_norm);
        LinearLayout llScType = (LinearLayout) findViewById(R.id.llShortcutType);
        LinearLayout llCheckBox = (LinearLayout) findViewById(R.id.llcheckbox);
        LinearLayout llIconReload = (LinearLayout) findViewById(R.id.llreloadbutton);
        Button btnIconReload = (Button) findViewById(R.id.id_btn_icon_reload);
        
        
        // APP_SHORTCUT shows all three sections. APP_MODIFY hides the shortcut type and stealth
        // options because it places no shortcut. CAT_SHORTCUT hides icon reload, which needs app
        // status and package data.
        if(mMode == EModes.APP_SHORTCUT)
        {
        	llScType.setVisibility(View.VISIBLE);
        	llCheckBox.setVisibility(View.VISIBLE);
        	llIconReload.setVisibility(View.VISIBLE);
        }
        else if(mMode == EModes.APP_MODIFY)
        {
        	llScType.setVisibility(View.GONE);
        	llCheckBox.setVisibility(View.GONE);
        	llIconReload.setVisibility(View.VISIBLE);
        }
        else if(mMode == EModes.CAT_SHORTCUT)
        {
        	llScType.setVisibility(View.GONE);
        	llCheckBox.setVisibility(View.VISIBLE);
        	llIconReload.setVisibility(View.GONE);
        }
        
        
        
        byte[] b=null;
        // Apps read the app-icon image type and categories read the label-icon type, both keyed by
        // mID, and the record's name becomes origName.
        if(mMode == EModes.APP_SHORTCUT || mMode == EModes.APP_MODIFY)
        {
            b = dbGetImage(this, DB_IMAGE_TYPE_APP_ICON, mID);
            appDetails = dbGetAppDetail(this, mID);
            origName = appDetails.name;
        }
        else if(mMode == EModes.CAT_SHORTCUT)
        {
            b = dbGetImage(this, DB_IMAGE_TYPE_LABEL_ICON, mID);
            catDetails = dbGetCategoryDetails(this, mID);
            origName = catDetails.catName;
        }
        
        // With no stored image, iconByteArray stays null and the view keeps its layout default.
        iconByteArray = null;
        if(b!=null)
        {
            iconByteArray = b;
            imgIcon.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
        }
        
        editName.setText(origName);
        
        // Each click builds a new picker. The bytes it selects replace iconByteArray and are
        // decoded into the view.
        final OnClickListener ol = new OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                selectIconDialog = initIconDialog(DialogShortcutPut.this);
	                selectIconDialog.setOnImageSelectedListener(new ZTSIconOptions.OnImageSelectedListener()
	                {
	                    @Override
	                    public void onImageSelected(byte[] byteArray, int resID)
	                    {
	                        iconByteArray = byteArray;
	                        imgIcon.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
	                        iconByteArrayChanged=true;
	                    }
	                });
	                selectIconDialog.createDialog().show();
	            }
        };
        
	    imgIcon.setOnClickListener(ol);
	            
	    // A long press behaves like a click and returns true to consume the event.
	    imgIcon.setOnLongClickListener(new OnLongClickListener()
	            {
	                @Override
	                public boolean onLongClick(View v)
	                {
	                    ol.onClick(v);
	                    return true;
	                }
	            });
	    
	    
	    btnIconReload.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleIconReload();
            }
        });
	    
	    btnCancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        btnOK.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    handleOkPress();
                }
            });
            
            
            // When ZTSPack.sdkOreo() is true, an informational alert about shortcuts is shown over
            // the form; its OK button only dismisses it.
            if(ZTSPack.sdkOreo())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.oreo_warn_shortcuts_title);
            builder.setMessage(R.string.oreo_warn_shortcuts);
            builder.setPositiveButton(R.string.ZTS_Ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }});
            AlertDialog alert = builder.create();
            alert.show();
        }
            
            
	}
	
	/**
	 * Chooses the icon source from the app's status. An installed app is read from its package and
	 * class, and a backed-up uninstalled app from its backup file in the app files directory
	 * joined with bFile. Any other status gets a warning. On success it updates the bytes, the
	 * view and the changed flag and shows a toast; a null result gives a warning specific to that
	 * source.
	 */
	private void handleIconReload()
	{
	    if(dbTranslateAppStatus(AppStatusMeaning.GroupInstalled, appDetails.status))
	    {
	        byte[] b = getAppIconInstalled(DialogShortcutPut.this, getPackName(appDetails.pack), getPackClass(appDetails.pack),
	                null, null, null);
	        if(b!=null)
            {
                iconByteArray = b;
                imgIcon.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
                iconByteArrayChanged=true;
                Toast.makeText(this,R.string.dlg_sc_info_icon_refreshed, Toast.LENGTH_LONG).show();
            }
            else
            {
                ztsDialog(this, R.string.ZTS_Warning,R.string.dlg_sc_warn_icon_cannot_be_refreshed_i, false);
            }
	    }
	    else if(dbTranslateAppStatus(AppStatusMeaning.UninstalledBackuped, appDetails.status))
	    {
	        byte[] b = getAppIconBackedUp(DialogShortcutPut.this, getPackName(appDetails.pack), getPackClass(appDetails.pack),
                    null, null, null, fileGetAppFilesDir(this, true) + appDetails.bFile);
	        if(b!=null)
            {
                iconByteArray = b;
                imgIcon.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
                iconByteArrayChanged=true;
                Toast.makeText(this,R.string.dlg_sc_info_icon_refreshed, Toast.LENGTH_LONG).show();
            }
            else
            {
                ztsDialog(this, R.string.ZTS_Warning,R.string.dlg_sc_warn_icon_cannot_be_refreshed_b, false);
            }
	    }
	    else
	    {
	        ztsDialog(this, R.string.ZTS_Warning,R.string.dlg_sc_warn_icon_source, false);
	    }
	}
	
	/**
	 * forceRefreshList(true) runs first on every press. In the shortcut modes, an unchanged icon
	 * and name place the shortcut and close at once. Example: the name stays "Mail" and no icon is
	 * picked. Otherwise the question dialog lets the user place the shortcut and save (first
	 * button) or only place it (second). APP_MODIFY closes only when the database update succeeds,
	 * so an empty label keeps the form open.
	 */
	private void handleOkPress()
	{	
	    forceRefreshList(true);
	    if(mMode == EModes.APP_SHORTCUT || mMode == EModes.CAT_SHORTCUT)
        {
    	    if(!iconByteArrayChanged && cmpString(origName, String.valueOf(editName.getText())))
            {
                handleShortcuting();
                finish();
            }
            else
            {
                ztsDialog(this, ZTSDialogType.Question,
                        R.string.dlg_sc_ask_save_to_db, R.string.dlg_sc_ask_save_to_db_txt,
                        new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    handleShortcuting();
                                    handleAAODatabaseUpdate();
                                    finish();
                                }

                            }, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                handleShortcuting();
                                finish();
                            }

                        },null,false
                   );
            }
        }
	    else if(mMode == EModes.APP_MODIFY)
	    {
	    	if(handleAAODatabaseUpdate())
	    		finish();
	    }
	}
	
	/**
	 * Builds the shortcut from the current label and icon bytes.
	 */
	private void handleShortcuting()
	{
	    String label = String.valueOf(editName.getText());
	    byte[] iconByteArrayToUse = iconByteArray;
        // No icon at all falls back to a placeholder drawable, with a short toast.
        if(iconByteArrayToUse == null)
        {
            iconByteArrayToUse = getImageBytesFromResult(DialogShortcutPut.this, R.drawable.noimage, null);
            Toast.makeText(this,R.string.dlg_sc_save_default_icon, Toast.LENGTH_SHORT).show();
        }
        // Stealth overrides any icon with a transparent one, but only in this local copy, so a
        // later database save still stores iconByteArray.
        if(chbStealth.isChecked())
            iconByteArrayToUse = getImageBytesFromResult(DialogShortcutPut.this, R.drawable.icon_transparent, null);
        if(mMode == EModes.APP_SHORTCUT)
        {
            // The AAO radio places a shortcut through AAO using mID. The normal radio targets the
            // package and class directly and toasts when that call returns false. With neither
            // radio checked, no app shortcut is placed.
            if(radioAAO.isChecked())
                putShortcutForAppAAOInternal(DialogShortcutPut.this,mID, iconByteArrayToUse, label);
            else if(radioNorm.isChecked())
            {
                if(!putShortcutForAppInternal(DialogShortcutPut.this,getPackName(appDetails.pack),
                        getPackClass(appDetails.pack), iconByteArrayToUse, label))
                    Toast.makeText(DialogShortcutPut.this,R.string.App_is_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        else if (mMode == EModes.CAT_SHORTCUT)
            putShortcutCategoryInternal(DialogShortcutPut.this,mID, iconByteArrayToUse, label);
	}
	
	/**
	 * Returns false when the label is empty or when a category rename returns an empty string,
	 * which is shown as a duplicate-name warning. Otherwise it returns true after storing the icon
	 * and name.
	 */
	private boolean handleAAODatabaseUpdate() 
	{
		boolean rez = true;
		String label = String.valueOf(editName.getText());
		if(isStrEmpty(label))
        {
            ztsDialog(this, R.string.ZTS_Warning,R.string.dlg_sc_warn_no_label, false);
            rez = false;
        }
        else if(mMode == EModes.APP_SHORTCUT || mMode == EModes.APP_MODIFY)
        { 
            safeInsertOrUpdateAppImage(this, DB_IMAGE_TYPE_APP_ICON, mID, iconByteArray, appDetails.pack);
            dbUpdateAppName(this,mID, label);
        }
        else if (mMode == EModes.CAT_SHORTCUT)
        {
            // The category image is written before the rename is checked, so a rejected rename
            // still keeps the new icon.
            dbInsertOrUpdateImage(this, DB_IMAGE_TYPE_LABEL_ICON, mID, iconByteArray);
            if(isStrEmpty(dbRenameCategoryById(this, mID, label, catDetails.catSpec, true)))
            {
                Toast.makeText(this,R.string.dlg_folder_warn_duplicate, Toast.LENGTH_LONG).show();
                ztsDialog(this, R.string.ZTS_Warning,R.string.dlg_folder_warn_duplicate, false);
                rez = false;
            }
        }
		return rez;
	}
	
	/**
	 * Results are offered to the picker first and reach super only when no picker exists or it
	 * reports the request as not its own.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    log("DialogShorcutPut show label image", "schouldnotbecalled mainform resultcode:"+resultCode+" resuestcode:"+requestCode);
	    if (selectIconDialog == null || !selectIconDialog.onActivityResult(requestCode, resultCode, data))
	        super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Managed dialog creation is delegated to the library helper; a null result is logged and
     * returned.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        log("DialogShorcutPut-onCreateDialog", "entering");
        Dialog result = onCreateDialogForZTS(this, this, id);
        if (result == null)
        {
            log("DialogShorcutPut-onCreateDialog", "null resulting");
            return null;
        }
        return result;
    }
	
}
