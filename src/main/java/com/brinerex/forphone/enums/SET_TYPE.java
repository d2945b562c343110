package com.brinerex.forphone.enums;

/**
 * Each constant pairs a column flag, a media type, a folder name and its toast messages. CONTACT
 * and DOWNLOAD reuse the ringtone flag and share media type 10000.
 */
public enum SET_TYPE {
  RINGTONE("is_ringtone", 1, "Ringtones", TOAST_SMS.RINGTONE),
  NOTIFICATION("is_notification", 2, "notifications",
      TOAST_SMS.NOTIFICATION),
  ALARM("is_alarm", 4, "alarms", TOAST_SMS.ALARM),
  CONTACT("is_ringtone", 10000, "Ringtones", TOAST_SMS.CONTACT),
  DOWNLOAD("is_ringtone", 10000, "Download", TOAST_SMS.DOWNLOAD);
  private String type;

  private int media_type = 0;

  private TOAST_SMS toast_sms;

  private String folder;

  SET_TYPE(String type, int media_type, String folder, TOAST_SMS toast) {
    this.type = type;
    this.media_type = media_type;
    this.toast_sms = toast;
    this.folder = folder;
  }

  /**
   * Gets type.
   * 
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * Gets value type.
   * 
   * @return the value type
   */
  public String getValueType() {
    // Strips the "is_" prefix, so "is_alarm" becomes "alarm". CONTACT and DOWNLOAD both yield
    // "ringtone".
    return type.replace("is_", "");
  }

  /**
   * Gets media type.
   * 
   * @return the media type
   */
  public int getMediaType() {
    return media_type;
  }

  /**
   * Gets string id not ok.
   * 
   * @return the nok
   */
  public int getNok() {
    // Delegates to the constant's TOAST_SMS entry, so the message follows that pairing rather than
    // the folder.
    return toast_sms.getNok();
  }

  /**
   * Gets ok.
   * 
   * @return the ok
   */
  public int getOk() {
    return toast_sms.getOk();
  }

  /**
   * Gets folder.
   * 
   * @return the folder
   */
  public String getFolder() {
    return folder;
  }
}
