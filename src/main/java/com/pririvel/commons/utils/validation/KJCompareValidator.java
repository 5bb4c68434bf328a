/*
 * Passes when two text fields hold exactly the same text, as for a value typed twice; both views
 * must be EditText.
 */
package com.pririvel.commons.utils.validation;

import android.view.View;
import android.widget.EditText;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;

public class KJCompareValidator extends KJAbstractValidator
{
    private View objectForComparison;

    // METHODS -----------------------------------------------------------------------------------------------------

    public KJCompareValidator( View theView, View theSecondView )
    {
        super( theView );

        objectForComparison = theSecondView;
    }

    @Override
    public boolean isValidationSuccess()
    {
        String firstValue = getValueToValidate();
        String secondValue = ( (EditText) objectForComparison ).getText().toString();

        // String.equals is case-sensitive, so "Abc" against "abc" fails, while two empty fields
        // pass.
        return( firstValue.equals( secondValue ) );
    }
    
    @Override
    public String	getErrorMessage()
    {
        // Returned as the pattern that showErrorMessage formats with the field name.
        return( LGApplication.getAppContext().getString( R.string.validator_comparison ) );
    }

}
