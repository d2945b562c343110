/*
 * Drives the main screen: a search field with delayed auto-complete, a top bar, four list-type
 * tabs and a ViewPager that a fragment supplies through setViewPagerMain. Fragments subscribe
 * through keyed maps of FrgListener, SearchListener and PutRingListener callbacks, and the do*
 * methods pass each event to every entry of one map; for example, search text reaches all
 * SearchListeners through doSearchListener. Tab clicks and back presses update currentListType and
 * lastListType, then send a ReloadRingtones event and recolour the tabs. mViewPager stays null
 * until a fragment supplies it, and setCurrentItem, getCurrentItem and the tab branch of onClick
 * use it without a check. A call-state listener pauses playback when a call rings and is
 * unregistered in onDestroy.
 */
package com.brinerex.forphone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brinerex.forphone.adapter.RAutoCompleteAdapter;
import com.brinerex.forphone.fragment.MainFragment;
import com.brinerex.forphone.listener.Event;
import com.brinerex.forphone.listener.EventListener;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.HttpRequest;
import com.brinerex.forphone.request.URLBuilder;
import com.brinerex.forphone.service.NotificationService;
import com.brinerex.forphone.ui.DelayAutoCompleteTextView;

import java.util.HashMap;
import java.util.Map;

import org.codechimp.apprater.AppRater;
import org.codechimp.apprater.model.RaterModel;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = MainActivity.class.getName();
    /**
     * Minimum number of typed characters before the auto-complete adapter is queried for
     * suggestions.
     */
    private final static int THRESHOLD = 2;
    private View               layoutTopBar;
    private View               layout_footer;
    private ImageButton        btnSearch;
    private DelayAutoCompleteTextView edtSearch;

    private MainFragmentListener mFragmentListener;

    private ViewPager mViewPager;
    private boolean isScroll = false;
    /**
     * Holds Bundles that fragments store and read back through putListBundle and getItemBunlde.
     */
    private Map<String, Bundle>         mListBundle           = new HashMap<>();
    /**
     * Listener maps are keyed, so registering again under an existing key replaces the earlier
     * listener instead of adding a second one.
     */
    private Map<String, FrgListener>    mListFragListener     = new HashMap<>();
    private Map<String, SearchListener> mListSearchListener   = new HashMap<>();
    private Map<String, PutRingListener> mRingtoneListener    = new HashMap<>();
    /**
     * At most one list-reload listener; updateRingtones does nothing while this is null.
     */
    private EventListener<LISTTYPE>     eventListUpdate       = null;
    /**
     * One-shot search term taken from the launching intent. It becomes null when the extra is
     * absent, which both onResume and getSetSearchKey tolerate.
     */
    private String setSearchKey = "";

    /**
     * Each constant pairs two tab view ids; onClick maps either id to the same constant, but only
     * the view with id gets its background recoloured.
     */
    public static enum LISTTYPE {
        HOMELIST( R.id.home_action_sl, R.id.home_action ),
        TOPNEW( R.id.new_ring_action_sl, R.id.new_ring_action ),
        TOPDOWN( R.id.down_action_sl, R.id.down_action ),
        MOREAPP( R.id.moreapp_action_sl, R.id.moreapp_action );

        public int id  = 0;
        public int nId = 0;

        LISTTYPE( int id, int nId ) {
            this.id = id;
            this.nId = nId;
        }

        /**
         * Goes through getViewById, so the view also gets the font treatment and is null when the
         * id is not in the current layout.
         */
        public View getView( MainActivity activity ) {
            return activity.getViewById( id );
        }

        /**
         * Compares the argument against each constant's id field, not nId, whitening the matching
         * view and clearing all the others.
         */
        public static void selectBackground( MainActivity activity, int nId ) {
            Resources resource= activity.getResources();
            for ( LISTTYPE item : LISTTYPE.values() ) {
                if ( item.id == nId ) {
                    item.getView( activity ).setBackgroundColor( resource.getColor( R.color.white ) );
                } else {
                    item.getView( activity ).setBackgroundColor( resource.getColor( R.color.transparent ) );
                }
            }
        }
    }

    /**
     * lastListType holds the tab that was selected before the latest click; onBackPressed copies
     * it back into currentListType.
     */
    public LISTTYPE currentListType = LISTTYPE.HOMELIST;
    public LISTTYPE lastListType    = LISTTYPE.HOMELIST;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_main );
        // The first fragment is added only on a fresh start, because after a recreation the
        // fragment manager restores the back stack itself. The null Bundle means no arguments are
        // set.
        if ( savedInstanceState == null ) {
            startFragment( MainFragment.class, savedInstanceState );
        }
        Intent intent = new Intent( this, NotificationService.class );
        startService( intent );
        layoutTopBar = getViewById( R.id.layout_topbar, true );
        layout_footer = getViewById( R.id.layout_footer );
        btnSearch = getViewById( R.id.button_search_top, true );
        edtSearch = getViewById( R.id.edt_search );
        setFont( edtSearch );
        edtSearch.setEventListener( editListener );
        edtSearch.setThreshold( THRESHOLD );
        edtSearch.setAdapter( new RAutoCompleteAdapter( this ) );
        edtSearch.setLoadingIndicator( (ProgressBar) getViewById( R.id.pb_loading_indicator ) );
        // Picking a suggestion records its name as the adapter's last search key, fills the field
        // with it and runs the search immediately.
        edtSearch.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {
                Ringtone ring = (Ringtone) adapterView.getItemAtPosition( position );
                ( (RAutoCompleteAdapter) adapterView.getAdapter() ).setLastKeySearch( ring.getName() );
                edtSearch.setText( ring.getName() );
                doSearchListener( ring.getName() );
            }
        } );

        // The return values are discarded; these calls only register this activity as click
        // listener for both views of each tab.
        getViewById( R.id.home_action, true );
        getViewById( R.id.new_ring_action, true );
        getViewById( R.id.down_action, true );
        getViewById( R.id.moreapp_action, true );

        getViewById( R.id.home_action_sl, true );
        getViewById( R.id.new_ring_action_sl, true );
        getViewById( R.id.down_action_sl, true );
        getViewById( R.id.moreapp_action_sl, true );

        // Registered under TAG, so the page-index tracker receives the same values as the
        // fragments' listeners and getLastItem can report the previous page.
        mFragmentListener = new MainFragmentListener();
        mListFragListener.put( TAG, mFragmentListener );

        // A failure to reach the telephony service is logged and does not stop startup; playback
        // is then not paused on calls.
        try {
            TelephonyManager tManger = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
            if ( tManger != null ) {
                tManger.listen( phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE );
            }
        } catch ( Exception ex ) {
            Utils.LOG( ex, TAG );
        }

        // When launched with a package id, this opens its store page through the market scheme
        // first and falls back to the web URL if no app handles that scheme.
        String  openApp = getIntent().getStringExtra( "openApp" );
        if( openApp != null && openApp.length() > 0 ){
            try {
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + openApp ) ) );
            } catch ( ActivityNotFoundException ex ) {
                try {
                    startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=" + openApp ) ) );
                }catch (Exception ex1){
                    Utils.LOG( ex1 , "Open market exception" );
                }
            }
        }
        // Read last; onResume applies it and getSetSearchKey consumes it.
        setSearchKey = getIntent().getStringExtra( "onSearchKey" );
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The call-state listener registered in onCreate goes with this activity.
        TelephonyManager tManger = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
        if ( tManger != null ) {
            tManger.listen( phoneStateListener, PhoneStateListener.LISTEN_NONE );
        }
        super.onDestroy();
    }

    /**
     * Returns the pending key and clears it, so a second call returns an empty string; the first
     * call returns null when the extra was absent.
     */
    public String getSetSearchKey(){
        String tmp = setSearchKey;
        setSearchKey = "";
        return tmp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume does not clear the key, so it is applied again on every resume until
        // getSetSearchKey is called. This branch also needs mViewPager to be set already.
        if( setSearchKey != null && setSearchKey.isEmpty() == false ){
            setTextSearch( setSearchKey.trim(), false );
            hiddenEditerSearch( View.VISIBLE );
            doFocusEditSearch( View.VISIBLE );
            setCurrentItem( Utils.SearchFrag, false );
        }
    }

    public void setEventListener( EventListener<LISTTYPE> eventListener ) {
        this.eventListUpdate = eventListener;
    }

    @Override
    public void onBackPressed() {
        int  index = 0;
        if ( mViewPager != null ) {
            index = mViewPager.getCurrentItem();
        }
        // One back-stack entry with the first page showing means the root screen. The exit dialog
        // appears only when the home tab is selected there; any other tab just falls back to the
        // previous one.
        if ( getSupportFragmentManager().getBackStackEntryCount() == 1 && index == 0 ) {
            if ( currentListType == LISTTYPE.HOMELIST ) {
                ThePlayer.getInstances().reset();
                createExitDialog();
            }
            // If no tab change is pending, both fields end on HOMELIST at the assignment below;
            // for example, current TOPNEW and last TOPNEW both become HOMELIST.
            if ( currentListType == lastListType ) {
                lastListType = LISTTYPE.HOMELIST;
            }
        } else if ( mViewPager != null ) {
            // Leaving the MoreApp page returns to the page index recorded before it, while any
            // other page returns to the ringtone list.
            if( index == Utils.MoreAppFrag ){
                setCurrentItem( getLastItem(), false );
            }else {
                setCurrentItem( Utils.ListRingtoneFrag, false );
            }
        }
        currentListType = lastListType;
        updateRingtones();
        changeSelectAction();
    }

    public boolean isScroll(){
        return isScroll;
    }

    public void setCurrentItem( int value, boolean isScroll ){
        // The flag is stored before switching so code reacting to the page change can read it
        // through isScroll(); doFragmentListener later sets it to true.
        this.isScroll = isScroll;
        mViewPager.setCurrentItem( value );
    }
    public int getCurrentItem(){
        return mViewPager.getCurrentItem();
    }
    /**
     * The previous page index recorded by MainFragmentListener, which is updated only through
     * doFragmentListener.
     */
    public int getLastItem(){
        return mFragmentListener.getLastIndex();
    }

    public int getCurrentListenerItem(){
        return mFragmentListener.getCurrentIndex();
    }

    public void putListBundle( String key, Bundle data ) {
        mListBundle.put( key, data );
    }

    public Bundle getItemBunlde( String key ) {
        return mListBundle.get( key );
    }

    @Override
    public void finish() {
        // Calls the superclass onBackPressed rather than this class's override, so the tab and
        // exit-dialog logic is not run again while finishing.
        HttpRequest.cleanCache();
        super.onBackPressed();
        super.finish();
        System.gc();
    }

    /**
     * Builds the rating dialog from the app's shared preferences, the popup background, white
     * header and title colours, and URLs taken from URLBuilder.
     */
    private void createExitDialog() {
        RingPreferences mPreferences = RingPreferences.getInstance();
        Drawable backgroudDrawable = ContextCompat.getDrawable( this, R.drawable.bg_popup );
        String urlMoreApps = URLBuilder.getInstance().moreApps().url();
        String urlAds = URLBuilder.getInstance().clickadvertis( "%s" ).url();
        RaterModel model = RaterModel.newRaterModel().context( this ).moreAppUrl( urlMoreApps ).requestAppUrl( urlAds ).sharedPreferences( mPreferences.getSharedPreferences() ).backgroundDrawable( backgroudDrawable ).headerColor( getResources().getColor( R.color.white ) ).titleColor( getResources().getColor( R.color.white ) ).storeData( URLBuilder.getInstance().getStorage() );
        AppRater.newAppRate( model ).showRateAlertDialog();
    }

    @Override
    public void onClick( View v ) {
        // Saved before any change so that a later back press can restore the tab that was active
        // before this click.
        lastListType = currentListType;
        if ( v == btnSearch || v == layoutTopBar ) {
            ThePlayer.getInstances().reset();
            int  index = 0;
            if ( mViewPager != null ) {
                index = mViewPager.getCurrentItem();
            }
            hiddenEditerSearch( View.VISIBLE );
            // On the search page, the button searches the current text and the top bar selects the
            // text for overwriting. From any other page, the same taps switch to the search page
            // with an empty query.
            if ( index == Utils.SearchFrag ) {
                if ( v == btnSearch ) {
                    doSearchListener( edtSearch.getText().toString() );
                    edtSearch.dismissDropDown();
                } else {
                    edtSearch.selectAll();
                }
            } else {
                doFocusEditSearch( View.VISIBLE );
                setCurrentItem( Utils.SearchFrag, false );
                setTextSearch( "", false );
                doSearchListener( "" );
            }
        } else {
            int id = v.getId();
            // These are separate checks and each id matches at most one of them. A click on any
            // other registered view leaves currentListType unchanged but still triggers a reload.
            if ( id == R.id.home_action || id == R.id.home_action_sl ) {
                currentListType = LISTTYPE.HOMELIST;
            }
            if ( id == R.id.new_ring_action || id == R.id.new_ring_action_sl ) {
                currentListType = LISTTYPE.TOPNEW;
            }
            if ( id == R.id.down_action || id == R.id.down_action_sl ) {
                currentListType = LISTTYPE.TOPDOWN;
            }
            if ( id == R.id.moreapp_action || id == R.id.moreapp_action_sl ) {
                currentListType = LISTTYPE.MOREAPP;
                mViewPager.setCurrentItem( Utils.MoreAppFrag );
            }
            // Picking a non-MoreApp tab while the MoreApp page is showing moves the pager back to
            // the ringtone list page.
            if ( currentListType != LISTTYPE.MOREAPP && mViewPager.getCurrentItem() == Utils.MoreAppFrag ) {
                mViewPager.setCurrentItem( Utils.ListRingtoneFrag );
            }
            updateRingtones();
            changeSelectAction();
        }
    }

    private void updateRingtones() {
        if ( eventListUpdate != null ) {
            // The event type ReloadRingtones carries the current list type as its source.
            eventListUpdate.onEvent( new Event<>( "ReloadRingtones", currentListType ) );
        }
    }

    /**
     * Does the same whitening as selectBackground but matches by constant rather than by id, and
     * it also resets the player on every tab change.
     */
    private void changeSelectAction() {
        Resources resource= getResources();
        for ( LISTTYPE item : LISTTYPE.values() ) {
            if ( item == currentListType ) {
                item.getView( this ).setBackgroundColor( resource.getColor( R.color.white ) );
            } else {
                item.getView( this ).setBackgroundColor( resource.getColor( R.color.transparent ) );
            }
        }
        ThePlayer.getInstances().reset();
    }

    public void setViewPagerMain( ViewPager mViewPager ) {
        this.mViewPager = mViewPager;
    }

    public ViewPager getViewPagerMain() {
        return this.mViewPager;
    }

    public void setTextSearch( String key, boolean isSuggession ) {
        // Only text that does not come from a suggestion is recorded in the adapter as the last
        // search key.
        if ( isSuggession == false )
            ( (RAutoCompleteAdapter) edtSearch.getAdapter() ).setLastKeySearch( key );
        edtSearch.setText( key );
    }

    public void doFocusEditSearch( int visibility ) {
        edtSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
        // VISIBLE shows the soft keyboard; any other value hides it.
        if ( visibility == View.VISIBLE ) {
            imm.showSoftInput( edtSearch, InputMethodManager.SHOW_IMPLICIT );
        } else {
            imm.hideSoftInputFromWindow( edtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
        }
    }

    public void hiddenEditerSearch( int visibility ) {
        edtSearch.setVisibility( visibility );
    }

    public void hiddenFooter( int visibility ) {
        layout_footer.setVisibility( visibility );
    }

    private EventListener<KeyEvent> editListener = new EventListener<KeyEvent>() {

        @Override
        public void onEvent( Event<KeyEvent> evt ) {
            // The event type string carries the field's current text, and the source is the
            // KeyEvent.
            KeyEvent event = evt.getSource();
            int  action = event.getAction();
            String value = evt.getEventType();
            int keyCode = event.getKeyCode();
            // A search runs on an IME action, on Enter, or on delete when at most one character
            // remains. For example, the text "a" followed by delete searches "". Any other key
            // only asks for suggestions.
            if ( action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_GO || action == EditorInfo.IME_ACTION_DONE || keyCode == KeyEvent.KEYCODE_ENTER || ( keyCode == KeyEvent.KEYCODE_DEL && value.length() <= 1 ) ) {
                value = keyCode == KeyEvent.KEYCODE_DEL ? "" : value;
                doSearchListener( value );
                edtSearch.dismissDropDown();// Hide the suggestion dropdown
            } else {
                autoSuggestion( value );
            }

        }
    };

    public void doFragmentListener( Integer value ) {
        // Every registered listener receives the value, MainFragmentListener included, and then
        // the scroll flag is set to true.
        for ( FrgListener listener : mListFragListener.values() ) {
            listener.onListener( value );
        }
        isScroll = true;
    }

    public void doPutRingtoneListener( Ringtone dataRing ) {
        // Hands the ringtone to every listener registered through setPutRingtoneListener.
        for ( PutRingListener listener : mRingtoneListener.values() ) {
            listener.onListener( dataRing );
        }
    }

    public void setPutRingtoneListener( String keyListener, PutRingListener ringListener ) {
        mRingtoneListener.put( keyListener, ringListener );
    }

    public void setFragmentListener( String keyListener, FrgListener fragListener ) {
        mListFragListener.put( keyListener, fragListener );
    }

    public void setSearchListener( String keyListener, SearchListener mSearchListene ) {
        mListSearchListener.put( keyListener, mSearchListene );
    }

    public void hideInputSearch() {
    }

    public void doSearchListener( String searchKey ) {
        if ( searchKey.length() >= 0 ) {
            // A non-empty query hides the keyboard; an empty query is still sent to the listeners,
            // for example to reset their results.
            if ( searchKey.length() > 0 ) {
                doFocusEditSearch( View.GONE );
            }
            for ( SearchListener listener : mListSearchListener.values() ) {
                // Each listener's exception is logged separately, so one failing listener does not
                // stop the rest from searching.
                try {
                    listener.doSearch( searchKey );
                } catch ( Exception e ) {
                    Utils.LOG( e, TAG );
                }
            }
        }
    }

    // overide this to perform more specific suggesting
    protected void autoSuggestion( String query ) {
        // The default implementation only logs, so typed text produces no suggestions unless a
        // subclass overrides this method.
        Utils.LOG( TAG, "Editer autoSuggestion.... " );
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged( int state, String incomingNumber ) {
            // Only the ringing state pauses playback; idle and off-hook states change nothing
            // here.
            if ( state == TelephonyManager.CALL_STATE_RINGING ) {
                //Incoming call: Pause music
                ThePlayer.getInstances().pause();
            }
            super.onCallStateChanged( state, incomingNumber );
        }

    };

    /**
     * Keeps the two most recent indexes. For example, after the values 0, 2 and 3, current is 3
     * and last is 2, and getLastItem then returns 2.
     */
    private class MainFragmentListener implements FrgListener {
        private int lastIndex = 0;
        private int currentIndex = 0;
        @Override
        public void onListener( Integer value ) {
            lastIndex  = currentIndex;
            currentIndex = value;
        }

        public int getCurrentIndex(){
            return currentIndex;
        }
        public int getLastIndex(){
            return lastIndex;
        }
    }

}
