package com.utility.autoapporganizer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.library.zts.Prefs;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems
{

	/**
	 * Matches file names ending in "apk", in any case. Directories never match.
	 */
	static class ApkFilter implements FileFilter
	{
		private String[] theseExtensions = {"apk"};
		@Override
		public boolean accept(File pathname)
		{
			if (!pathname.isDirectory())
			{
				String pathString = pathname.getName().toLowerCase();
				for (String anExt : theseExtensions)
				{
					if (pathString.endsWith(anExt))
					{ 
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Parallel arrays describing the backup files found.
	 */
	private static class FileListBackup
	{
		String[] mAppPackList;
		String[] mFileNameList;
		String[] mVersionList;
		String[] mVersionTextList;
	}


	/**
	 * Kitalálja, hogy mi legyen a fizikai file neve az App backupoláshoz.
	 * 
	 * @param appName
	 *            applicationinfo/name
	 * @param appVersion
	 *            package/versionname
	 * @return visszaadja a file nevet
	 */
	public static String fileGetAppFileName( String appPack, String appName , String appVersion )
	{
		// The file name is made from the app name and version, e.g. "Name" and "1.2" give
		// "Name(1.2).apk", then passed through getValidFileName.
		return ZTSPack.getValidFileName( appName + "(" +appVersion + ").apk", "" );
	}
	
	/**
	 * Strips the last four characters (the ".apk" extension) from the file name.
	 */
	public static String fileDONTUSEMEGetAppPackFromFileName( String fileName )
	{
		// For example, "foo.apk" gives "foo".
		return String.valueOf( TextUtils.substring( fileName, 0, fileName.length() - 4 ) );
	}

	

	/**
	 * Visszaadja az alkalmazások mentés fájljainak közös helyét
	 */
	public static String fileGetAppFilesDir( Context context )
	{
		// The returned path ends with "/", so file names can be appended directly.
		return fileGetAppFilesDir( context , true );
	}

	public static String fileGetAppFilesDir( Context context , boolean endWithDirSlasher )
	{
		String path = Prefs.getString( context , "key_aao_backup_dir",
		        "/backups/apps/" );
		final File f = new File( path );
		ZTSPacket.debugger( "AAO-fileGetAppFilesDir" , "is absolute?" );
		// A path that starts with "/backups" is absolute to File but is still placed under
		// external storage, so the default "/backups/apps/" becomes "<external
		// storage>/backups/apps/". Any other absolute path is used as given.
		if ( !f.isAbsolute() || path.startsWith( "/backups" ) )
		{
			ZTSPacket.debugger( "AAO-fileGetAppFilesDir" , "no, relative!" );
			// relative folder got
			File SDDir = Environment.getExternalStorageDirectory();
			path = SDDir.getAbsolutePath() + path;
		}
		// Trailing slash handling: with endWithDirSlasher false, "/x/apps/" becomes "/x/apps";
		// with it true, "/x/apps" becomes "/x/apps/".
		if ( !endWithDirSlasher )
		{
			if ( path.endsWith( "/" ) )
			{
				path = TextUtils.substring( path , 0 , path.length() - 1 );
			}
		}
		else
		{
			if ( !path.endsWith( "/" ) )
			{
				path += "/";
			}
		}
		return path;
	}

	/**
	 * Script that exports all user settings to a file. - categories - applcation to category relation - category images
	 */
	public static void fileSaveAllSettings( Context context , String backupName )
	{
		if ( !ZTSPacket.Files.isSDAvailable( true ) )
		{
			Toast.makeText( context , R.string.sd_not_ready , Toast.LENGTH_SHORT ).show();
		}
		else
		{
			CategoryList c = dbGetCategories( context , null , true , false , null , null ,
			        true , true , true , false , true );
			Cursor catCursor = c.listInCursor;

			ZTSPacket.log( "fileSaveAllSettings" , "cursor to save, cols:" + c.listInCursor.getColumnCount() + " length:" + c.listInCursor.getCount() );
			String fName = "cats.xml";
			// Everything for one backup goes into its own subfolder named backupName inside the
			// backup directory.
			String fullPath = fileGetAppFilesDir( context ) + backupName + "/";
			if ( ZTSPack.fileCursorToFile( context , catCursor , fullPath , fName , false ) )
			{
				ZTSPacket.log( "fileSaveAllSettings" , "Saved file:" + fullPath + fName );
			}
			else
			{
				ZTSPacket.log( "fileSaveAllSettings" , "ERROR saving file:" + fullPath + fName );

			}
			fName = "appcat.xml";
			Cursor appCatRelCursor = dbGetFullAppCatRelCursor( context );
			if ( ZTSPack.fileCursorToFile( context , appCatRelCursor , fullPath , fName , true ) )
			{
				ZTSPacket.log( "fileSaveAllSettings" , "Saved file:" + fullPath + fName );
			}
			else
			{
				ZTSPacket.log( "fileSaveAllSettings" , "ERROR saving file:" + fullPath + fName );
			}

			// One ".byt" file is written per category that has an image, named after the category
			// ID in column 0.
			if ( catCursor.moveToFirst() )
			{
				do
				{
					byte[] imgBytes = dbGetImage( context , 1 ,
					        catCursor.getString( 0 ) );
					if ( imgBytes != null )
					{
						// Save this bytearray into a file. Used when saving and restoring categories.
						File f = new File( fullPath + catCursor.getString( 0 ) + ".byt" );
						try
						{
							f.createNewFile();
							FileOutputStream fs = new FileOutputStream( f );
							try
							{
								fs.write( imgBytes );
							}
							finally
							{
								fs.close();
							}
							ZTSPacket.log( "fileSaveAllSettings" , "Image for:" + catCursor.getString( 1 ) + ":" + catCursor.getString( 2 ) + " successful" );
						}
						catch ( IOException e )
						{
							ZTSPacket.log( "fileSaveAllSettings" , "Image for:" + catCursor.getString( 1 ) + ":" + catCursor.getString( 2 ) + " exception:" + e );
						}
					}
					else
					{
						ZTSPacket.log( "fileSaveAllSettings" , "Image for:" + catCursor.getString( 1 ) + ":" + catCursor.getString( 2 ) + " have no image for it" );
					}
				}
				while ( catCursor.moveToNext() );
			}
			// The category cursor stays open until here because it feeds both cats.xml and the
			// image loop.
			if ( catCursor != null && !catCursor.isClosed() )
			{
				catCursor.close();
			}
		}
	}
	
	
	/**
	 * Loads the categories, their images and the app-category relations saved by fileSaveAllSettings
	 * from the backup directory. Apps themselves are not restored.
	 * 
	 * Categories: system categories are skipped; others are matched by spec name, then by name,
	 * and renamed if found or inserted if not.
	 * 
	 * Relations: each relation is created for the app(s) found by package, using the category ID
	 * matched above.
	 */
	public static void fileLoadAllSettings( final Activity context , final IRefreshItems refreshActivity , final String backupName )
	{
		if ( !ZTSPacket.Files.isSDAvailable( true ) )
		{
			Toast.makeText( context , R.string.sd_not_ready , Toast.LENGTH_SHORT ).show();
			return;
		}

		final String fullPath = fileGetAppFilesDir( context ) + backupName + "/";
		File f1 = new File( fullPath + "cats.xml" );
		File f2 = new File( fullPath + "appcat.xml" );
		// Both files must exist before the worker thread starts, so a partial backup is never
		// loaded.
		if ( !f1.exists() || !f2.exists() )
		{
			ZTSPacket.ztsDialog( context , R.string.Warning , R.string.Load_all_user_file_not_found , false );
			return;
		}

		ZTSPacket.progressInit( context , new ZTSPacket.OnThreadHandleMessageListener()
		{
			@Override
			public void onThreadHandleMessage( int progMax , int progCurr , boolean isEnd , String progressText , String auxMess )
			{
				if ( ZTSPacket.cmpString( auxMess , "END" ) )
				{
					if ( refreshActivity != null )
					{
						refreshActivity.refresh();
					}
				}
			}
		} , new ZTSPacket.OnThreadRunListener()
		{
			@Override
			public void onThreadRun()
			{
				ZTSPack.onCreateForDebuggerDB( context );
				ZTSPack.onStartForDebuggerGetMode( context );
				final int beginningProgressNum = 100;
				ZTSPacket.ZTSProgressThread.sendMessageToThread( beginningProgressNum , 0 , false,
				        context.getString( R.string.Load_all_user_progressbar_mess_1 ) , "" );

				// FELHASZNÁLÓI KATEGÓRIÁK
				String fName = "cats.xml";
				String fullPath1 = fileGetAppFilesDir( context ) + backupName + "/";
				Cursor curCat = ZTSPack.fileCursorFromFile( fullPath1 , fName );
				String xml_CategoryName , xml_CategorySpecName , xml_CategoryID , xml_CategoryIDInDb;

				ZTSPacket.logCursor( curCat , false );
				// Category IDs of the backup and the matching IDs in the database, paired by index.
				String[] catIDs = new String[ curCat.getCount() ];
				String[] oldCatIDs = new String[ curCat.getCount() ];
				ZTSPacket.debugger( "fileLoadAllSettings" , "after load:" +
				        catIDs.length );
				int i = 0;
				int progressStepEvery = curCat.getCount();
				if ( curCat.moveToFirst() )
				{
					do
					{
						xml_CategoryIDInDb = null;

						xml_CategoryID = curCat.getString( 0 );
						xml_CategoryName = curCat.getString( 1 );
						xml_CategorySpecName = curCat.getString( 2 );

						ZTSPacket.ZTSProgressThread.sendMessageToThread( progressStepEvery , i , false,
						        context.getString( R.string.Load_all_user_progressbar_mess_1 ) + xml_CategoryName , "" );
						// A spec lookup is tried first whenever a spec name exists. For a system
						// category it is the only lookup: such a category is never inserted or
						// renamed, and if the spec is not found, its image and relations are
						// skipped.
						if ( !ZTSPacket.cmpString( xml_CategorySpecName , "" ) )
						{
							xml_CategoryIDInDb = dbFindCategoryBySpec( context , xml_CategorySpecName );
						}
						if ( !isSpecSystemCategory( xml_CategorySpecName ) )
						{
							// Non system category. Match it with:
							// 1. spec name
							// 2. name
							if ( ZTSPacket.cmpString( xml_CategoryIDInDb , "" ) )
							{
								xml_CategoryIDInDb = dbFindCategoryByName( context , xml_CategoryName );
							}

							if ( ZTSPacket.cmpString( xml_CategoryIDInDb , "" ) )
							{
								// Not in DB: insert category.
								dbInsertCategory( context , null , xml_CategoryName , xml_CategorySpecName , true );
								// The insert does not hand back an ID here, so the new row is
								// found again by name.
								xml_CategoryIDInDb = dbFindCategoryByName( context , xml_CategoryName);
								ZTSPacket.debugger( "fileLoadAllSettings" , "Category insert:" + xml_CategoryName + ":" + xml_CategorySpecName + ":" + xml_CategoryIDInDb );
							}
							else
							{
								// Already in DB: update its name and spec.
								dbRenameCategoryById( context , xml_CategoryIDInDb , xml_CategoryName , xml_CategorySpecName , true  );
							}
						}
						// Image restore is done only when the category has a database ID to attach
						// it to.
						if ( ZTSPacket.cmpString( xml_CategoryIDInDb , "" ) )
						{}
						else
						{
							// The image file is named after the category ID in the backup.
							File f = new File( fullPath1 + xml_CategoryID + ".byt" );
							if ( f.exists() )
							{

								try
								{
									FileInputStream fi = new FileInputStream( f );
									// The buffer is sized from the file length, so the whole image
									// is read into one array.
									byte[] b = new byte[ (int) f.length() ];
									try
									{
										fi.read( b );
										dbInsertOrUpdateImage( context , 1 , xml_CategoryIDInDb , b );
									}
									finally
									{
										fi.close();
									}
									ZTSPacket.debugger( "fileLoadAllSettings" , "Category image update:" + xml_CategoryName );
								}
								catch ( Exception e )
								{}
							}
							else
							{
								ZTSPacket.debugger( "fileLoadAllSettings" , "Category image was not saved:" + xml_CategoryName );
							}
						}
						ZTSPacket.debugger( "fileLoadAllSettings" , "Category load end:" + xml_CategoryName );

						// Both slots are filled even when no database ID was found, so the indexes
						// stay in step with the rows of cats.xml.
						catIDs[ i ] = xml_CategoryIDInDb;
						oldCatIDs[ i ] = xml_CategoryID;
						i++;
					}
					while ( curCat.moveToNext() );
				}
				if ( curCat != null && !curCat.isClosed() )
				{
					curCat.close();
				}

				// RELATIONS
				fName = "appcat.xml";
				Cursor curAppCatRel = ZTSPack.fileCursorFromFile( fullPath1 , fName );
				final int progressStepEvery2 = curAppCatRel.getCount();
				ZTSPacket.debugger( "fileLoadAllSettings" , "catrel after load:" + progressStepEvery2 );
				ZTSPacket.logCursor( curAppCatRel , false );
				i = 0;
				if ( curAppCatRel.moveToFirst() )
				{
					do
					{
						String xml_APP_CPack , xml_APP_CCatID ;
						String xml_APP_VCatIDInDB;

						xml_APP_CPack = curAppCatRel.getString( 2 );
						xml_APP_CCatID = curAppCatRel.getString( 0 );

						// The relation rows hold backup category IDs, so they are mapped to
						// database IDs through the pairing built above.
						int pos = ZTSPacket.arrayFind( oldCatIDs , xml_APP_CCatID );
						xml_APP_VCatIDInDB = catIDs[ pos ];
						ZTSPacket.ZTSProgressThread.sendMessageToThread( progressStepEvery2 , i , false,
						        context.getString( R.string.Load_all_user_progressbar_mess_2 ) + getPackName( xml_APP_CPack ) , "" );
						// When getPackName leaves the value unchanged, the relation is applied to
						// every app that dbFindAppsByPackageName returns; otherwise it applies to
						// the one app with that exact package.
						if ( ZTSPacket.cmpString( xml_APP_CPack , getPackName( xml_APP_CPack ) ) )
						{
							// Package name prefix only: relate every app that has it.
							String[] appIDs = dbFindAppsByPackageName( context , getPackName( xml_APP_CPack ) , false );
							
							if ( !ZTSPacket.cmpString( xml_APP_VCatIDInDB , "" ) && appIDs != null && appIDs.length > 0 )
							{							
								for ( String appID : appIDs )
								{
									dbAddCategory( context , xml_APP_VCatIDInDB , appID , true );
									ZTSPacket.debugger( "fileLoadAllSettings" , "Apprel (MULTI) create successful: " + xml_APP_VCatIDInDB + ":" + appID );									
								}
							}
							else
							{
								ZTSPacket.debugger( "fileLoadAllSettings" , "Apprel (MULTI) create one is NULL: " + xml_APP_VCatIDInDB + ":" + appIDs );
							}
						}
						else
						{
							// Full package name: a single app.
							String appID = dbFindAppByPackage( context , xml_APP_CPack );
							if ( !ZTSPacket.cmpString( xml_APP_VCatIDInDB , "" ) && !ZTSPacket.cmpString( appID , "" ) )
							{
								dbAddCategory( context , xml_APP_VCatIDInDB , appID , true );
								ZTSPacket.debugger( "fileLoadAllSettings" , "Apprel create successful: " + xml_APP_VCatIDInDB + ":" + appID );
							}
							else
							{
								ZTSPacket.debugger( "fileLoadAllSettings" , "Apprel create one is NULL: " + xml_APP_VCatIDInDB + ":" + appID );
							}

						}

						i++;
					}
					while ( curAppCatRel.moveToNext() );
				}

				if ( curAppCatRel != null && !curAppCatRel.isClosed() )
				{
					curAppCatRel.close();
				}
				// The final message has isEnd set and the text "END", which makes the handler call
				// refreshActivity.refresh().
				ZTSPacket.ZTSProgressThread.sendMessageToThread( progressStepEvery2 , i , true,
				        context.getString( R.string.Finished ) , "END" );
				dbRefreshCatCounters( context );
				ZTSPacket.debugger( "fileLoadAllSettings" , "END" );

			}
		} );

	}

	
	/**
	 * Deletes the backup file of the app and refreshes its database row.
	 */
	public static void fileDeleteBackup( Context context , String appPack )
	{
		String appID = dbFindAppByPackage( context , appPack );
		if ( !ZTSPacket.cmpString( appID , "" ) )
		{
			AppListAction.RowData rd = dbGetAppDetails( context , appID );
			// Fájl kitörlés.
			ZTSPack.backupDelete( fileGetAppFileFullPath( context , appPack , rd ) );
			// Column 14 of the row holds the backup file name, the same column
			// fileGetAppFileFullPath reads.
			dbRefreshAppUltra( context , appPack , AppKowledge.SURE_NOTHING , rd.getRowData( 14 ) );
		}
	}

	/**
	 * Returns the full path of the app's backup file. If the row has no backup file name, one is made
	 * from the app name and version.
	 * 
	 * @param rd
	 *            the app's row; if null, it is looked up by appPack.
	 */
	public static String fileGetAppFileFullPath( Context context , String appPack , AppListAction.RowData rd )
	{
		if ( rd == null )
		{
			String appID = MainForm.dbFindAppByPackage( context , appPack );
			if ( !ZTSPacket.cmpString( appID , "" ) )
			{
				rd = dbGetAppDetails( context , appID );
			}
		}

		String result = null;
		// Null is returned when the app is not in the database.
		if ( rd == null )
		{
			result = null;
		}
		else
		{
			String fName = rd.getRowData( 14 );
			// An empty name and "-" both mean no stored file name; "-" is the placeholder the
			// backup lists use.
			if ( ZTSPacket.cmpString( fName , "" ) || ZTSPacket.cmpString( fName , "-" ) )
			{
				// No backup file name for this app, make one.
				ZTSPacket.log( "fileGetAppFileFullPath" , "was no backup filename, creating my own" );
				fName = MainForm.fileGetAppFileName( appPack, rd.getRowData( 1 ), rd.getRowData( 9 ) );
			}
			// ELSE fName already contains the name, located in the row.

			result = MainForm.fileGetAppFilesDir( context ) + fName;
			ZTSPacket.log( "fileGetAppFileFullPath" , "result:" + result );
		}
		return result;
	}


	/**
	 * Returns the package name of the given apk file, or null if it can not be read.
	 */
	private static String getFilePackageName( Context context , String directoryName , String fileName , PackageManager pm )
	{
		String result = null;
		if ( pm == null )
		{
			pm = context.getPackageManager();
		}
		File f = new File( directoryName , fileName );
		// Check wheter this file is an apk or something else.
		PackageInfo p = pm.getPackageArchiveInfo( f.getAbsolutePath(), 1 );
		if ( p != null )
		{
			result = p.packageName;
			
		}
		else
		{
			ZTSPacket.log( "getFilePackageName" , "No file data found:" + f.getAbsolutePath() );
		}
		return result;

	}

	
	/**
	 * Lists the apk files of the backup directory.
	 * @param context
	 * @param needProgressbarMessages sends a progress message for each file.
	 * @param needFileDeepMining reads package and version of each file and keeps only the newest
	 *        file of each package; otherwise only the file names are filled.
	 * @return null if the lists differ in length.
	 */
	public static FileListBackup fileGetListFromBackupDirectory( Context context , final boolean needProgressbarMessages , boolean needFileDeepMining  )
	{
		String sDir = MainForm.fileGetAppFilesDir( context );
		File d = new File( sDir );
		FileListBackup result = new FileListBackup();
		
		
		if ( d.exists() )
		{
			File[] fList = d.listFiles( new ApkFilter() );
			// The four arrays are indexed like fList: slot i describes the i-th file. Files that
			// cannot be read as packages leave their slots null.
			result.mFileNameList = new String[ fList.length ];
			result.mAppPackList = new String[ fList.length ];
			result.mVersionList = new String[ fList.length ];
			result.mVersionTextList = new String[ fList.length ];

			if ( needFileDeepMining )
			{
				PackageManager pm = context.getPackageManager();
				int i = 0;
				for ( File f : fList )
				{
					if ( needProgressbarMessages)
					{						
						ZTSPacket.ZTSProgressThread.sendMessageToThread( fList.length , i , false,
						        context.getString( R.string.Sorting_backup ) + "\n" + f.getName() , null );
					}

					PackageInfo p = pm.getPackageArchiveInfo( f.getAbsolutePath(), 1 );
					if ( p != null )
					{
						result.mVersionList[ i ] = String.valueOf( p.versionCode );
						result.mVersionTextList[ i ] = p.versionName;
						result.mFileNameList[ i ] = f.getName();
						result.mAppPackList[ i ] = p.packageName;
						// Empty values are replaced by "-" so that later steps see a placeholder
						// instead of an empty string.
						if ( ZTSPacket.cmpString( result.mVersionList[ i ] , "" ) )
						{
							result.mVersionList[ i ] = "-";
						}
						if ( ZTSPacket.cmpString( result.mVersionTextList[ i ] , "" ) )
						{
							result.mVersionTextList[ i ] = "-";
						}
						if ( ZTSPacket.cmpString( result.mAppPackList[ i ] , "" ) )
						{
							result.mAppPackList[ i ] = "-";
						}

					}
					else
					{
						ZTSPacket.log( "fileGetListFromBackupDirectory" , "No file data found:" + f.getAbsolutePath() );
					}
					i++;
				}
				// Keep only the newest backup of each package
				i = 0;
				// Merge duplicates so that one entry per package holds the highest versionCode.
				// For each package, every matching slot, including slot i, is cleared and the
				// winner is written back at i. For example, slot 0 (v3) and slot 1 (v5) of the
				// same package leave the v5 file at slot 0 and slot 1 null.
				for ( String s : result.mFileNameList )
				{
					String handlePack = result.mAppPackList[ i ];
					String handleVersion = result.mVersionList[ i ];
					String handleVersionText = result.mVersionTextList[ i ];
					String handleFileName = result.mFileNameList[ i ];
					if ( ZTSPacket.cmpString( handlePack , "" ) )
					{}
					else
					{
						while ( ZTSPacket.arrayFind( result.mAppPackList , handlePack ) > -1 )
						{
	
							int found = ZTSPacket.arrayFind( result.mAppPackList , handlePack );
							// Versions are compared as versionCode integers, not as version names.
							if ( Integer.valueOf( handleVersion ) < Integer.valueOf( result.mVersionList[ found ] ) )
							{
								handlePack = result.mAppPackList[ found ];
								handleVersion = result.mVersionList[ found ];
								handleVersionText = result.mVersionTextList[ found ];
								handleFileName = result.mFileNameList[ found ];
							}
							result.mVersionList[ found ] = null;
							result.mVersionTextList[ found ] = null;
							result.mFileNameList[ found ] = null;
							result.mAppPackList[ found ] = null;
						}
						// Kimentjük a tömb valamelyik indexére a legfrissebbet
						result.mVersionList[ i ] = handleVersion;
						result.mVersionTextList[ i ] = handleVersionText;
						result.mFileNameList[ i ] = handleFileName;
						result.mAppPackList[ i ] = handlePack;
	
					}
					i++;
				}
				// A 4 tömböt lefaragom:
				result.mVersionList = ZTSPack.arrayShrink( result.mVersionList );
				result.mVersionTextList = ZTSPack.arrayShrink( result.mVersionTextList );
				result.mFileNameList = ZTSPack.arrayShrink( result.mFileNameList );
				result.mAppPackList = ZTSPack.arrayShrink( result.mAppPackList );
			}
			else // does NOT need file deep mining
			{
				int i = 0;
				for ( File f : fList )
				{
					if ( needProgressbarMessages)
					{						
						ZTSPacket.ZTSProgressThread.sendMessageToThread( fList.length , i , false,
						        context.getString( R.string.Sorting_backup ) + "\n" + f.getName() , null );
					}
	
						// Without deep mining only the file name is real; the other columns hold
						// the "-" placeholder.
						result.mVersionList[ i ] = "-";
						result.mVersionTextList[ i ] = "-";
						result.mFileNameList[ i ] = f.getName();
						result.mAppPackList[ i ] = "-";					
					i++;
				}
			}
		}
		else
		{
			// A missing directory gives four empty arrays instead of null arrays.
			result.mFileNameList = new String[ 0 ];
			result.mAppPackList= new String[ 0 ];
			result.mVersionList= new String[ 0 ];
			result.mVersionTextList = new String[ 0 ];
		}
		// Ellenőrzöm, hogy a 4 tömb egyforma hosszú-e.
		if ( result.mVersionList.length == result.mVersionTextList.length && result.mVersionList.length == result.mAppPackList.length
		        && result.mVersionList.length == result.mFileNameList.length )
		{}
		else
		{
			ZTSPacket.debugger( "fileGetListFromBackupDirectory" , "Nem egyformák a tömbök!!!!!:" + result.mVersionList.length );
			result = null;
		}
		return result;
	}


	enum AppKowledge
	{
		SURE_INSTALLED,
		SURE_IN_DB,
		SURE_NOTHING;
	}

	/**
	 * Returns the icon of an installed app as bytes, or null if the package is not found.
	 */
	public static byte[] getAppIconInstalled( Context context , String appPackName , String appPackClass , PackageManager pm , PackageInfo p ,
	        ActivityInfo a )
	{
		// ** Do not forget: Icon is not represented only by its package but also its package/activity data!
		byte[] result = null;
		if ( pm == null )
		{
			pm = context.getPackageManager();
		}

		Drawable d = null;
		try
		{
			if ( p == null )
			{
				// Activities are requested because the icon may belong to a specific activity, not
				// only the package.
				p = pm.getPackageInfo( appPackName, PackageManager.GET_ACTIVITIES );
			}
			if ( a == null )
			{
				a = getActivityOfPackage( pm , p , appPackClass );
			}
			d = getActivityOrAppIcon( appPackClass , pm , p , a );
			result = ZTSPacket.imgHandle.convertToByteArray( d );
		}
		catch ( PackageManager.NameNotFoundException e )
		{}

		return result;

	}

	/**
	 * Returns the icon of a backed up apk file as bytes, or null if the file can not be read.
	 */
	public static byte[] getAppIconBackedUp( Context context , String appPackName , String appPackClass , PackageManager pm , PackageInfo p ,
	        ActivityInfo a , String backupFileAbsoluteName )
	{
		if ( pm == null )
		{
			pm = context.getPackageManager();
		}
		if ( p == null )
		{
			// Read the package info from the archive file
			p = pm.getPackageArchiveInfo( backupFileAbsoluteName, 1 );
			if ( p == null )
			{
				// Not a readable package
				return null;
			}
			else
			{
				// The info read from an archive does not point at the file itself; setting both
				// source dirs to the apk path lets the PackageManager load the icon resources from
				// it. A PackageInfo passed in by the caller is used as it is.
				p.applicationInfo.sourceDir = backupFileAbsoluteName;
				p.applicationInfo.publicSourceDir = backupFileAbsoluteName;
			}
		}
		if ( a == null )
		{
			a = getActivityOfPackage( pm , p , appPackClass );
		}

		Drawable d = getActivityOrAppIcon( appPackClass , pm , p , a );
		byte[] result = ZTSPacket.imgHandle.convertToByteArray( d );
		return result;

	}

}
