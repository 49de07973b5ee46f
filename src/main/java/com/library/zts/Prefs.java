/*
 * Wraps the app's default SharedPreferences in static helpers: typed setters and getters,
 * appearance helpers for preference widgets, a string stack kept in the same store, and a search
 * and navigation helper for nested preference screens. Every method first fills the shared static
 * settings field if it is still null, using whatever Context it has; the Context-less overloads
 * use ZTSApplication.getContext(). Once filled, the same instance is reused by all later calls.
 * Each write makes its own editor and calls commit. The stack methods synchronize on settings and
 * keep a counter key plus numbered item keys built from the stack name.
 */
package com.library.zts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Adapter;

import java.util.concurrent.Callable;

public class Prefs {
	
	/**
	 * Filled on first use by any method below and never reset; shared by every caller and used as
	 * the lock by the stack methods.
	 */
	public static SharedPreferences settings;
	
	// BOOL
	
	public static void set( String key, boolean data ) {
		setBool( ZTSApplication.getContext(), key, data );
	}
	
	public static void setBool( Context context, String key, boolean data ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean( key, data );
		edit.commit();
	}
	
	public static void remove( Context context, String key ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
	  SharedPreferences.Editor edit = settings.edit();
    edit.remove(key).commit();
  }
	
	// STRING
	
	public static void set( String key, String data ) {
		setString( ZTSApplication.getContext(), key, data );
	}
	
	public static void setString( Context context, String key, String data ) {
		if (settings == null)
		  settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		// When ZTSPacket.cmpString matches data against the empty string, the key is removed
		// rather than stored, so a later getString returns the caller's default instead of an
		// empty value.
		if ( ZTSPacket.cmpString( data, "" ) ) {
			edit.remove( key );
		} else {
			edit.putString( key, data );
		}
		edit.commit();
	}
	
	/**
	 * Moves a string from one key to another only when ZTSPacket.isStrEmpty does not report the
	 * old value as empty, so an absent old key never overwrites the new one. The new key is
	 * committed before the old one is removed, each in a separate commit.
	 */
	public static void changeStringKey( Context context, String key_Old, String key_New ) {
	  String val = getString( context, key_Old, null );
	  
	  if ( !ZTSPacket.isStrEmpty( val ) ) {
	    setString( context, key_New, val );
	    
	    remove( context, key_Old );
	  }
	}
	
	// INT
	
	public static void set( String key, int data ) {
		setInt( ZTSApplication.getContext(), key, data );
	}
	
	public static void setInt( Context context, String key, int data ) {
		if (settings == null)
		  settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
    edit.putInt( key, data );
		edit.commit();
	}
	
	// LONG
	
	public static void set( String key, long data ) {
		if (settings == null)
		  settings = PreferenceManager.getDefaultSharedPreferences(ZTSApplication.getContext());
		SharedPreferences.Editor edit = settings.edit();
		edit.putLong( key, data );
		edit.commit();
	}
	
	// FLOAT
	
	public static void set( String key, float data ) {
		if (settings == null)
		  settings = PreferenceManager.getDefaultSharedPreferences(ZTSApplication.getContext());
		SharedPreferences.Editor edit = settings.edit();
		edit.putFloat( key, data );
		edit.commit();
	}
	
	// GET STRING
	
	public static String get( String key, String defaultData ) {
		return getString( ZTSApplication.getContext(), key, defaultData );
	}
	
	public static String getString( Context context, String key, String defaultData ) {
		if (settings == null)
		  settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString( key, defaultData );
	}
	
	// GET INT
	
	public static int get( String key, int defaultData ) {
		return getInt( ZTSApplication.getContext(), key, defaultData );
	}
	
	public static int getInt( Context context, String key, int defaultData ) {
	  if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getInt( key, defaultData );
	}

  // GET BOOL
  
  public static boolean get( String key, boolean defaultData ) {
    return getBool( ZTSApplication.getContext(), key, defaultData );
  }
  
