/*
 * Holds app-wide settings as public static fields: edition flags, on and off switches for menu
 * entries and features, identifying strings, link targets, int label slots, and arrays for
 * buffered messages and accepted packages. No field is final, so any class can reassign them at
 * runtime, and readers see the current value rather than a constant fixed when the referencing
 * class was built.
 */
package com.library.zts;

/**
 * A specifikus értékek itt állíthatók
 */
public class ZTSConstants {

  public static boolean   IS_FREE = true;
  
  public static boolean   IS_FULL_AVAILABLE = true;
  
  // ====== CONFIG RUNTIME ====
  
  public static boolean PACKET_DEBUG_MODE = true;
  
  public static boolean PACKET_MAIN_MENU_OTHER_APP = true;
  public static boolean PACKET_MAIN_MENU_THIS_APP = true;
  public static boolean PACKET_MAIN_MENU_FULL_APP = true;
  public static boolean PACKET_MAIN_MENU_HELP = true;
  public static boolean PACKET_MAIN_MENU_VERSION_INFO = true;
  public static boolean PACKET_MAIN_MENU_WEB_PAGE = true;
  public static boolean PACKET_MAIN_MENU_EMAIL_DEV = true;
  
  public static boolean PACKET_HELP = true;
  
  public static boolean PACKET_CHEAT_ON = false;
  public static boolean PACKET_ONLY_CHEAT_INPUT_ON = true;

  // ===== Egyedi Konfig =====
  
  
  public static boolean PACKET_EMAIL_DEV = true;
  public static boolean PACKET_TICKET_SEARCH = false;
  
  public static boolean PACKET_FC_REPORT = true;
  
  public static String CHEAT_LEVEL1 = "unleash";
  public static String CHEAT_LEVEL2 = "suspend";
  public static String CHEAT_LEVEL3 = "art";
  public static String CHEAT_LEVEL10= "zenithcode";
  
  public static String LICENCE_PROJECT_NAME = "AAO";
  
  public static int BANNER_HIDE_MINUTES = 10;
  
  public static String TEXT_MARKET_OWN = "market://search?q=pub:ExampleDeveloper";
  
  public static String TEXT_MARKET_PAYED_POSTFIX = "_p";
  public static String TEXT_MARKET_PAYED_FIX_APP_PACK = "zts.ticket.autoapporganizer";
  
  public static int TEXT_MENU_LABEL_HELP = 0;
  public static int TEXT_MENU_LABEL_RATE = 0;
  public static int TEXT_MENU_LABEL_PAID = 0;
  public static int TEXT_MENU_LABEL_PAID_FOR_FREE = 0;
  public static int TEXT_MENU_LABEL_PAID_FOR_DONATE = 0;
  public static int TEXT_MENU_LABEL_VERSION = 0;
  public static int TEXT_MENU_LABEL_MOBILEFIRST = 0;
  public static int TEXT_MENU_LABEL_OTH = 0;
  
  public static int TEXT_MENU_LABEL_EMAIL_DEV = 0;
  public static int TEXT_MENU_LABEL_WEB_PAGE = 0;
  
  public static int TEXT_MENU_LABEL_INFO_CENTER = 0;
  
  public static String TEXT_APP_NAME = "-";
  
  public static String URL_WEBPAGE = "http://www.devsite.example/";
  public static String URL_DONATELINK = "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID";
  
  /**
   * The asset file names default to null, so readers must handle the unset case.
   */
  public static String ASSET_FILE_HELP = null;
  public static String ASSET_FILE_NEWS = null;
  
  /**
   * The arrays start empty rather than null, so loops over them run zero times until they are
   * replaced. The two package arrays are separate fields, so nothing here keeps their lengths in
   * step.
   */
  public static ZTSPacket.BufferedMessage[] arrBufferedMessages = new ZTSPacket.BufferedMessage[] {};
    
  public static String[] arrAcceptingPacks = new String[] {};
  public static String[] arrAcceptingPacksNames = new String[] {};
  
}
