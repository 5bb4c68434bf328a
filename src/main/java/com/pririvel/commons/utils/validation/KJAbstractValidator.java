/*
 * Base for single-field checks: subclasses decide pass or fail and give a message pattern, which
 * showErrorMessage formats with the field name and shows as an alert.
 */
package com.pririvel.commons.utils.validation;

import android.view.View;
import android.widget.EditText;

import com.quamelix.visor.activities.LGActivity;

public abstract class KJAbstractValidator
{
    private View	objectToValidate;
    
    // METHODS -----------------------------------------------------------------------------------------------------
    
    public KJAbstractValidator( View theView )
    {
        objectToValidate	= theView;
    }
    
    /**
     * Override this to perform specific validations.
     */
    public abstract boolean	isValidationSuccess();
    
    public abstract String	getErrorMessage();
    
    public void showErrorMessage( String objectName )
    {
        LGActivity.showAlertDialog( String.format( getErrorMessage(), objectName ) );
    }
    
    protected String getValueToValidate()
    {
        // The view given to the constructor must be an EditText, or this cast fails.
        return( ( (EditText)objectToValidate ).getText().toString() );
    }

}
