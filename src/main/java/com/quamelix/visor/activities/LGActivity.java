/*
 * Base for the app's screens: it sets the layout and background, fills the shared title frame and
 * builds managed dialogs by id. onResume stores the instance in a static field, and every static
 * helper for dialogs, alerts and navigation acts on that stored activity, so these helpers do
 * anything only after some activity has resumed. Subclasses supply the layout id and may override
 * the background, title, share dialog and dismiss hook.
 */
package com.quamelix.visor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.pririvel.commons.utils.KJFileCache;
import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.customviews.LGCommonFrameView;
import com.quamelix.visor.dialogs.LGAboutDialog;
import com.quamelix.visor.dialogs.LGDataPlanDialog;
import com.quamelix.visor.dialogs.LGLoginDialog;
import com.quamelix.visor.dialogs.LGRegistrarseDialog;
import com.quamelix.visor.dialogs.LGShareDialog;
import com.quamelix.visor.model.LGEdicion;

public abstract class LGActivity extends Activity
{
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    public static final int             DIALOG_LOGIN_ID         = 0;
    public static final int             DIALOG_LOADING_ID       = 1;
    public static final int             DIALOG_SIGNUP_ID        = 2;
    public static final int             DIALOG_ABOUT_ID         = 3;
    public static final int             DIALOG_SHARE_ID         = 4;
    public static final int             DIALOG_DATA_PLAN_ID     = 5;

    /**
     * Key under which navigateTo stores the optional Parcelable.
     */
    protected static final String       EXTRA_PARCELABLE        = "extra_parcelable";

    /**
     * Set on each onResume and cleared only by the close alert, so it can still point to a paused
     * or finished activity.
     */
    private static LGActivity           currentActivity;

    /**
     * Listener handed to LGDataPlanDialog when that dialog is built.
     */
    private View.OnClickListener        dialogListener;

    private LGCommonFrameView           commonFrame;

    // METHODS -----------------------------------------------------------------------------------------------------

    protected abstract int getLayoutResID();

    /**
     * setContentView must run before setupLayout, which looks up views by id.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        setContentView( getLayoutResID() );

        setupLayout();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Cache this activity
        currentActivity = this;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Subclass layouts need a ViewGroup with id commonRootLayout, which setupLayout also
        // relies on.
        ViewGroup layout = (ViewGroup) findViewById( R.id.commonRootLayout );

        // Remove the background to actually free space
        layout.setBackgroundDrawable( null );
    }

    @Override
    protected Dialog onCreateDialog( int id )
    {
        // Managed dialogs: Android calls this once per id and reuses the result until
        // removeDialog, so values read here take effect only when the dialog is next built.
        Dialog dialog = null;
        switch ( id )
        {
        case DIALOG_LOGIN_ID:
            dialog = new LGLoginDialog( this );
            break;
        case DIALOG_SIGNUP_ID:
            dialog = new LGRegistrarseDialog( this );
            break;
        case DIALOG_ABOUT_ID:
            dialog = new LGAboutDialog( this );
            break;
        case DIALOG_SHARE_ID:
            dialog = createShareDialog();
            break;
        case DIALOG_DATA_PLAN_ID:
            // Because of that reuse, a listener from showCustomDialog reaches this dialog only
            // when it is next built, such as after removeDialog(DIALOG_DATA_PLAN_ID).
            dialog = new LGDataPlanDialog( this, dialogListener );
            break;
        case DIALOG_LOADING_ID:
            // Not cancelable, so it stays until hideLoadingDialog or a navigation helper removes
            // it.
            dialog = new ProgressDialog( this );
            dialog.setCancelable( false );

            ( (ProgressDialog) dialog ).setTitle( LGApplication.getAppContext().getResources()
                    .getString( R.string.cargando ) );
            ( (ProgressDialog) dialog ).setMessage( LGApplication.getAppContext().getResources()
                    .getString( R.string.por_favor_espere_ ) );

            break;
        }

        // Every dismissal goes to dialogWasDismissed so subclasses can react.
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss( DialogInterface dialog )
            {
                dialogWasDismissed( dialog );
            }
        } );

        return( dialog );
    }

    /**
     * Empty hook for subclasses, called when any dialog built by onCreateDialog is dismissed.
     */
    protected void dialogWasDismissed( DialogInterface theDialog )
    {
    }

    /**
     * Does nothing when no activity has resumed; an exception from showDialog is logged and
     * swallowed.
     */
    public static void showCustomDialog( int theID )
    {
        try
        {
            if ( currentActivity != null )
            {
                currentActivity.showDialog( theID );
            }
        }
        catch( Exception ex )
        {
            Log.e("LGActivity", "Fallo showCustomDialog");
        }
    }

    /**
     * removeDialog also forgets the dialog, so the next show rebuilds it.
     */
    public static void hideCustomDialog( int theID )
    {
        if ( currentActivity != null )
        {
            currentActivity.removeDialog( theID );
        }
    }

    /**
     * Stores the listener on the current activity before showing, for dialogs that read it when
     * built.
     */
    public static void showCustomDialog( int theID, View.OnClickListener theListener )
    {
        if ( currentActivity != null )
        {
            currentActivity.dialogListener = theListener;

            currentActivity.showDialog( theID );
        }
    }

