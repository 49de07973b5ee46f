package com.library.zts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers of the library: arrays and text, the licence, market and package intents,
 * shortcuts, backups, list dialogs, the options menu, the preference entries and the debug log.
 */
public class ZTSPack {

  // ===== DIAGNOSTICS =====

  private static final HashMap<String, Long> tsLast = new HashMap<String, Long>();

  /** Logs a step of a timed sequence with the milliseconds since the tag's previous step. */
  public static void ts( String tag, String step ) {
    if ( !ZTSConstants.PACKET_DEBUG_MODE )
      return;
    long now = SystemClock.elapsedRealtime();
    Long last;
    synchronized ( tsLast ) {
      last = tsLast.put( tag, now );
    }
    Log.d( "ZTS-ts", tag + " " + step + " +" + ( last == null ? 0 : now - last ) + "ms" );
  }

  static final String KEY_DEBUG = "key_zts_debug";
  static final String KEY_DEBUG_SEND = "key_zts_debug_send";
  static final String KEY_LICENCE = "key_zts_licence";
  private static final String DEBUG_LOG = "zts_debug.log";
  private static final long DEBUG_LOG_MAX = 1024 * 1024;
  private static volatile boolean debugMode;
  private static File debugLogFile;
  private static int debugLogUsers;

  /** Opens the debug log in the app's files; each open is closed by onDestroyForDebuggerDB. */
  public static synchronized void onCreateForDebuggerDB( Context ctx ) {
    debugLogUsers++;
    debugLogFile = new File( ctx.getApplicationContext().getFilesDir(), DEBUG_LOG );
  }

  /** Reads whether the debug log is turned on (the "key_zts_debug" preference). */
  public static void onStartForDebuggerGetMode( Context ctx ) {
    debugMode = ZTSPacket.prefs( ctx ).getBoolean( KEY_DEBUG, false );
  }

  public static synchronized void onDestroyForDebuggerDB( Context ctx ) {
    if ( debugLogUsers > 0 )
      debugLogUsers--;
    if ( debugLogUsers == 0 )
      debugLogFile = null;
  }

  /** Appends a line to the open debug log while the debug mode is on; it restarts past 1 MB. */
  static synchronized void debugLogWrite( String tag, String msg ) {
    if ( !debugMode || debugLogFile == null )
      return;
    try {
      FileWriter w = new FileWriter( debugLogFile, debugLogFile.length() < DEBUG_LOG_MAX );
      try {
        w.write( ZTSPacket.dbGetSysdate() + " " + tag + ": " + msg + "\n" );
      } finally {
        w.close();
      }
    } catch ( IOException e ) {
      Log.e( "ZTS-debugger", "cannot write the debug log", e );
    }
  }

  // ===== TEXT AND ARRAYS =====

  /** The text without accents: "árvíztűrő" gives "arvizturo". */
  public static String deAccent( String s ) {
    if ( s == null )
      return null;
    return Normalizer.normalize( s, Normalizer.Form.NFD ).replaceAll( "\\p{M}", "" );
  }

  private static final String T9_LETTERS = "abcdefghijklmnopqrstuvwxyz";
  private static final String T9_DIGITS = "22233344455566677778889999";

  /**
   * Where the typed keypad digits match the text, each letter standing for its key (a-c = 2 …
   * w-z = 9, space = 0); -1 when nowhere.
   */
  public static int indexOfT9( byte[] digitPattern, String text ) {
    if ( text == null || digitPattern == null )
      return -1;
    StringBuilder keys = new StringBuilder( text.length() );
    for ( char ch : text.toLowerCase().toCharArray() ) {
      int i = T9_LETTERS.indexOf( ch );
      keys.append( i >= 0 ? T9_DIGITS.charAt( i ) : ch == ' ' ? '0' : ch );
    }
    return keys.indexOf( new String( digitPattern ) );
  }

  /** The size for people: "512 B", "1.5 KB", "2.0 MB". */
  public static String GetNiceFileSize( long bytes ) {
    if ( bytes < 1024 )
      return bytes + " B";
    String[] units = { "KB", "MB", "GB", "TB" };
    double v = bytes;
    int i = -1;
    do {
      v /= 1024;
      i++;
    } while ( v >= 1024 && i < units.length - 1 );
    return String.format( "%.1f %s", v, units[i] );
  }

  /** A copy without the null entries, order kept. */
  public static String[] arrayShrink( String[] a ) {
    ArrayList<String> l = new ArrayList<String>();
    for ( String s : a ) {
      if ( s != null )
        l.add( s );
    }
    return l.toArray( new String[l.size()] );
  }

  public static String[] arrayToStringArray( CharSequence[] a ) {
    String[] r = new String[a.length];
    for ( int i = 0; i < a.length; i++ )
      r[i] = a[i] == null ? null : a[i].toString();
    return r;
  }

  public static String[] arrayInsertElement( String[] a, String e, int index ) {
    ArrayList<String> l = new ArrayList<String>( Arrays.asList( a ) );
    l.add( index, e );
    return l.toArray( new String[l.size()] );
  }

