package com.utility.autoapporganizer;

import android.app.Activity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.library.zts.ZTSIcon;

/**
 * Activity for the app's main screen. The icon dialog factory below is static and reads no field
 * of this activity, so any Activity can build the same icon picker by passing itself in.
 */
public class MainForm extends SherlockFragmentActivity implements IRefreshItems {

	/**
	 * Method to create the icon select dialog
	 * 
	 * @param context
	 *            Activity context to load dialog on
	 * @return Instantiated ZTSIconOptions object
	 */
	public static ZTSIcon.ZTSIconOptions initIconDialog(final Activity context) {

		// Create the dialog master for the given activity
		ZTSIcon.ZTSDialogMaster dialogMaster = new ZTSIcon.ZTSDialogMaster(context);

		// Instantiate the options pane with the new dialog master
		ZTSIcon.ZTSIconOptions options = new ZTSIcon.ZTSIconOptions(dialogMaster, context);
		// Set the load listener for when the icons need to be loaded
		options.setOnDataLoadListener(new ZTSIcon.ZTSIconOptions.OnDataLoadListener() {
			// Called by the icon options object whenever it wants the icon set. A new array and
			// new wrapper objects are built on every call and nothing is cached, so a second load
			// costs as much as the first. The returned array is never empty here.
			@Override
			public ZTSIcon.ZTSIconSelect.ZTSIconSelectImages[] onDataLoad() {
				// Each entry wraps a drawable resource id compiled into this app. The ids come
				// from the generated R class, so deleting or renaming a drawable file removes its
				// constant and this list stops compiling until the entry is removed too. Adding an
				// icon takes two steps: add the drawable resource, then add a matching entry here.
				// The array order is the order the entries are handed to the icon library. Nothing
				// checks for duplicates, so an id listed twice is passed twice.
				return new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages[] {
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.mainicon),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_all_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_apps_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_cat_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_cat_u),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_fav_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_fun_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_games_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_hidden_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_internet_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_keep_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_multimedia_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_newbies_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_new_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_new_u),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_oth_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_sys_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_tools_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_uncat_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_uncat_u),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_uninstalled_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_unused_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_unused_u),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.zts_other_app),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.zts_paid),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.zts_rate),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_android_setting_64),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_blackjack),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_calendar),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_camera),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_camera_android_64),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_clock),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_compass),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_cydia),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_im),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_ipod),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_mail),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_maps),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_messages),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_music),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_phone),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_photos),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_safari),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_settings),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_stocks),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_videos),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_weather),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_wikipanion),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_youtube),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_address_book_new),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_alsaconf),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_amsn),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_anjuta),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_applications_engineering),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_applications_games),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_applications_internet),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_application_x_ms_dos_executable),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audacity),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_headset),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_input_line),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_input_microphone),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_volume_high_oldschool),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_volume_medium_oldschool),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_x_ms_wma),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bell),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bittorrent),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_blobwars),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bluefish),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bookmark_new),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_brightside),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bygfoot),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_camera_video),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_charpick),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_dialog_information),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_display_capplet),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_drive_harddisk),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_edit_cut),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_emerald),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_epiphany),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_epiphany_bookmarks),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_gearhead_male_smile),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_grin),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_laughing),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_smile),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_smile_big),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_tongue),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_folder_cyan),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_format_text_direction_rtl),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_f_spot),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_aisleriot),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_dev_disc_dvdrw),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_dev_fax),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_grecord),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_hideseek),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_keyring_manager),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_laptop),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_mines),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_mouse),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_network_preferences),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_panel_force_quit),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_stock_about),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_sudoku),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_tali),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_googleearth_icon),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_go_home),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gtkdiskfree),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gtk_preferences),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gworldclock),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_help_about),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_image_x_xcf),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_input_mouse),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_insert_image),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_konqueror),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_limewire),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_lincity_ng),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_mail_attachment),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_mail_find),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_mail_new),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_mail_reply),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_matroskalogo),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_media_tape),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_network_idle),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_network_transmit),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_neverball),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_package_installed_outdated),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_pda),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_poedit),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_preferences_desktop_remote_desktop),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_preferences_desktop_wallpaper),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_preferences_system),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_preferences_system_network),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_printer_error),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_psone),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_slune),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stellarium),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_sticky_notes),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_briefcase),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_directory_server),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_folder_properties),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_mail_unread),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_new_meeting),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_system_config_soundcard),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_text_vnd_abc),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_user_trash_new),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_vegastrike),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_vlc),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_weather_few_clouds),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_widelands),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_wireless_tower_2),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_xvidcap),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_x_office_address_book),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rs),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rsdocuments),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rse_smooth_folder_generic),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rsgeneric),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rsgrey),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rsred_open),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rs_folder),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rs_folder_black),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rs_folder_open),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_kong_curtiss_o2c_1),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_kong_gas_bomb_crate),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_kong_movie_camera),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_kong_villagers_hut),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_alert),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_back),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_bookmark),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_documents),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_download),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_favorite),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_forward),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_hd),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_mail),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_package),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_refresh),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_security),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_select),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_speaker),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_temporary),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_user),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_weather),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_web),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_add),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_address_book),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_alert),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_back),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_book),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_cd),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_chat),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_clock),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_cofigure),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_computer),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_database),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_delete),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_download),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_edit),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_faq),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_fav1),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_fav2),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_floppy),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_folder),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_forward),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_games),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_hd),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_home),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_info),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_internet),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_mail),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_media),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_mp3_player),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_music),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_options),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_organize),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_package),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_print),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_programming),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_protection),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_refresh),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_rss),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_security),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_software),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_stop),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_tips),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_tutorial),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_user_female),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_user_male),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_video) };
			}
		});
		// Finally return the configured options pane object
		return options;
	}

}
