/*
 * Hosts fragments in the container view and looks up views while giving every TextView found one
 * of two asset fonts. startFragment creates a fragment class by reflection, attaches optional
 * arguments and replaces the container content, putting the transaction on the back stack under
 * the class's canonical name. The getViewById variants find a view, pass any TextView through
 * setFont and cast the result to whatever view type the caller assigns it to. The two typefaces
 * are cached in static Utils fields and are loaded from assets only while those fields are still
 * null.
 */
package com.brinerex.forphone;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    /**
     * The class needs an accessible no-argument constructor for newInstance. Any failure,
     * including one during the transaction, is only logged, so the caller gets no signal and the
     * container keeps its current fragment.
     */
    public void startFragment( Class<? extends Fragment> cls, Bundle data ) {
        try {
            Fragment fragment = cls.newInstance();
            if ( data != null ) {
                fragment.setArguments( data );
            }
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace( R.id.container, fragment );
            // Each call adds one back-stack entry; MainActivity.onBackPressed counts these entries
            // to decide whether it is on the root screen.
            mTransaction.addToBackStack( cls.getCanonicalName() );
            mTransaction.commit();
        } catch ( InstantiationException e ) {
            Utils.LOG( e, "InstantiationException " );
        } catch ( IllegalAccessException e ) {
            Utils.LOG( e, "IllegalAccessException " );
        } catch ( Exception e ) {
            Utils.LOG( e, "Exception" );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.main, menu );
        return true;
    }

    @SuppressWarnings( "unchecked" )
    protected <T extends View> T getViewById( int ID, boolean registerListener ) {
        // With registerListener true, the subclass must implement View.OnClickListener, or the
        // cast below throws; the ID must also resolve, since a null view is dereferenced.
        T view = (T) getViewById( ID );
        if ( registerListener ) {
            view.setOnClickListener( (View.OnClickListener) this );
        }
        return view;
    }

    @SuppressWarnings( "unchecked" )
    public <T extends View> T getViewById( int ID ) {
        // Any exception during lookup or font setting yields null instead of propagating. The
        // unchecked cast means a wrong T fails only where the caller assigns the result.
        View view = null;
        try {
            view = findViewById( ID );
            if ( view instanceof TextView ) {
                setFont( (TextView) view );
            }
        } catch ( Exception e ) {
            view = null;
        }
        return (T) view;
    }

    public void setFont( TextView view ) {
        // Membership of the view's id in Utils.viewBoldIds picks the bold condensed face; every
        // other TextView gets the regular face.
        boolean hasBold = Utils.viewBoldIds.contains( view.getId() );
        if ( hasBold ) {
            if ( Utils.boldTypeface == null ) {
                Utils.boldTypeface = Typeface.createFromAsset( getAssets(), "fonts/HelveticaNeue-CondensedBold.otf" );
            }
            view.setTypeface( Utils.boldTypeface );
        } else {
            if ( Utils.typeface == null ) {
                Utils.typeface = Typeface.createFromAsset( getAssets(), "fonts/MyriadPro-BoldSemice.otf" );
            }
            view.setTypeface( Utils.typeface );
        }
    }

    @SuppressWarnings( "unchecked" )
    public <T extends View> T getViewById( View parent, int ID ) {
        View view = null;
        try {
            view = parent.findViewById( ID );
            if ( view instanceof TextView ) {
                setFont( (TextView) view );
            }
        } catch ( Exception e ) {
            view = null;
        }
        return (T) view;
    }
}