  /** A copy without the elements equal to item. */
  public static String[] arrayDeleteItem( String[] a, String item ) {
    ArrayList<String> l = new ArrayList<String>();
    for ( String s : a ) {
      if ( !ZTSPacket.cmpString( s, item ) )
        l.add( s );
    }
    return l.toArray( new String[l.size()] );
  }

  /** a[i], or null when a is null or i is out of range. */
  public static String arrayGetItem( String[] a, int i ) {
    return a != null && i >= 0 && i < a.length ? a[i] : null;
  }

  public static boolean sdkOreo() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  /** The name with the characters that file systems refuse replaced. */
  public static String getValidFileName( String name, String replacement ) {
    if ( name == null )
      return null;
    return name.replaceAll( "[\\\\/:*?\"<>|\\p{Cntrl}]", replacement == null ? "" : replacement );
  }

  // ===== LICENCE =====

  public static enum TriBoolean {
    True,
    False,
    Unknown
  }

  public static enum EnumPayedAppDefType {
    Market,
    Handster,
    Multi
  }

  /**
   * A way to buy the full version: a store package (Market) or an address. Only the installed
   * ticket package grants the full version; these definitions only point to where it is sold.
   */
  public static class PayedAppDef {
    final EnumPayedAppDefType type;
    final String packOrUrl;

    public PayedAppDef( EnumPayedAppDefType type, String packOrUrl ) {
      this.type = type;
      this.packOrUrl = packOrUrl;
    }
  }

  /** The cached answer of the ticket check; Unknown until it runs, and after a package change. */
  private static volatile TriBoolean ticketCache = TriBoolean.Unknown;

  /** True only while the unlock ticket, ZTSConstants.TEXT_MARKET_PAYED_FIX_APP_PACK, is installed. */
  public static boolean hasFull( Context ctx ) {
    TriBoolean t = ticketCache;
    if ( t == TriBoolean.Unknown ) {
      if ( ctx == null )
        return false;
      t = ZTSPacket.isAppInstalled( ctx, ZTSConstants.TEXT_MARKET_PAYED_FIX_APP_PACK ) ? TriBoolean.True : TriBoolean.False;
      ticketCache = t;
    }
    return t == TriBoolean.True;
  }

  /**
   * The ticket check for the given app: True when the ticket is installed and the app is one of
   * ZTSConstants.arrAcceptingPacks (any app when that list is empty).
   */
  public static TriBoolean hasTicketGrant( Context ctx, String ownPackage ) {
    if ( ZTSConstants.arrAcceptingPacks.length > 0 && ZTSPacket.arrayFind( ZTSConstants.arrAcceptingPacks, ownPackage ) < 0 )
      return TriBoolean.False;
    return hasFull( ctx ) ? TriBoolean.True : TriBoolean.False;
  }

  /** Drops the cached ticket answer; the next check asks the package manager again. */
  public static void hasTicketCacheClear() {
    ticketCache = TriBoolean.Unknown;
  }

  /** Thanks the user once when a ticket is found; shows it again after the ticket was gone. */
  public static void showTicketAvailableIntro( Activity a, TriBoolean grant ) {
    SharedPreferences p = ZTSPacket.prefs( a );
    if ( grant == TriBoolean.True && !p.getBoolean( "key_zts_ticket_thanked", false ) ) {
      p.edit().putBoolean( "key_zts_ticket_thanked", true ).commit();
      ZTSPacket.ztsDialog( a, ZTSConstants.TEXT_APP_NAME, a.getString( R.string.zts_ticket_thanks ) );
    } else if ( grant == TriBoolean.False ) {
      p.edit().putBoolean( "key_zts_ticket_thanked", false ).commit();
    }
  }

  /** The store package where the full version is sold. */
  static String ticketMarketPack() {
    for ( PayedAppDef def : ZTSConst.arrPayedAppDefs ) {
      if ( def.type == EnumPayedAppDefType.Market )
        return def.packOrUrl;
    }
    return ZTSConstants.TEXT_MARKET_PAYED_FIX_APP_PACK;
  }

  /** False for ZTSConstants.BANNER_HIDE_MINUTES after a click on the banner. */
  public static boolean bannerVisible( Context ctx ) {
    long clicked = ZTSPacket.prefs( ctx ).getLong( "key_zts_banner_click", 0 );
    return System.currentTimeMillis() - clicked >= ZTSConstants.BANNER_HIDE_MINUTES * 60000L;
  }

  public static void bannerClicked( Context ctx ) {
    ZTSPacket.prefs( ctx ).edit().putLong( "key_zts_banner_click", System.currentTimeMillis() ).commit();
  }

