package com.utility.autoapporganizer;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.library.zts.Prefs;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems {
	
	/**
	 * When true, upload is forced regardless of the dirty flag.
	 */
	public static boolean ALWAYS_UPLOAD_OR_NEWBIES = false;
	
	
	//------
	public static MainForm mf;
	//------
	public static enum ThreadMode {
		modeNone,
		modeUploading,
		modeAppSyncing,
		modeAppSyncingLight,
		modeAppSyncingReload
	}
	
	public static enum ShowMode {
		Installed, Uninstalled,
		InstalledOrBackedUp, All, OnlyBackup
	}
	
	public static enum ShowModeSD {
		OnSD, ToSD, NonSD, All, OutSD
	}
	
	public static class ShowSetup {
		public ShowMode showMode;
		public boolean showSystem;
		public ShowModeSD showModeSD;
		
		public ShowSetup() {
			showMode = DEFAULT_SHOW_MODE;
			showSystem = true;
			showModeSD = DEFAULT_SHOW_MODE_SD;
		}
		
		/**
		 * Returns an independent instance, so changing the copy leaves this setup as it was.
		 */
		public ShowSetup giveACopy() {
			ShowSetup o = new ShowSetup();
			o.showMode = this.showMode;
			o.showSystem = this.showSystem;
			o.showModeSD = this.showModeSD;
			return o;
		}
		
		@Override
		public boolean equals(Object obj) {
			// A null argument gives false; the three fields must all match for true.
			if (obj != null) {
				ShowSetup o = (ShowSetup) obj;
				if ((o.showMode == this.showMode)
						&& (o.showSystem == this.showSystem)
						&& (o.showModeSD == this.showModeSD)) {
					return true;
				}
			}
			return false;
		}
	}
	
	public static final ShowModeSD DEFAULT_SHOW_MODE_SD = ShowModeSD.All;
	public static final ShowMode DEFAULT_SHOW_MODE = ShowMode.InstalledOrBackedUp;
	
	public static class SimpleAppList {
		public String[] appName; // имена отображаемые
		public String[] appPack; // длинные имена для определения приложения и
									// идконки
	}
	
	public static class SimpleAppListWithFileName {
		public String[] appName; // имена отображаемые
		public String[] appPack; // длинные имена для определения приложения и
									// идконки
		public String[] appFileName;
	}
	
	public static class TabListener<T extends SherlockListFragment> implements
			ActionBar.TabListener {
		
		/**
		 * The MAIN tab's fragment may be found under "MAINDETAIL", so both tags are searched to
		 * detach whichever is current.
		 */
		private void refreshFragmentIfNeeded() {
			if (ZTSPacket.cmpString(mTag, "MAIN")) {
				mFragment = mActivity.getSupportFragmentManager()
						.findFragmentByTag("MAIN");
				if (mFragment == null) {
					mFragment = mActivity.getSupportFragmentManager()
							.findFragmentByTag("MAINDETAIL");
				}
			}
		}
		
		private final MainForm mActivity;
		private final String mTag;
		private final Class<T> mClass;
		private final Bundle mArgs;
		private Fragment mFragment;
		private final int mTabName;
		
		public TabListener(MainForm activity, String tag, Class<T> clz,
				int tabName) {
			this(activity, tag, clz, tabName, null);
		}
		
		public TabListener(MainForm activity, String tag, Class<T> clz,
				int tabName, Bundle args) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
			mArgs = args;
			mTabName = tabName;
			
			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(
					mTag);
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(mFragment);
				ft.commit();
			}
		}
		
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			mActivity.collapseSearch();
			mActivity.tabHideDetail();
			
			// The first selection creates the fragment and adds it under the tab tag; later
			// selections re-attach the same instance.
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName(),
						mArgs);
				ft.add(R.id.id_tab_container, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}
		
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			mActivity.collapseSearch();
			refreshFragmentIfNeeded();
			if (mFragment != null) {
				ft.detach(mFragment);
			}
		}
		
		/**
		 * Reselection repeats the selection steps, including collapsing search and hiding the
		 * detail.
		 */
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			onTabSelected(tab, ft);
		}
	}
	
	public static class UpdateAppCatFromNetOut {
		String mCategoryName;
		int mCount;
	}
	
	private class ThreadInternet extends Thread {
		
		static final int STATE_DONE = 0;
		static final int STATE_RUNNING = 1;
		
		Handler mHandler;
		int mState;
		
		ThreadInternet(Handler h) {
			mHandler = h;
		}
		
		/**
		 * The text travels under the "print" key; "CLEAR" is sent as a plain string like the
		 * others.
		 */
		private void sendMsg(String whatMsg) {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("print", whatMsg);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			mState = STATE_RUNNING;
			ZTSPacket.log("internetthread", "started");
			// небольшая задержка
			try {
				// Waits 10 s before the first check; an interrupt just ends the wait early.
				sleep(10000);// 10s
			} catch (InterruptedException e) {
			}
			ZTSPacket.log("internetthread", "start sleep end");
			
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://stats.example/autoapporganizer/upload_h2.php");
			
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// These defaults are sent when the device or country lookups throw.
			String phoneID = "nodeviceid";
			try {
				phoneID = tm.getDeviceId();
			} catch (SecurityException se) {
			}
			
			ZTSPacket.log("internetthread", "data, phone:" + phoneID);
			
			String gotSimCountryIso = "na";
			String gotNetworkCountryIso = "na";
			try {
				gotSimCountryIso = tm.getSimCountryIso();
				gotNetworkCountryIso = tm.getNetworkCountryIso();
			} catch (Exception e) {
			}
			
			ZTSPacket.log("internetthread", "data, country:" + gotSimCountryIso + " "
					+ gotNetworkCountryIso);
			
			final String gotAAOFreeFull;
			if (ZTSPack.hasFull(mf)) {
				gotAAOFreeFull = "FULL";
			} else {
				gotAAOFreeFull = "FREE";
			}
			
			ZTSPacket.log("internetthread", "data, free:" + gotAAOFreeFull);
			
			String gotVerName = "na";
			String gotVerNumber = "na";
			try {
				PackageManager manager = mf.getPackageManager();
				PackageInfo info = manager.getPackageInfo(mf.getPackageName(),
						0);
				
				gotVerName = info.versionName;
				gotVerNumber = String.valueOf(info.versionCode);
				
			} catch (Exception e) {
			}
			
			ZTSPacket.log("internetthread", "data, ver:" + gotVerName + " "
					+ gotVerNumber);
			
			// Every path through the body sets STATE_DONE, so the loop runs at most once and each
			// continue only leads to the exit.
			while (mState == STATE_RUNNING) {
				ZTSPacket.log("internetthread", "while start");
				
				final boolean isNeedUpload = Prefs.getBool(mf,
						"key_db_dirty", false);
				
				// Nothing is sent unless the database is marked dirty or the static override is
				// on.
				if (!(isNeedUpload || ALWAYS_UPLOAD_OR_NEWBIES)) {
					sendMsg("CLEAR");
					setState(STATE_DONE);
					continue;
				}
				
				// Uploads happen over Wi-Fi only; any other connection ends the thread.
				if (!connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).isConnected()) {
					// no connection
					sendMsg("CLEAR");
					setState(STATE_DONE);
					continue;
				}
				
				// Uploading starts only if the mode can be switched; otherwise the thread finishes
				// without touching the network.
				boolean start = SetMode(ThreadMode.modeUploading);
				
				if (!start) {
					sendMsg("CLEAR");
					setState(STATE_DONE);
					continue;
				}
				
				ZTSPacket.log("internetthread", "connected");
				sendMsg(mf.getString(R.string.NET_THREAD_Connected));
				
				// A second check that can still skip the upload after the connected message has
				// been shown.
				final boolean needUploadTest = getIsNeedUpload(mf);
				
				if (ALWAYS_UPLOAD_OR_NEWBIES || needUploadTest) {
					
					String dataMass = "";
					try {
						dataMass = dbGetInternetDBDataVer1(mf);
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								8);
						nameValuePairs
								.add(new BasicNameValuePair("d", phoneID));
						nameValuePairs.add(new BasicNameValuePair("v", "1"));
						nameValuePairs.add(new BasicNameValuePair("free",
								gotAAOFreeFull));
						nameValuePairs.add(new BasicNameValuePair("vnm",
								gotVerName));
						nameValuePairs.add(new BasicNameValuePair("vnr",
								gotVerNumber));
						
						nameValuePairs.add(new BasicNameValuePair("simloc",
								gotSimCountryIso));
						nameValuePairs.add(new BasicNameValuePair("netloc",
								gotNetworkCountryIso));
						
						nameValuePairs.add(new BasicNameValuePair("x", dataMass));
						
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						
						sendMsg(mf.getString(R.string.Sending));
						
						HttpResponse response = httpclient.execute(httppost);
						
						sendMsg(mf.getString(R.string.Sent));
						
						// Only the first 1024 bytes of the reply are read, and unused buffer bytes
						// become '\0' characters at the end of the string.
						byte b[] = new byte[1024];
						response.getEntity().getContent().read(b);
						String answer = new String(b);
						
						ZTSPacket.log("sent", answer);
						
						// The reply is split on "##", and more than two pieces are required so
						// index 1 sits between separators and is free of trailing padding, e.g.
						// "ok##57##end" stores "57".
						String dataStrs[] = TextUtils.split(answer, "##");
						
						if ((dataStrs != null) && (dataStrs.length > 2)) {
							try {
								int newVer = Integer.valueOf(dataStrs[1]);
								
								Prefs.setString(mf,
										"key_aao_latest_version",
										String.valueOf(newVer));
								
								// If the version code could not be read it stays "na", parsing
								// throws, and the inner catch skips only the log; the latest
								// version is already stored.
								final int potentialVer = Integer
										.valueOf(gotVerNumber);
								if (potentialVer < newVer) {
									ZTSPacket.log("internetthread",
											"AAO: THERE IS NEW VERSION! : "
													+ newVer);
								} else {
									ZTSPacket.log("internetthread",
											"AAO: u have latest version: "
													+ newVer);
								}
							} catch (Exception e) {
							}
						}
						
					} catch (ClientProtocolException e) {
						ZTSPacket.log("internetthreadException 1", e.getMessage()
								+ " trace: " + Log.getStackTraceString(e));
					} catch (IOException e) {
						ZTSPacket.log("internetthreadException 2", e.getMessage()
								+ " trace: " + Log.getStackTraceString(e));
					}
					
					// Both flags are cleared even when the post threw, so a failed send is not
					// repeated until the database is marked dirty again.
					dbSetDBDirty(mf, false);
					setNoNeedUpload(mf);
				}
				
				// Reached only after a successful switch, so the mode goes back to modeNone
				// whether or not anything was sent.
				SetMode(ThreadMode.modeNone);
				sendMsg("CLEAR");
				setState(STATE_DONE);
			}
			
			// The handler also gets "CLEAR" here, after the one each branch already sent.
			sendMsg("CLEAR");
		}
		
		public void setState(int state) {
			mState = state;
		}
	}
}
