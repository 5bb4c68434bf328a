/*
 * Sign-up form that validates its fields and then creates a user. setupLayout fills the sex
 * spinner from a resource array, wires cancel and accept, and builds one validator group over the
 * fields. Accept builds an LGUser only when the whole group is valid, then calls
 * LGUser.createNewUser with this dialog as delegate. asyncTaskFinished dismisses once the shared
 * user is logged in, otherwise it shows a failure alert. onStop clears the form, so every
 * reopening starts blank.
 */
package com.quamelix.visor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pririvel.commons.utils.validation.KJCompareValidator;
import com.pririvel.commons.utils.validation.KJEmailValidator;
import com.pririvel.commons.utils.validation.KJNotEmptyValidator;
import com.pririvel.commons.utils.validation.KJValidatorGroup;
import com.quamelix.visor.R;
import com.quamelix.visor.activities.LGActivity;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.model.LGUser;

public class LGRegistrarseDialog extends Dialog implements LGRemoteObjectDelegate {
	
	/**
	 * Built once in setupLayout over the EditText instances, so each check reads their current
	 * text.
	 */
	private KJValidatorGroup validatorGroup;
	
	public LGRegistrarseDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		setContentView(R.layout.registrarse_dialog);
		setupLayout();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EditText editAux;
		editAux = (EditText)findViewById(R.id.registrarseNombreEditText);
		// Focus returns to the name field before clearing, so the next showing starts there.
		editAux.requestFocus();
		cleanEditText(R.id.registrarseNombreEditText);
		cleanEditText(R.id.registrarseApellidoEditText);
		cleanEditText(R.id.registrarseEmailEditText);
		cleanEditText(R.id.registrarseEmailConfirmEditText);
		cleanEditText(R.id.registrarsePassEditText);
		cleanEditText(R.id.registrarsePassConfirmEditText);
		Spinner sexoSpinner = (Spinner)findViewById(R.id.registrarseSexoSpinner);
		// Puts the spinner back on its first entry, which sendLoginRequest maps to sex value 1.
		sexoSpinner.setSelection(0);
	}
	
	private void setupLayout() {
		Button buttonAux;
		
		// The window resizes when the soft keyboard opens, so lower fields and the buttons stay
		// reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		Spinner sexoSpinner = (Spinner)findViewById(R.id.registrarseSexoSpinner);
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.sexos, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    sexoSpinner.setAdapter(adapter);
		
		buttonAux = (Button)findViewById(R.id.registrarseCancelButton);
		buttonAux.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LGRegistrarseDialog.this.dismiss();
			}
		});
		
		buttonAux = (Button)findViewById(R.id.registrarseAcceptButton);
		buttonAux.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendLoginRequest();
			}
		});
		
		// Rules in order: name and surname not empty, email well-formed, email equals its
		// confirmation, password not empty, password equals its confirmation.
		validatorGroup = new KJValidatorGroup (R.array.registrarse_errors);
		//TODO utilizar los strings para validadores
		validatorGroup.addValidator (new KJNotEmptyValidator (findEditText (R.id.registrarseNombreEditText)));
		validatorGroup.addValidator (new KJNotEmptyValidator (findEditText (R.id.registrarseApellidoEditText)));
		validatorGroup.addValidator (new KJEmailValidator (findEditText (R.id.registrarseEmailEditText)));
		validatorGroup.addValidator (new KJCompareValidator (findEditText (R.id.registrarseEmailEditText), findEditText (R.id.registrarseEmailConfirmEditText)));
		validatorGroup.addValidator (new KJNotEmptyValidator (findEditText (R.id.registrarsePassEditText)));
		validatorGroup.addValidator (new KJCompareValidator (findEditText (R.id.registrarsePassEditText), findEditText (R.id.registrarsePassConfirmEditText)));
	}
	
	private EditText findEditText (int theEditTextResource) {
		return (EditText)findViewById (theEditTextResource);
	}
	
	private String getTextFromEditText (int theEditTextResource) {
		EditText editTextAux = findEditText (theEditTextResource);
		String aux = editTextAux.getText().toString();
		return aux;
	}
	
	private void cleanEditText (int theEditTextResource) {
		findEditText (theEditTextResource).setText("");
	}
	
	/**
	 * Registration, not login: when any validator fails, no request is sent from here.
	 */
	private void sendLoginRequest() {
		if( validatorGroup.isValidGroup() ){
			LGUser newUser = new LGUser();
			newUser.setNombre(getTextFromEditText(R.id.registrarseNombreEditText));
			newUser.setApellido(getTextFromEditText (R.id.registrarseApellidoEditText));
			newUser.setEmail(getTextFromEditText(R.id.registrarseEmailEditText));
			// Only the primary email and password are stored; the confirmation fields only feed
			// the compare validators.
			newUser.setPassword(getTextFromEditText(R.id.registrarsePassEditText));
			
			Spinner sexoSpinner = (Spinner)findViewById(R.id.registrarseSexoSpinner);
			//TODO enum de sexos
			newUser.setSexo((int)(sexoSpinner.getSelectedItemId() + 1L));
			
			LGUser.createNewUser(newUser,this);
		}
	}
	
	@Override
	public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
		
		LGUser loginObj = LGUser.getSharedInstance();
		if( loginObj.isLoggedIn() ){
			dismiss();
		}
		else {
			LGActivity.showAlertDialog (getContext().getString(R.string.registracion_failed));
		}
	}
}
