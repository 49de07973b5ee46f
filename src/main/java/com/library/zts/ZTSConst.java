package com.library.zts;

/**
 * Statikus konstansokat tartalmaz. Itt lehet a specifikus értékeket felülírni 
 */
public class ZTSConst {

  public static ZTSPack.EnumMenuInfoCenterType DEFAULT_MENU_INFO_CENTER_TYPE = ZTSPack.EnumMenuInfoCenterType.Compact;
  
  public static int DEFAULT_SELECTED_PAYED_APP_OPTION = 1;
  /**
   * Empty by default. Apps assign their own definitions here before use.
   */
  public static ZTSPack.PayedAppDef[] arrPayedAppDefs = new ZTSPack.PayedAppDef[] {};
  
}