  public static boolean getBool( Context context, String key, boolean defaultData ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getBoolean( key, defaultData );
  }
  
  // GET LONG
  
  public static long get( String key, long defaultData ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(ZTSApplication.getContext());
    return settings.getLong( key, defaultData );
  }

  // GET FLOAT
  
  public static float get( String key, float defaultData ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(ZTSApplication.getContext());
    return settings.getFloat( key, defaultData );
  }
  
  
  // ===== SETTINGS APPEARANCE ==========
  
  public static void setCheckboxAppearance( CheckBoxPreference cbox, String key, boolean enabled, String title, String summaryEnabled, String summaryDisabled, boolean defaultValue, boolean clearIfDisabled ) {
    // A null disabled summary falls back to the enabled summary, so callers can pass one text for
    // both states.
    if ( summaryDisabled == null )
      summaryDisabled = summaryEnabled;
    
    cbox.setKey( key );
    cbox.setTitle( title );
    
    if ( !enabled )
      cbox.setSummary( summaryDisabled );
    else
      cbox.setSummary( summaryEnabled );
    
    cbox.setEnabled( enabled );
    cbox.setDefaultValue( defaultValue );
    
    // With clearIfDisabled, disabling the checkbox also writes defaultValue into storage, so code
    // reading the key sees the default rather than a value the user can no longer change.
    if ( clearIfDisabled && !enabled ) {
      if (settings == null)
        settings = PreferenceManager.getDefaultSharedPreferences(cbox.getContext());
      SharedPreferences.Editor edit = settings.edit();
      edit.putBoolean( key, defaultValue );
      edit.commit();
    }
  }
  
  /**
   * Uses one summary for both states and passes clearIfDisabled as true, so disabling always
   * resets the stored value to defaultValue.
   */
  public static void setCheckboxAppearance( CheckBoxPreference cbox, String key, boolean enabled, String title, String summaryEnabled, boolean defaultValue ) {
    setCheckboxAppearance(cbox, key, enabled, title, summaryEnabled, null, defaultValue, true);
  }
  
  public static void setEditTextAppearance( ZTSPacket.ZtsEditTextPreference etext, String key, boolean enabled, String summaryEnabled, String summaryDisabled, String defaultValue, boolean clearIfDisabled ) {
    if ( summaryDisabled == null )
      summaryDisabled = summaryEnabled;
    
    etext.setKey( key );
    etext.setEnabled( enabled );
    etext.setDefaultValue( defaultValue );
    
    // Same reset rule as the checkbox form, but the default is stored as a string under the key.
    if ( clearIfDisabled && !enabled ) {
      if (settings == null)
        settings = PreferenceManager.getDefaultSharedPreferences(etext.getContext());
      SharedPreferences.Editor edit = settings.edit();
      edit.putString( key, defaultValue );
      edit.commit();
    }
    
    if ( !enabled )
      etext.setCurrentSummary( summaryDisabled );
    else
      etext.setCurrentSummary( summaryEnabled );
  }
  
  public static void setListAppearance( ZTSPacket.ZtsListPreference list, String key, boolean enabled, String title, String summaryEnabled, String summaryDisabled, CharSequence[] entries, CharSequence[] entryValues, String defaultValue, boolean clearIfDisabled ) {
    if ( summaryDisabled == null )
      summaryDisabled = summaryEnabled;
    
    list.setKey( key );
    list.setTitle( title );
    list.setEntries( entries );
    list.setEntryValues( entryValues );
    list.setEnabled( enabled );
    list.setDefaultValue( defaultValue );
    
    // Stores defaultValue as a string when disabled with clearIfDisabled, so the list's stored
    // value is the default while it cannot be edited.
    if ( clearIfDisabled && !enabled ) {
      if (settings == null)
        settings = PreferenceManager.getDefaultSharedPreferences(list.getContext());
      SharedPreferences.Editor edit = settings.edit();
      edit.putString( key, defaultValue );
      edit.commit();
    }
    
    if ( !enabled )
      list.setCurrentSummary( summaryDisabled );
    else
      list.setCurrentSummary( summaryEnabled );
  }
  
