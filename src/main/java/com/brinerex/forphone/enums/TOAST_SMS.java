/*
 * Holds, for each set or download action, a pair of string resource ids: the message for success
 * and the message for failure. SET_TYPE passes its getOk and getNok calls through to these.
 */
package com.brinerex.forphone.enums;

import com.brinerex.forphone.R;

public enum TOAST_SMS {
  RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error),
  NOTIFICATION(R.string.default_notification_success, R.string.default_notification_error),
  ALARM(R.string.default_alarm_success, R.string.default_alarm_error),
  CONTACT(R.string.default_contact_success, R.string.default_contact_error),
  DOWNLOAD(R.string.download_success, R.string.download_error);
  private int ok;

  private int nok;

  /**
   * The first argument is the success id and the second the failure id. Each constant lists them
   * in that order.
   */
  TOAST_SMS(int OK, int NOK) {
    this.ok = OK;
    this.nok = NOK;
  }

  /**
   * Gets string id not ok.
   * 
   * @return the nok
   */
  public int getNok() {
    return nok;
  }

  /**
   * Gets ok.
   * 
   * @return the ok
   */
  public int getOk() {
    return ok;
  }

}
