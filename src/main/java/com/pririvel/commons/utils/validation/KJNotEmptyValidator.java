/*
 * Fails when a text field holds no characters at all, and shows a not-empty message.
 */
package com.pririvel.commons.utils.validation;

import android.view.View;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;

public class KJNotEmptyValidator extends KJAbstractValidator
{
    // METHODS -----------------------------------------------------------------------------------------------------

    public KJNotEmptyValidator( View theView )
    {
        super( theView );
    }

    @Override
    public boolean isValidationSuccess()
    {
        // Only a zero-length value fails; a value of spaces alone, such as "  ", passes.
        return( !getValueToValidate().equals( "" ) );
    }
    
    @Override
    public String	getErrorMessage()
    {
        // Used as the pattern that showErrorMessage formats with the field name.
        return( LGApplication.getAppContext().getString( R.string.validator_not_empty ) );
    }

}