  /**
   * Persists the value first, then mirrors it on the matching checkbox. If no preference has the
   * key, or it is not a CheckBoxPreference, the exception is swallowed and only the stored value
   * changes.
   */
  public static void setBoolAndVisual( PreferenceActivity prefActivity, String prefKey, boolean value ) {
    setBool(prefActivity, prefKey, value);
    
    try {
      CheckBoxPreference cbox = (CheckBoxPreference)prefActivity.getPreferenceScreen().findPreference(prefKey);
      cbox.setChecked(value);
    } catch (Exception e) {}
  }
  
  /**
   * Replaces the placeholder returned by ZTSPacket.repStr("1") in summaryFormat with the stored
   * string, or with "-" when the key is absent. For example, format "Now: P" with P as that
   * placeholder and a stored "abc" gives "Now: abc".
   */
  public static void setEditTextSummaryWithValue( EditTextPreference etext, String summaryFormat ) {
    String val = getString( etext.getContext(), etext.getKey(), "-" );
    
    etext.setSummary( summaryFormat.replace( ZTSPacket.repStr("1"), val ) );
  }
  
  // ===== using SharedPreference as StringStack - not settings =====
  
  public static int stackPush( Context context, String key, String data ) {
    return stackPush( context, key, data, null );
  }
  
  /**
   * The stack keeps its count under "key_st_max_"+key and its items under "key_st_"+key+"_"+n,
   * numbered from 1. A push raises the count and writes the new top slot: with count 2, data goes
   * to slot 3, the count becomes 3, and 3 is returned. A non-null stackCount replaces the stored
   * count as the base, so 5 writes slot 6 and sets the count to 6 whatever was stored before.
   */
  public static int stackPush( Context context, String key, String data, Integer stackCount ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
    
    synchronized( settings ) {
      int StackMax;
      
      if ( key == null )
        key = "";
      
      ZTSPacket.log( "stackPush", "run" );
      
      String key1 = "key_st_max_"+key;
      
      if ( stackCount == null )
        StackMax = stackCount( context, key );
      else
        StackMax = stackCount;
      
      StackMax++;
      
      String key2 = "key_st_"+key+"_"+StackMax;
      
      setInt( context, key1, StackMax );
      // setString removes the key for empty data, so pushing an empty string leaves the new top
      // slot missing; stackPop then returns null for it.
      setString( context, key2, data );
      
      ZTSPacket.log( "stackPush", "key:"+key1+" data:"+StackMax );
      ZTSPacket.log( "stackPush", "key2:"+key2+" data2:"+data );
      
      return StackMax;
    }
  }
  
  /**
   * Reads the slot named by the current count. A missing slot reads as the "[NOTFOUND]" sentinel
   * and yields null with nothing changed, so an empty stack (count 0) returns null. With remove,
   * the slot is cleared and the count lowered by one; without it the call only peeks.
   */
  public static String stackPop( Context context, String key, boolean remove ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
    
    synchronized( settings ) {
      String data;
      int StackMax;
      String NotFoundStr = "[NOTFOUND]";
      
      if ( key == null )
        key = "";
      
      ZTSPacket.log( "stackPop", "run" );
      
      StackMax = stackCount( context, key );
      
      String key2 = "key_st_"+key+"_"+StackMax;
      
      data = getString( context, key2, NotFoundStr );
      
      if ( ZTSPacket.cmpString( data, NotFoundStr ) )
        data = null;
      else {
        if ( remove ) {
          setString( context, key2, null );
          setInt( context, "key_st_max_"+key, StackMax-1 );
        }
      }
      
      return data;
    }
  }
  
