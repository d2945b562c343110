/*
 * Callback contract that is handed a View through setListener.
 */
package com.brinerex.forphone;

import android.view.View;

public interface LoadListener {
    void setListener( View view );
}
