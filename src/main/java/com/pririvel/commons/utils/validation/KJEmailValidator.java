/*
 * Accepts a view's value only when the whole value matches Android's e-mail address pattern, and
 * otherwise gives the app's e-mail error text.
 */
package com.pririvel.commons.utils.validation;

import android.util.Patterns;
import android.view.View;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;

public class KJEmailValidator extends KJAbstractValidator
{
    // METHODS -----------------------------------------------------------------------------------------------------

    public KJEmailValidator( View theView )
    {
        super( theView );
    }

    @Override
    public boolean isValidationSuccess()
    {
        // matches() needs the entire value to fit the pattern, so an address with extra text
        // around it fails.
        return( Patterns.EMAIL_ADDRESS.matcher( getValueToValidate() ).matches() );
    }
    
    @Override
    public String	getErrorMessage()
    {
        return( LGApplication.getAppContext().getString( R.string.validator_email ) );
    }

}
