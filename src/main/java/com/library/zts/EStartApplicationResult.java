package com.library.zts;

/**
 * Answer of ZTSPack.startApplication: started, installed but without a launchable activity, or
 * not installed at all.
 */
public enum EStartApplicationResult {
  Ok,
  NoLauncher,
  NotFound
}
