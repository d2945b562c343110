/*
 * Callback type that receives a chosen Ringtone through onListener.
 */
package com.brinerex.forphone;

import com.brinerex.forphone.model.Ringtone;

public interface PutRingListener {
    void onListener(Ringtone ringtone);
}