  /**
   * Takes the next message of ZTSConstants.arrBufferedMessages that had no turn yet, one per
   * call, and shows it when it has a title and text.
   */
  public static void showNextBufferedMessage( final Activity a ) {
    SharedPreferences p = ZTSPacket.prefs( a );
    int last = p.getInt( "key_zts_buffered_message", 0 );
    for ( final ZTSPacket.BufferedMessage m : ZTSConstants.arrBufferedMessages ) {
      if ( m.id <= last )
        continue;
      p.edit().putInt( "key_zts_buffered_message", m.id ).commit();
      if ( m.titleRes != 0 && m.textRes != 0 && !a.isFinishing() ) {
        AlertDialog.Builder b = new AlertDialog.Builder( a ).setTitle( m.titleRes ).setMessage( m.textRes ).setPositiveButton( R.string.ZTS_Ok, null );
        if ( m.url != null ) {
          b.setNeutralButton( R.string.zts_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
              openUrl( a, m.url );
            }
          } );
        }
        b.show();
      }
      return;
    }
  }

  // ===== MARKET AND PACKAGES =====

  public static enum ELinkPurpose {
    Market
  }

  /** The web address of the app's store page, for links that leave the device. */
  public static String getLinkFromAppPack( String pack, ELinkPurpose purpose ) {
    return "https://play.google.com/store/apps/details?id=" + pack;
  }

  /** Opens the store page of the package, in the store app or else in the browser. */
  public static void showMarketPack( Activity a, String pack ) {
    if ( !openUrl( a, "market://details?id=" + pack ) )
      openUrl( a, getLinkFromAppPack( pack, ELinkPurpose.Market ) );
  }

  static boolean openUrl( Activity a, String url ) {
    try {
      a.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
      return true;
    } catch ( ActivityNotFoundException e ) {
      ZTSPacket.log( "openUrl", "no app for " + url );
      return false;
    }
  }

  /** Hands the apk to the package installer; with a request code the caller gets the result. */
  public static void installApplication( Activity a, String apkPath, Integer requestCode ) {
    Intent i = new Intent( Intent.ACTION_VIEW );
    i.setDataAndType( Uri.fromFile( new File( apkPath ) ), "application/vnd.android.package-archive" );
    try {
      if ( requestCode != null ) {
        a.startActivityForResult( i, requestCode );
      } else {
        i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        a.startActivity( i );
      }
    } catch ( ActivityNotFoundException e ) {
      ZTSPacket.log( "installApplication", "no installer for " + apkPath );
    }
  }

  public static void uninstallApplication( Activity a, String pack ) {
    try {
      a.startActivity( new Intent( Intent.ACTION_DELETE, Uri.parse( "package:" + pack ) ) );
    } catch ( ActivityNotFoundException e ) {
      ZTSPacket.log( "uninstallApplication", "no uninstaller for " + pack );
    }
  }

  /**
   * Copies the installed apk of the package to destDir/fileNames[0]. Returns null when done,
   * otherwise the reason it failed.
   */
  public static String backupApplication( Context ctx, String pack, String destDir, String[] fileNames ) {
    File to = null;
    try {
      ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo( pack, 0 );
      File dir = new File( destDir );
      dir.mkdirs();
      String name = fileNames != null && fileNames.length > 0 && !ZTSPacket.isStrEmpty( fileNames[0] ) ? fileNames[0] : pack + ".apk";
      to = new File( dir, name );
      ZTSPacket.Files.copy( new File( ai.sourceDir ), to );
      return null;
    } catch ( PackageManager.NameNotFoundException e ) {
      return "not installed: " + pack;
    } catch ( IOException e ) {
      if ( to != null )
        to.delete();
      return e.toString();
    }
  }

  public static boolean backupDelete( String filePath ) {
    return filePath != null && new File( filePath ).delete();
  }

  /**
   * Starts the app: the given activity when it resolves, else the package's launch intent.
   */
  public static EStartApplicationResult startApplication( Activity a, String pack, String className ) {
    if ( !ZTSPacket.isAppInstalled( a, pack ) )
      return EStartApplicationResult.NotFound;
    PackageManager pm = a.getPackageManager();
    if ( !ZTSPacket.isStrEmpty( className ) ) {
      Intent i = launcherIntent().setClassName( pack, className );
      if ( pm.resolveActivity( i, 0 ) != null && start( a, i ) )
        return EStartApplicationResult.Ok;
    }
    Intent launch = pm.getLaunchIntentForPackage( pack );
    if ( launch == null )
      return EStartApplicationResult.NoLauncher;
    launch.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
    return start( a, launch ) ? EStartApplicationResult.Ok : EStartApplicationResult.NoLauncher;
  }

  private static Intent launcherIntent() {
    Intent i = new Intent( Intent.ACTION_MAIN );
    i.addCategory( Intent.CATEGORY_LAUNCHER );
    i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
    return i;
  }

  private static boolean start( Activity a, Intent i ) {
    try {
      a.startActivity( i );
      return true;
    } catch ( ActivityNotFoundException e ) {
      return false;
    } catch ( SecurityException e ) {
      return false;
    }
  }

  /** Whether the package (its "_#D_<class>" suffix is ignored) is a system app. */
  public static boolean isSystemPack( String appPack ) {
    Context c = ZTSApplication.getContext();
    if ( c == null || appPack == null )
      return false;
    int cut = appPack.indexOf( "_#D_" );
    String pack = cut >= 0 ? appPack.substring( 0, cut ) : appPack;
    try {
      return ( c.getPackageManager().getApplicationInfo( pack, 0 ).flags & ApplicationInfo.FLAG_SYSTEM ) != 0;
    } catch ( PackageManager.NameNotFoundException e ) {
      return false;
    }
  }

  // ===== CURSOR FILES =====

  /**
   * Writes every row and column of the cursor to dirPath/fileName as XML. The cursor's position
   * is kept, and it is closed when closeCursor. Returns whether the file was written.
   */
  public static boolean fileCursorToFile( Context ctx, Cursor c, String dirPath, String fileName, boolean closeCursor ) {
    int pos = c.getPosition();
    try {
      File dir = new File( dirPath );
      dir.mkdirs();
      OutputStream out = new FileOutputStream( new File( dir, fileName ) );
      try {
        XmlSerializer x = Xml.newSerializer();
        x.setOutput( out, "UTF-8" );
        x.startDocument( "UTF-8", true );
        x.startTag( null, "cursor" );
        for ( String col : c.getColumnNames() )
          x.startTag( null, "col" ).text( col ).endTag( null, "col" );
        if ( c.moveToFirst() ) {
          do {
            x.startTag( null, "row" );
            for ( int i = 0; i < c.getColumnCount(); i++ ) {
              x.startTag( null, "v" );
              int type = c.getType( i );
              if ( type == Cursor.FIELD_TYPE_NULL )
                x.attribute( null, "null", "1" );
              else if ( type == Cursor.FIELD_TYPE_BLOB )
                x.attribute( null, "blob", "1" ).text( Base64.encodeToString( c.getBlob( i ), Base64.NO_WRAP ) );
              else
                x.text( c.getString( i ) );
              x.endTag( null, "v" );
            }
            x.endTag( null, "row" );
          } while ( c.moveToNext() );
        }
        x.endTag( null, "cursor" );
        x.endDocument();
      } finally {
        out.close();
      }
      return true;
    } catch ( Exception e ) {
      ZTSPacket.log( "fileCursorToFile", dirPath + fileName + " " + e );
      return false;
    } finally {
      if ( closeCursor )
        c.close();
      else
        c.moveToPosition( pos );
    }
  }

  /**
   * Reads a file of fileCursorToFile back into a cursor with the same columns and rows; a file
   * that cannot be read gives an empty cursor.
   */
  public static Cursor fileCursorFromFile( String dirPath, String fileName ) {
    ArrayList<String> cols = new ArrayList<String>();
    ArrayList<Object[]> rows = new ArrayList<Object[]>();
    try {
      InputStream in = new FileInputStream( new File( dirPath, fileName ) );
      try {
        XmlPullParser p = Xml.newPullParser();
        p.setInput( in, "UTF-8" );
        ArrayList<Object> row = null;
        for ( int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next() ) {
          if ( ev == XmlPullParser.START_TAG ) {
            String tag = p.getName();
            if ( "col".equals( tag ) ) {
              cols.add( p.nextText() );
            } else if ( "row".equals( tag ) ) {
              row = new ArrayList<Object>();
            } else if ( "v".equals( tag ) && row != null ) {
              boolean isNull = p.getAttributeValue( null, "null" ) != null;
              boolean isBlob = p.getAttributeValue( null, "blob" ) != null;
              String text = p.nextText();
              row.add( isNull ? null : isBlob ? Base64.decode( text, Base64.NO_WRAP ) : text );
            }
          } else if ( ev == XmlPullParser.END_TAG && "row".equals( p.getName() ) && row != null ) {
            rows.add( row.toArray() );
            row = null;
          }
        }
      } finally {
        in.close();
      }
    } catch ( Exception e ) {
      ZTSPacket.log( "fileCursorFromFile", dirPath + fileName + " " + e );
      return new MatrixCursor( new String[0] );
    }
    MatrixCursor mc = new MatrixCursor( cols.toArray( new String[cols.size()] ) );
    for ( Object[] r : rows )
      mc.addRow( r );
    return mc;
  }

  // ===== SHORTCUTS =====

  /**
   * An intent that opens the class of the package: with an extra, one of the app's own screens
   * (like ShortcutPutter's folder intent); without, a launcher start. Null without a class.
   */
  public static Intent getShortcutIntentByClass( String pack, String extraKey, String extraValue, String className ) {
    if ( ZTSPacket.isStrEmpty( pack ) || ZTSPacket.isStrEmpty( className ) )
      return null;
    Intent i;
    if ( extraKey != null ) {
      i = new Intent( Intent.ACTION_MAIN );
      i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
      i.putExtra( extraKey, extraValue );
    } else {
      i = launcherIntent();
    }
    return i.setClassName( pack, className );
  }

  /** The package's launch intent, null when it has none. */
  public static Intent getShortcutIntentToInstalledApp( Context ctx, String pack ) {
    return ctx.getPackageManager().getLaunchIntentForPackage( pack );
  }

  /**
   * The result intent of ACTION_CREATE_SHORTCUT: the target, the name and the icon (the bitmap,
   * or the resource when iconRes > 0).
   */
  public static Intent prepareShortcut( Activity a, Intent target, String name, Bitmap icon, int iconRes ) {
    Intent result = new Intent();
    result.putExtra( Intent.EXTRA_SHORTCUT_INTENT, target );
    result.putExtra( Intent.EXTRA_SHORTCUT_NAME, name );
    if ( icon != null )
      result.putExtra( Intent.EXTRA_SHORTCUT_ICON, icon );
    else if ( iconRes > 0 )
      result.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext( a, iconRes ) );
    return result;
  }

  /**
   * Puts a shortcut on the home screen: a pin request to the ShortcutManager from Android 8, the
   * launcher's INSTALL_SHORTCUT broadcast before.
   */
  public static void placeShortcut( Activity a, Intent target, String name, Bitmap icon, int iconRes ) {
    if ( target == null ) {
      ZTSPacket.log( "placeShortcut", "no target for " + name );
      return;
    }
    if ( sdkOreo() ) {
      ShortcutManager sm = a.getSystemService( ShortcutManager.class );
      if ( sm != null && sm.isRequestPinShortcutSupported() ) {
        ShortcutInfo.Builder b = new ShortcutInfo.Builder( a, "zts-" + ( name + target.toUri( 0 ) ).hashCode() ).setShortLabel( ZTSPacket.isStrEmpty( name ) ? " " : name ).setIntent( target );
        if ( icon != null )
          b.setIcon( Icon.createWithBitmap( icon ) );
        else if ( iconRes > 0 )
          b.setIcon( Icon.createWithResource( a, iconRes ) );
        sm.requestPinShortcut( b.build(), null );
      } else {
        ZTSPacket.log( "placeShortcut", "the launcher takes no pinned shortcuts: " + name );
      }
      return;
    }
    Intent install = prepareShortcut( a, target, name, icon, iconRes );
    install.setAction( "com.android.launcher.action.INSTALL_SHORTCUT" );
    install.putExtra( "duplicate", false );
    a.sendBroadcast( install );
  }

  // ===== LIST DIALOGS =====

  /** The row picked last in a list dialog, -1 before a pick. */
  public static int popupSelectedItem = -1;

  /** Label and action of the extra button of the help dialog (no button when unset). */
  public static int dialogOnHelpExtraClickButtonText;
  public static DialogInterface.OnClickListener dialogOnHelpExtraClick;

  /**
   * Shows a list; a pick reports its row to onPick. Hints, when given, show under their items;
   * theme 0 is the default dialog theme.
   */
  public static void ztsDialogList( Activity a, String title, DialogInterface.OnClickListener onPick, DialogInterface.OnCancelListener onCancel, DialogInterface.OnDismissListener onDismiss, CharSequence[] items, String[] hints, Drawable icon, int theme ) {
    if ( a == null || a.isFinishing() )
      return;
    listBuilder( a, items, hints, icon, theme, onPick ).setTitle( title ).setOnCancelListener( onCancel ).setOnDismissListener( onDismiss ).show();
  }

  /** Builds, without showing, a list dialog whose pick sets popupSelectedItem and runs onOk. */
  public static Dialog ztsDialogListAlertDialogCreator( Activity a, CharSequence[] items, Drawable icon, String[] hints, int titleRes, int theme, DialogInterface.OnClickListener onOk ) {
    popupSelectedItem = -1;
    return listBuilder( a, items, hints, icon, theme, onOk ).setTitle( titleRes ).create();
  }

  private static AlertDialog.Builder listBuilder( Activity a, CharSequence[] items, String[] hints, Drawable icon, int theme, final DialogInterface.OnClickListener onPick ) {
    CharSequence[] rows = new CharSequence[items.length];
    for ( int i = 0; i < items.length; i++ ) {
      String hint = arrayGetItem( hints, i );
      if ( ZTSPacket.isStrEmpty( hint ) ) {
        rows[i] = items[i];
      } else {
        SpannableStringBuilder sb = new SpannableStringBuilder( items[i] ).append( '\n' );
        int start = sb.length();
        sb.append( hint ).setSpan( new RelativeSizeSpan( 0.8f ), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        rows[i] = sb;
      }
    }
    AlertDialog.Builder b = new AlertDialog.Builder( a, theme );
    if ( icon != null )
      b.setIcon( icon );
    return b.setItems( rows, new DialogInterface.OnClickListener() {
      @Override
      public void onClick( DialogInterface dialog, int which ) {
        popupSelectedItem = which;
        if ( onPick != null )
          onPick.onClick( dialog, which );
      }
    } );
  }

  // ===== MANAGED DIALOGS =====

  public static final int DIALOG_MESSAGE = 20000;
  public static final int DIALOG_QUESTION = 20001;

  /**
   * Builds the dialogs the library owns from ZTSPacket.d: 20000 a message, 20001 a Yes/No
   * question. They are removed on dismiss, so each showing is built anew. Null for other ids.
   */
  public static Dialog onCreateDialogForZTS( Activity a, final Activity owner, final int id ) {
    if ( id != DIALOG_MESSAGE && id != DIALOG_QUESTION )
      return null;
    ZTSPacket.DialogParams p = ZTSPacket.d != null ? ZTSPacket.d : new ZTSPacket.DialogParams();
    boolean question = id == DIALOG_QUESTION;
    AlertDialog dlg = ZTSPacket.questionBuilder( a, question ? ZTSDialogType.Question : ZTSDialogType.Message, p.dialogTitleZTS, p.dialogTextZTS, question ? p.dialogOnAcceptClick : null, null, null ).create();
    dlg.setOnDismissListener( new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss( DialogInterface dialog ) {
        owner.removeDialog( id );
      }
    } );
    return dlg;
  }

  // ===== OPTIONS MENU =====

  public static enum EnumMenuInfoCenterType {
    /** The library's items go into one "info center" submenu. */
    Compact
  }

  static final int MENU_INFO_CENTER = 20100;
  static final int MENU_HELP = 20101;
  static final int MENU_RATE = 20102;
  static final int MENU_OTHER_APPS = 20103;
  static final int MENU_FULL = 20104;
  static final int MENU_VERSION = 20105;
  static final int MENU_WEB_PAGE = 20106;
  static final int MENU_EMAIL_DEV = 20107;
  private static final int MENU_ORDER = 900;

  /** {id, label} of the items that their ZTSConstants flags turn on and that have a label. */
  private static List<int[]> menuItems( boolean showBuy ) {
    ArrayList<int[]> l = new ArrayList<int[]>();
    menuItem( l, ZTSConstants.PACKET_MAIN_MENU_HELP && ZTSConstants.PACKET_HELP && !ZTSPacket.isStrEmpty( ZTSConstants.ASSET_FILE_HELP ), MENU_HELP, ZTSConstants.TEXT_MENU_LABEL_HELP );
    menuItem( l, ZTSConstants.PACKET_MAIN_MENU_THIS_APP, MENU_RATE, ZTSConstants.TEXT_MENU_LABEL_RATE );
    menuItem( l, ZTSConstants.PACKET_MAIN_MENU_OTHER_APP, MENU_OTHER_APPS, ZTSConstants.TEXT_MENU_LABEL_OTH );
    menuItem( l, showBuy && ZTSConstants.PACKET_MAIN_MENU_FULL_APP && ZTSConstants.IS_FULL_AVAILABLE, MENU_FULL, ZTSConstants.TEXT_MENU_LABEL_PAID );
    menuItem( l, ZTSConstants.PACKET_MAIN_MENU_VERSION_INFO, MENU_VERSION, ZTSConstants.TEXT_MENU_LABEL_VERSION );
    menuItem( l, ZTSConstants.PACKET_MAIN_MENU_WEB_PAGE, MENU_WEB_PAGE, ZTSConstants.TEXT_MENU_LABEL_WEB_PAGE );
    menuItem( l, ZTSConstants.PACKET_MAIN_MENU_EMAIL_DEV && ZTSConstants.PACKET_EMAIL_DEV, MENU_EMAIL_DEV, ZTSConstants.TEXT_MENU_LABEL_EMAIL_DEV );
    return l;
  }

  private static void menuItem( List<int[]> l, boolean on, int id, int label ) {
    if ( on && label != 0 )
      l.add( new int[] { id, label } );
  }

  private static boolean compactMenu() {
    return ZTSConst.DEFAULT_MENU_INFO_CENTER_TYPE == EnumMenuInfoCenterType.Compact && ZTSConstants.TEXT_MENU_LABEL_INFO_CENTER != 0;
  }

  /** Adds the library's items (help, rate, other apps, full version, version, web page, e-mail). */
  public static void onCreateOptionsMenuForZTS( android.view.Menu m, boolean showBuy ) {
    android.view.Menu target = compactMenu() ? m.addSubMenu( 0, MENU_INFO_CENTER, MENU_ORDER, ZTSConstants.TEXT_MENU_LABEL_INFO_CENTER ) : m;
    for ( int[] it : menuItems( showBuy ) )
      target.add( 0, it[0], MENU_ORDER, it[1] );
  }

  public static void onCreateOptionsMenuForZTS( com.actionbarsherlock.view.Menu m, boolean showBuy ) {
    com.actionbarsherlock.view.Menu target = compactMenu() ? m.addSubMenu( 0, MENU_INFO_CENTER, MENU_ORDER, ZTSConstants.TEXT_MENU_LABEL_INFO_CENTER ) : m;
    for ( int[] it : menuItems( showBuy ) )
      target.add( 0, it[0], MENU_ORDER, it[1] );
  }

  /** Runs the library's items; false for the items of the app. */
  public static boolean onOptionsItemSelectedForZTS( android.view.MenuItem it, Activity a, int iconRes ) {
    return onMenuItem( it.getItemId(), a, iconRes );
  }

  public static boolean onOptionsItemSelectedForZTS( com.actionbarsherlock.view.MenuItem it, Activity a, int iconRes ) {
    return onMenuItem( it.getItemId(), a, iconRes );
  }

  private static boolean onMenuItem( int id, Activity a, int iconRes ) {
    if ( id < MENU_HELP || id > MENU_EMAIL_DEV )
      return false;
    PackageInfo pi = ZTSPacket.packageInfo( a );
    String version = ZTSConstants.TEXT_APP_NAME + ( pi != null ? " " + pi.versionName : "" );
    switch ( id ) {
      case MENU_HELP:
        ZTSPacket.showHtmlAssetDialog( a, a.getString( ZTSConstants.TEXT_MENU_LABEL_HELP ), iconRes, ZTSConstants.ASSET_FILE_HELP, dialogOnHelpExtraClickButtonText, dialogOnHelpExtraClick );
        return true;
      case MENU_RATE:
        showMarketPack( a, a.getPackageName() );
        return true;
      case MENU_OTHER_APPS:
        openUrl( a, ZTSConstants.TEXT_MARKET_OWN );
        return true;
      case MENU_FULL:
        showMarketPack( a, ticketMarketPack() );
        return true;
      case MENU_VERSION:
        ZTSPacket.questionBuilder( a, ZTSDialogType.Message, a.getString( ZTSConstants.TEXT_MENU_LABEL_VERSION ), version + "\n" + a.getString( hasFull( a ) ? R.string.zts_full : R.string.zts_free ), null, null, null ).setIcon( iconRes ).show();
        return true;
      case MENU_WEB_PAGE:
        openUrl( a, ZTSConstants.URL_WEBPAGE );
        return true;
      case MENU_EMAIL_DEV:
        ZTSPacket.sendAnyEmail( a, null, version, "", ZTSPacket.ESendAnyEmailTypes.Html, null, false );
        return true;
      default:
        return false;
    }
  }

  // ===== PREFERENCES =====

  /**
   * Adds the library's entries: the licence state (in the free edition a tap leads to the full
   * version), the debug log switch, and sending the debug log.
   */
  public static void createPreferenceHierarchyForZTS( PreferenceCategory cat, final PreferenceActivity a, boolean isFree ) {
    Preference licence = new Preference( a );
    licence.setKey( KEY_LICENCE );
    licence.setTitle( R.string.zts_pref_licence );
    boolean full = hasFull( a );
    licence.setSummary( full ? R.string.zts_full : R.string.zts_free );
    if ( !full && isFree && ZTSConstants.IS_FULL_AVAILABLE ) {
      licence.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick( Preference preference ) {
          showMarketPack( a, ticketMarketPack() );
          return true;
        }
      } );
    }
    cat.addPreference( licence );

    CheckBoxPreference debug = new CheckBoxPreference( a );
    debug.setKey( KEY_DEBUG );
    debug.setTitle( R.string.zts_pref_debug );
    debug.setSummary( R.string.zts_pref_debug_sum );
    debug.setDefaultValue( false );
    cat.addPreference( debug );

    Preference send = new Preference( a );
    send.setKey( KEY_DEBUG_SEND );
    send.setTitle( R.string.zts_pref_debug_send );
    send.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick( Preference preference ) {
        File copy = ZTSPacket.sendAnyEmailAttachmentCopy( new File( a.getFilesDir(), DEBUG_LOG ).getPath() );
        ArrayList<String> files = new ArrayList<String>();
        if ( copy != null )
          files.add( copy.getPath() );
        ZTSPacket.sendAnyEmail( a, null, ZTSConstants.TEXT_APP_NAME + " debug log", "", ZTSPacket.ESendAnyEmailTypes.Html, files, false );
        return true;
      }
    } );
    cat.addPreference( send );
  }

  /** Sending the debug log needs the debug log turned on. */
  public static void onCreateForDebuggerPrefDependency( PreferenceScreen s ) {
    Preference send = s.findPreference( KEY_DEBUG_SEND );
    if ( send != null )
      send.setDependency( KEY_DEBUG );
  }

  /** Applies a change of the debug switch at once; turning it off deletes the log. */
  public static void onSharedPrefChangedForZTS( PreferenceActivity a, String key ) {
    if ( !KEY_DEBUG.equals( key ) )
      return;
    onStartForDebuggerGetMode( a );
    if ( !debugMode )
      new File( a.getFilesDir(), DEBUG_LOG ).delete();
  }

  // ===== SET STACK =====

  /**
   * A stack of distinct strings kept in the preferences (Prefs' stacks, in the application's
   * context). pop gives null and getContents null when it is empty.
   */
  public static class SetStack {
    private static Context ctx() {
      return ZTSApplication.getContext();
    }

    /** Empty values are not stored; they would leave a hole in the stack. */
    public static void push( String key, String value ) {
      if ( !ZTSPacket.isStrEmpty( value ) )
        Prefs.stackPush( ctx(), key, value );
    }

    public static String pop( String key, boolean remove ) {
      return Prefs.stackPop( ctx(), key, remove );
    }

    public static void flush( String key ) {
      Prefs.stackFlush( ctx(), key );
    }

    /** Bottom first. */
    public static String[] getContents( String key ) {
      return Prefs.stackContents( ctx(), key );
    }

    /** Removes the value and closes the gap, keeping the order of the others. */
    public static synchronized void deleteItem( String key, String value ) {
      String[] items = getContents( key );
      if ( items == null || ZTSPacket.arrayFind( items, value ) < 0 )
        return;
      flush( key );
      for ( String s : items ) {
        if ( !ZTSPacket.cmpString( s, value ) )
          push( key, s );
      }
    }
  }

  // ===== FOLDER PICKER =====

  /**
   * Lets the user walk the folders and pick one; the picked folder (with a trailing "/") is
   * written to the preference named by the "to_pref" extra and returned as the "folder" extra.
   * Extras: "initfolder" start folder, "onlydir" list folders only, "en_new_dir" allow a new
   * folder, "show_sel" show the "Use this folder" button.
   */
  public static class AndroidFileBrowser extends Activity {
    private File dir;
    private boolean onlyDir;
    private String toPref;
    private TextView pathView;
    private ArrayAdapter<String> adapter;
    private final ArrayList<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );
      Intent in = getIntent();
      onlyDir = in.getBooleanExtra( "onlydir", true );
      toPref = in.getStringExtra( "to_pref" );
      setTitle( R.string.zts_choose_folder );

      LinearLayout root = new LinearLayout( this );
      root.setOrientation( LinearLayout.VERTICAL );
      pathView = new TextView( this );
      root.addView( pathView );
      LinearLayout buttons = new LinearLayout( this );
      if ( in.getBooleanExtra( "show_sel", true ) ) {
        Button use = new Button( this );
        use.setText( R.string.zts_use_folder );
        use.setOnClickListener( new View.OnClickListener() {
          @Override
          public void onClick( View v ) {
            select( dir );
          }
        } );
        buttons.addView( use );
      }
      if ( in.getBooleanExtra( "en_new_dir", false ) ) {
        Button newDir = new Button( this );
        newDir.setText( R.string.zts_new_folder );
        newDir.setOnClickListener( new View.OnClickListener() {
          @Override
          public void onClick( View v ) {
            askNewFolder();
          }
        } );
        buttons.addView( newDir );
      }
      root.addView( buttons );
      ListView list = new ListView( this );
      adapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, new ArrayList<String>() );
      list.setAdapter( adapter );
      list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
          File f = entries.get( position );
          if ( f.isDirectory() )
            browse( f );
          else
            select( f );
        }
      } );
      root.addView( list, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f ) );
      setContentView( root );

      String init = in.getStringExtra( "initfolder" );
      File start = init != null ? new File( init ) : Environment.getExternalStorageDirectory();
      while ( start != null && !start.isDirectory() )
        start = start.getParentFile();
      browse( start != null ? start : new File( "/" ) );
    }

    void browse( File d ) {
      dir = d;
      pathView.setText( d.getAbsolutePath() );
      entries.clear();
      adapter.clear();
      if ( d.getParentFile() != null ) {
        entries.add( d.getParentFile() );
        adapter.add( ".." );
      }
      File[] files = d.listFiles();
      if ( files != null ) {
        Arrays.sort( files );
        for ( File f : files ) {
          if ( f.isDirectory() || !onlyDir ) {
            entries.add( f );
            adapter.add( f.getName() + ( f.isDirectory() ? "/" : "" ) );
          }
        }
      }
    }

    void select( File f ) {
      String path = f.getAbsolutePath();
      if ( f.isDirectory() && !path.endsWith( "/" ) )
        path += "/";
      if ( !ZTSPacket.isStrEmpty( toPref ) )
        Prefs.setString( this, toPref, path );
      setResult( RESULT_OK, new Intent().putExtra( "folder", path ) );
      finish();
    }

    void askNewFolder() {
      final EditText name = new EditText( this );
      new AlertDialog.Builder( this ).setTitle( R.string.zts_new_folder ).setView( name ).setPositiveButton( R.string.ZTS_Ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick( DialogInterface dialog, int which ) {
          File nf = new File( dir, getValidFileName( name.getText().toString(), "" ) );
          if ( nf.isDirectory() || nf.mkdirs() )
            browse( nf );
          else
            Toast.makeText( AndroidFileBrowser.this, R.string.zts_new_folder_failed, Toast.LENGTH_SHORT ).show();
        }
      } ).setNegativeButton( R.string.ZTS_Cancel, null ).show();
    }
  }
}