    public static void showLoadingDialog()
    {
        currentActivity.showDialog( DIALOG_LOADING_ID );
    }

    public static void hideLoadingDialog()
    {
        if ( currentActivity != null )
        {
            currentActivity.removeDialog( DIALOG_LOADING_ID );
        }
    }

    /**
     * The OK button only dismisses, and setCancelable(false) keeps the back key from closing the
     * alert.
     */
    public static void showAlertDialog( String theMessage )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( currentActivity );
        builder.setMessage( theMessage );
        builder.setCancelable( false );

        builder.setPositiveButton( currentActivity.getString( R.string.common_text_aceptar ),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int id )
                    {
                        dialog.dismiss();
                    }
                } );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Acts on the activity that is current when the button is tapped, which may not be the one
     * that showed the alert, then finishes it and clears the static field.
     */
    public static void showAlertDialogAndClose( String theMessage )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( currentActivity );
        builder.setMessage( theMessage );
        builder.setCancelable( false );

        builder.setPositiveButton( currentActivity.getString( R.string.common_text_aceptar ),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int id )
                    {
                        if ( currentActivity != null )
                        {
                            currentActivity.finish();
                            currentActivity = null;
                        }
                    }
                } );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The yes and no texts come from the current activity's resources.
     */
    public static void showAlertYesNoDialog( String theMessage, DialogInterface.OnClickListener theYesListener )
    {
        showAlertYesNoDialog( theMessage, theYesListener, currentActivity.getString( R.string.common_text_si ),
                currentActivity.getString( R.string.common_text_no ) );
    }

    public static void showAlertYesNoDialog( String theMessage, DialogInterface.OnClickListener theYesListener,
            String positiveText, String negativeText )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( currentActivity );
        builder.setMessage( theMessage );
        builder.setCancelable( false );

        builder.setPositiveButton( positiveText, theYesListener );

        // The No button also removes any loading dialog before dismissing.
        builder.setNegativeButton( negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int id )
            {
                hideLoadingDialog();

                dialog.dismiss();
            }
        } );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Initializes all of the layout components
     */
    protected void setupLayout()
    {
        // Gets the main layout of the activity to set the background resource
        ViewGroup layout = (ViewGroup) findViewById( R.id.commonRootLayout );
        // The default getBackgroundResID of 0 leaves the layout without a background.
        layout.setBackgroundResource( getBackgroundResID() );

        setupCommonFrame();
    }

    /**
     * Sets all of the values of the common frame
     */
    protected void setupCommonFrame()
    {
        // Setup the frame if it exists
        commonFrame = (LGCommonFrameView) findViewById( R.id.commonFrameInclude );
        // Layouts without the common frame include skip the title.
        if ( commonFrame != null )
        {
            commonFrame.setTitle( getActivityTitle() );
        }
    }

    protected String getActivityTitle()
    {
        return( "" );
    }

    protected int getBackgroundResID()
    {
        return( 0 );
    }

    protected LGCommonFrameView getCommonFrame()
    {
        return( commonFrame );
    }

    protected LGShareDialog createShareDialog()
    {
        return( null );
    }

    /**
     * Deletes temporary cached files and clears the selected edition.
     */
    protected void resetLecturaFiles()
    {
        KJFileCache.deleteTempFiles();

        LGEdicion.getSharedInstance().setEdicionSelected( null );
    }

    // NAVIGATION METHODS ---------------------------------------------------------------------

    public static void navigateToAndFinish( Class<? extends Activity> theClass )
    {
        // The new activity is started before the current one is finished.
        navigateTo( theClass, false, null );

        currentActivity.finish();
    }

    public static void navigateTo( Class<? extends Activity> theClass )
    {
        navigateTo( theClass, true, null );
    }

    public static void navigateTo( Class<? extends Activity> theClass, Parcelable theParcelable )
    {
        navigateTo( theClass, true, theParcelable );
    }

    /**
     * With CLEAR_TOP, if theClass is already in the task, the activities above it are closed; the
     * calling activity is then finished as well.
     */
    public static void returnToRootActivity( Class<? extends Activity> theClass )
    {
        // Set the flag so the intent returns to the first activity and
        // doesn't try to instantiate a new one
        Intent intent = new Intent( currentActivity.getApplicationContext(), theClass );
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        currentActivity.removeDialog( DIALOG_LOADING_ID );
        currentActivity.startActivity( intent );
        currentActivity.finish();
    }

    /**
     * Removes the current activity's loading dialog, then starts theClass, passing the Parcelable
     * under EXTRA_PARCELABLE when one is given; the current activity is not finished here.
     */
    public static void navigateTo( Class<? extends Activity> theClass, boolean shouldIncreaseTask, Parcelable theParcelable )
    {
        Intent intent = new Intent( currentActivity.getApplicationContext(), theClass );
        if ( theParcelable != null )
        {
            intent.putExtra( EXTRA_PARCELABLE, theParcelable );
        }

        currentActivity.removeDialog( DIALOG_LOADING_ID );
        currentActivity.startActivity( intent );
    }
}
