package com.pririvel.commons.utils.validation;

import com.quamelix.visor.core.LGApplication;

import java.util.ArrayList;
import java.util.List;

public class KJValidatorGroup
{
    private String[]                    errors;
    private List<KJAbstractValidator>   validatorList   = new ArrayList<KJAbstractValidator>();

    // METHODS -----------------------------------------------------------------------------------------------------

    public KJValidatorGroup( int errorArrayId )
    {
        errors = LGApplication.getAppContext().getResources().getStringArray( errorArrayId );
    }

    public void addValidator( KJAbstractValidator theObject )
    {
        validatorList.add( theObject );
    }

    /**
     * Validates all of the objects. If one fails, stops validation (interrupts loop)
     * 
     * @return True if they were all successful, false if one failed.
     */
    public boolean isValidGroup()
    {
        // With no validators added, the group reports valid.
        boolean isValid = true;

        int i = 0;
        for ( KJAbstractValidator validatorAux : validatorList )
        {
            isValid = validatorAux.isValidationSuccess();

            if ( isValid == false )
            {
                // errors[i] pairs the i-th added validator with the i-th entry of the string
                // array. The array therefore needs at least as many entries as validators, in the
                // same order, or this throws ArrayIndexOutOfBoundsException.
                validatorAux.showErrorMessage( errors[i] );

                break;
            }

            i++;
        }

        return( isValid );
    }

}