  /**
   * Clears slots 1 through the count, then sets the count to 0. Exceptions while clearing are
   * swallowed, so the count is reset even if clearing stops early.
   */
  public static void stackFlush( Context context, String key ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
    
    synchronized( settings ) {
      if ( key == null )
        key = "";
      
      ZTSPacket.log( "stackFlush", "run" );
      
      int SC = stackCount( context, key );
      
      try {
        for( int i=1; i <= SC; i++  ) {
          String key2 = "key_st_"+key+"_"+i;
          setString( context, key2, null );
        }
      } catch ( Exception e ) {
      }
      
      setInt( context, "key_st_max_"+key, 0 );
    }
  }
  
  /**
   * Clears every slot whose value matches, then stackChop lowers the count past trailing missing
   * slots. Slots cleared below the top stay as gaps: with slots a, b, c, deleting b keeps the
   * count at 3 with slot 2 missing.
   */
  public static void stackDeleteByValue( Context context, String key, String valueToDelete ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
    
    synchronized( settings ) {
      if ( key == null )
        key = "";
      
      ZTSPacket.log( "stackDeleteByValue", "run" );
      
      int SC = stackCount( context, key );
      
      if ( SC == 0 )
        return;
      
      for( int i=1; i <= SC; i++  ) {
        String key2 = "key_st_"+key+"_"+i;
        // A missing slot reads as "x", so it matches only when valueToDelete is "x".
        String value = getString( context, key2, "x" );
        
        if ( ZTSPacket.cmpString( value, valueToDelete ) )
          setString( context, key2, null );
      }
      
      stackChop(context, key);
    }
  }
  
  /**
   * Returns slots 1 through the count in order, bottom first, or null when the count is 0. A gap
   * left by stackDeleteByValue comes back as "x".
   */
  public static String[] stackContents( Context context, String key ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
    
    synchronized( settings ) {
      String data;
      
      if ( key == null )
        key = "";
      
      int SC = stackCount( context, key );
      
      ZTSPacket.log( "stackContents", " data:"+SC );
      
      if ( SC == 0 )
        return null;
      
      String[] out = new String[SC];
      
      for( int i=1; i <= SC; i++  ) {
        String key2 = "key_st_"+key+"_"+i;
        data = getString( context, key2, "x" );
        
        ZTSPacket.log( "stackContents", "key2:"+key2+" data2:"+data );
        
        out[i-1] = data;
      }
      
      return out;
    }
    
  }
  
  /**
   * The count is the stored counter, 0 when it was never set. Java monitors are reentrant, so the
   * other stack methods can call this while already holding the lock on settings.
   */
  public static int stackCount( Context context, String key ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
    
    synchronized( settings ) {
      ZTSPacket.log( "stackCount", "run" );
      
      String key1 = "key_st_max_"+key;
      
      return ( getInt( context, key1, 0 ) );
    }
  }
  
  /**
   * Builds a debug string of "index:slotKey::value#" entries, for example one item "a" under stack
   * "q" gives "1:key_st_q_1::a#"; returns null for an empty stack.
   */
  public static String stackPrint( Context context, String key ) {
    if (settings == null)
      settings = PreferenceManager.getDefaultSharedPreferences(context);
    
    synchronized( settings ) {
      if ( key == null )
        key = "";
      
      int SC = stackCount( context, key );
      
      ZTSPacket.log( "stackPrint", " data:"+SC );
      
      if ( SC == 0 )
        return null;
      
      String out = "";
      
      for( int i=1; i <= SC; i++  ) {
        String key2 = "key_st_"+key+"_"+i;
        String data = getString( context, key2, "x" );
        
        ZTSPacket.log( "stackPrint", "key2:"+key2+" data2:"+data );
        
        out+= i+":"+key2+"::"+data+"#";
      }
      
      return out;
    }
    
  }
  
