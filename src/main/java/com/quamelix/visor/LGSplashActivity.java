/*
 * Startup screen: on create it prepares the database and deletes temporary files. On its first
 * resume it clears previous user data and requests the home catalog, and when that request
 * finishes it opens the catalog screen and finishes the current activity.
 */
package com.quamelix.visor;

import android.os.Bundle;

import com.pririvel.commons.utils.KJFileCache;
import com.quamelix.visor.activities.LGActivity;
import com.quamelix.visor.activities.LGCatalogoActivity;
import com.quamelix.visor.core.db.LGDataBaseHelper;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.model.LGUser;

public class LGSplashActivity extends LGActivity
{
    /**
     * Instance flag, so the catalog is requested once per activity instance rather than on every
     * resume.
     */
    private boolean hasBibliotecaBeenRetrieved;

    // METHODS -----------------------------------------------------------------------------------------------------

    @Override
    protected int getLayoutResID()
    {
        return( R.layout.splash );
    }

    @Override
    protected int getBackgroundResID()
    {
        return( R.drawable.splash_background );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        LGDataBaseHelper.initDataBase( getApplicationContext() );
        KJFileCache.deleteTempFiles();
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        if ( !hasBibliotecaBeenRetrieved )
        {
            hasBibliotecaBeenRetrieved = true;

            LGUser.resetPreviousUserData();

            // Load the home catalog, then move on to the catalog screen
            LGEdicion.retrieveCatalogoHome( new RemoteDelegate(), false );
        }
    }

    // INTERNAL CLASSES -----------------------------------------------------------------------------------------------------

    private static class RemoteDelegate implements LGRemoteObjectDelegate
    {

        @Override
        public void asyncTaskFinished( Class<? extends LGRemoteObject> theCalledClass )
        {
            // Runs for any reported class and finishes whichever activity is current at that
            // moment, which is the splash only if no other activity has resumed since.
            LGActivity.navigateToAndFinish( LGCatalogoActivity.class );
        }
    }
}
