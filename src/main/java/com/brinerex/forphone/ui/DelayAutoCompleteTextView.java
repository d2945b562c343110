package com.brinerex.forphone.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.brinerex.forphone.listener.Event;
import com.brinerex.forphone.listener.EventListener;

/**
 * Search box that filters only once typing pauses, shows a loading indicator meanwhile, and hands
 * each released key and IME action to its listener with the current text as the event type.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {
    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Milliseconds that typing must pause before filtering runs.
     */
    private static final int AUTOCOMPLETE_DELAY = 750;

    private ProgressBar loadingIndicator;
    private EventListener<KeyEvent> eventListener;

    /**
     * The no-argument Handler binds to the thread that builds the view, so filtering runs on that
     * thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calls the superclass directly. Calling performFiltering here would only post the
            // message again.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        loadingIndicator = progressBar;
    }

    public void setEventListener(EventListener<KeyEvent> eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Dropping the pending message restarts the delay, so only the last text typed within 750
        // ms is filtered.
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        // arg1 carries the key code and obj the text, for the delayed call.
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The listener hears about every released key after the framework's handling, whether or
        // not it was handled.
        boolean handled = super.onKeyUp(keyCode, event);
        sendEvent(event);
        return handled;
    }

    /**
     * An IME action reaches the listener as a KeyEvent whose action is the IME action id. The
     * framework's handling is left out: it would send the action again as an Enter key.
     */
    @Override
    public void onEditorAction(int actionCode) {
        sendEvent(new KeyEvent(actionCode, KeyEvent.KEYCODE_UNKNOWN));
    }

    private void sendEvent(KeyEvent event) {
        if (eventListener != null) {
            eventListener.onEvent(new Event<>(getText().toString(), event));
        }
    }
}
