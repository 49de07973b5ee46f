/*
 * Configures the shared library for this app by writing its static settings. These cover feature
 * switches, menu entries, market and licence identifiers and menu label resource ids. They also
 * cover paid-unlock options, start-up messages and the package list the library accepts. Nothing
 * is returned, and the values only reach library code that reads them after init has run.
 */
package com.utility.autoapporganizer;

import com.library.zts.ZTSConst;
import com.library.zts.ZTSConstants;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

public class ZTSConstantsFiller
{
	public static void init()
	{
		ZTSConstants.IS_FREE=true;
		ZTSConstants.IS_FULL_AVAILABLE=true;
		
		ZTSConstants.PACKET_DEBUG_MODE=true;
		
		ZTSConstants.PACKET_MAIN_MENU_OTHER_APP=true;
		ZTSConstants.PACKET_MAIN_MENU_THIS_APP=true;
		ZTSConstants.PACKET_MAIN_MENU_FULL_APP=true;
		ZTSConstants.PACKET_MAIN_MENU_HELP=true;
		ZTSConstants.PACKET_MAIN_MENU_VERSION_INFO=true;
		ZTSConstants.PACKET_MAIN_MENU_WEB_PAGE=true;
		ZTSConstants.PACKET_MAIN_MENU_EMAIL_DEV=true;
		ZTSConst.DEFAULT_MENU_INFO_CENTER_TYPE=ZTSPack.EnumMenuInfoCenterType.Compact;
		
		ZTSConstants.PACKET_HELP=true;
		
		// Cheat handling uses two flags: the full cheat switch is off while the input-only switch
		// is on.
		ZTSConstants.PACKET_CHEAT_ON=false;
		ZTSConstants.PACKET_ONLY_CHEAT_INPUT_ON=true;
		ZTSConstants.PACKET_EMAIL_DEV=true;
		ZTSConstants.PACKET_TICKET_SEARCH=false;
		ZTSConstants.PACKET_FC_REPORT=true;
		
		ZTSConstants.CHEAT_LEVEL1="CHEAT_CODE_1";
		ZTSConstants.CHEAT_LEVEL2="CHEAT_CODE_2";
		ZTSConstants.CHEAT_LEVEL3="CHEAT_CODE_3";
		ZTSConstants.CHEAT_LEVEL10="CHEAT_CODE_10";
		
		ZTSConstants.LICENCE_PROJECT_NAME="AAO";
		ZTSConstants.BANNER_HIDE_MINUTES=10;
		
		ZTSConstants.TEXT_MARKET_OWN="market://search?q=pub:ExampleDeveloper";
		ZTSConstants.TEXT_MARKET_PAYED_POSTFIX="_p";
		ZTSConstants.TEXT_MARKET_PAYED_FIX_APP_PACK="zts.ticket.autoapporganizer";

		// These are string resource ids rather than text, so the library resolves them against
		// this app's resources.
		ZTSConstants.TEXT_MENU_LABEL_HELP=R.string.TEXT_MENU_LABEL_HELP;
		ZTSConstants.TEXT_MENU_LABEL_RATE=R.string.TEXT_MENU_LABEL_RATE;
		ZTSConstants.TEXT_MENU_LABEL_PAID=R.string.TEXT_MENU_LABEL_PAID;
		ZTSConstants.TEXT_MENU_LABEL_PAID_FOR_FREE=R.string.TEXT_MENU_LABEL_PAID_FOR_FREE;
		ZTSConstants.TEXT_MENU_LABEL_PAID_FOR_DONATE=R.string.TEXT_MENU_LABEL_PAID_FOR_DONATE;
		ZTSConstants.TEXT_MENU_LABEL_VERSION=R.string.TEXT_MENU_LABEL_VERSION;
		ZTSConstants.TEXT_MENU_LABEL_MOBILEFIRST=R.string.TEXT_MENU_LABEL_MOBILEFIRST;
		ZTSConstants.TEXT_MENU_LABEL_OTH=R.string.TEXT_MENU_LABEL_OTH;
		ZTSConstants.TEXT_MENU_LABEL_EMAIL_DEV=R.string.TEXT_MENU_LABEL_EMAIL_DEV;
		ZTSConstants.TEXT_MENU_LABEL_WEB_PAGE=R.string.TEXT_MENU_LABEL_WEB_PAGE;
		ZTSConstants.TEXT_MENU_LABEL_INFO_CENTER=R.string.TEXT_MENU_LABEL_INFO_CENTER;
		
		ZTSConstants.TEXT_APP_NAME="AutoAppOrganizer";
		ZTSConstants.URL_WEBPAGE="http://www.app-site.example/";
		ZTSConstants.URL_DONATELINK="https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID";
		ZTSConstants.ASSET_FILE_NEWS="zts_version_html.htm";
		ZTSConstants.ASSET_FILE_HELP="zts_help_html.htm";

	    // Three payment options. The Market entry reuses TEXT_MARKET_PAYED_FIX_APP_PACK, so that
	    // constant must be set before this array is built, and changing it changes this entry too.
	    ZTSConst.arrPayedAppDefs=new ZTSPack.PayedAppDef[]
    	{
    		new ZTSPack.PayedAppDef(ZTSPack.EnumPayedAppDefType.Market,ZTSConstants.TEXT_MARKET_PAYED_FIX_APP_PACK),
    		new ZTSPack.PayedAppDef(ZTSPack.EnumPayedAppDefType.Handster,"http://android.handster.com/autoapporganizer_unlock_key.html"),
    		new ZTSPack.PayedAppDef(ZTSPack.EnumPayedAppDefType.Multi,"market://search?q=pub:ExampleDeveloper")
    	};
    	
    	// Chooses among the three options in arrPayedAppDefs above.
    	ZTSConst.DEFAULT_SELECTED_PAYED_APP_OPTION=1;

	    // Five messages with ids 1 to 5; only 3 and 4 carry string resources, and 3 also carries a
	    // market search target.
	    ZTSConstants.arrBufferedMessages=new ZTSPacket.BufferedMessage[]
	     {
	     		new ZTSPacket.BufferedMessage(1,0,0),
	     		new ZTSPacket.BufferedMessage(2,0,0),
	     		new ZTSPacket.BufferedMessage(3,R.string.Welcome_Tip_of_the_day,R.string.Welcome_Check_click_banner,"market://search?q=pub:ExampleDeveloper"),
	     		new ZTSPacket.BufferedMessage(4,R.string.Welcome_Tip_of_the_day,R.string.Welcome_Click_StatusBar),
	     		new ZTSPacket.BufferedMessage(5,0,0)
	     };
	     
	     // Single entry equal to this app's own package name, with one display name in
	     // arrAcceptingPacksNames.
	     ZTSConstants.arrAcceptingPacks=new String[]
	     {
	    		"com.utility.autoapporganizer"
	     };

	     ZTSConstants.arrAcceptingPacksNames=new String[]
	     {
	    		 "AutoAppOrganizer Free"
	     };
	}
}
