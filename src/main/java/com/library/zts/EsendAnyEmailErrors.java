package com.library.zts;

/**
 * Answer of ZTSPacket.sendAnyEmail: handed to a mail app, attachments wanted but the external
 * storage is not readable, or no app takes the mail.
 */
public enum EsendAnyEmailErrors {
  Ok,
  NoSD,
  NoEmailClient
}