  // Lowers the stack counter past trailing empty slots
  private static void stackChop( Context context, String key ) {
    String key1, key2;
    int StackMax;
    
    if ( key == null )
      key = "";
    
    ZTSPacket.log( "stackChop", "run" );
    
    key1 = "key_st_max_"+key;
    
    StackMax = stackCount( context, key );
    
    // Walks down from the current count while the top slot is missing: count 4 with slots 4 and 3
    // missing and slot 2 present stops at 2, and an all-missing stack stops at 0. This method
    // takes no lock itself; its one caller here, stackDeleteByValue, already holds the lock on
    // settings.
    boolean go = true;
    
    while( true ) {
      if ( StackMax > 0 ) {
        key2 = "key_st_"+key+"_"+StackMax;
        
        if ( ZTSPacket.cmpString( getString( context, key2, "[NOTFOUND]" ), "[NOTFOUND]" ) )
          StackMax--;
        else go = false;
      } else go =false;
      
      if ( !go ) break;
    }
    
    setInt( context, key1, StackMax );
  }
  
  
  // ===== Dialogs & Mappers =========================

  public static class CustomEditTextPreference extends ZTSPacket.ZtsEditTextPreference {
    Context mContext;
    Callable<Boolean> mCallLauncher;
    Callable<Boolean> mCallOnFinish;

    public CustomEditTextPreference( Context context, Callable<Boolean> callLauncher, Callable<Boolean> callOnFinish ) {
      super( context );

      mContext = context;
      mCallLauncher = callLauncher;
      mCallOnFinish = callOnFinish;
    }

    public CustomEditTextPreference( Context context ) {
      super( context );

      mContext = context;
    }

    /**
     * Replaces the default click with mCallLauncher. Its result and any exception are ignored;
     * with the one-argument constructor the launcher stays null, so a click does nothing.
     */
    @Override
    protected void onClick() {
      try {
        mCallLauncher.call();
      } catch( Exception e ) {
      }
    }
  }
  
  /**
   * Depth-first search for the screen that directly holds the preference with the key, starting at
   * the activity's root screen when prefParentScreen is null. It walks each screen's flattened
   * root adapter, so entries inside categories are checked too. It recurses only into items whose
   * class is exactly PreferenceScreen and returns the first match, or null.
   */
  public static PreferenceScreen navigateScreenFindPreferenceScreen( PreferenceActivity prefActivity, String key, PreferenceScreen prefParentScreen ) {
    if ( prefParentScreen == null )
      prefParentScreen = prefActivity.getPreferenceScreen();
    
    Adapter ada = prefParentScreen.getRootAdapter();
    
    for( int i=0; i < ada.getCount(); i++ ) {
      String iKey = ((Preference)ada.getItem(i)).getKey();
      
      if ( iKey != null && iKey.equals(key) ) {
        return prefParentScreen;
      } else {
        if ( ada.getItem(i).getClass().equals(PreferenceScreen.class) ) {
          PreferenceScreen result = navigateScreenFindPreferenceScreen(prefActivity, key, (PreferenceScreen)ada.getItem(i));
          
          if ( result != null )
            return result;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Opens the preference with navigateToKey by simulating a click on it within its containing
   * screen; does nothing when no screen holds the key.
   */
  public static void navigateScreen( PreferenceActivity prefActivity, String navigateToKey ) {
    PreferenceScreen prefParentS = navigateScreenFindPreferenceScreen( prefActivity, navigateToKey, null );
    
    if ( prefParentS == null )
      return;
    // onItemClick takes the position in the screen's flattened adapter (categories count too),
    // not the preference's order within its group.
    Adapter ada = prefParentS.getRootAdapter();
    for( int i=0; i < ada.getCount(); i++ ) {
      if ( navigateToKey.equals( ((Preference)ada.getItem(i)).getKey() ) ) {
        prefParentS.onItemClick( null, null, i, 0L );
        return;
      }
    }
  }
  
}
