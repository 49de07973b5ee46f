package com.library.zts;

/**
 * Kind of a ZTSPacket.ztsDialog: a question answered with Yes/No, or a message closed with OK.
 */
public enum ZTSDialogType {
  Question,
  Message
}
