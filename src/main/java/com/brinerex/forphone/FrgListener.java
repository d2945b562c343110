/*
 * Callback that receives an Integer; MainActivity fans page indexes out to each registered
 * implementation.
 */
package com.brinerex.forphone;

public interface FrgListener {

    void onListener( Integer value );
}
