/*
 * Login dialog that also receives the result of its own login request. Each time it is shown,
 * onStart refills email and password from the shared LGUser and checks remember-me. Accept sends
 * the fields to LGUser.login with this dialog as delegate. asyncTaskFinished then dismisses on
 * success or shows a failure alert through LGActivity. The signup button closes this dialog and
 * asks the owner activity to open the signup dialog.
 */
package com.quamelix.visor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quamelix.visor.R;
import com.quamelix.visor.activities.LGActivity;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.model.LGUser;

public class LGLoginDialog extends Dialog implements LGRemoteObjectDelegate {
	
	public LGLoginDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		setContentView(R.layout.login_dialog);
		setupLayout();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EditText editTextAux;
		CheckBox checkBoxAux;
		
		editTextAux = (EditText)findViewById(R.id.LoginUserEditText);
		editTextAux.setText(LGUser.getSharedInstance().getEmail());
		editTextAux.requestFocus();
		editTextAux = (EditText)findViewById(R.id.LoginPasswordEditText);
		editTextAux.setText(LGUser.getSharedInstance().getPassword());
		
		checkBoxAux = (CheckBox)findViewById(R.id.loginRememberMeCheckbox);
		checkBoxAux.setChecked(true);
	}

	private void setupLayout() {
		Button buttonAux;
		
		buttonAux = (Button)findViewById(R.id.LoginCloseButton);
		buttonAux.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LGLoginDialog.this.dismiss();
			}
		});
		
		buttonAux = (Button)findViewById(R.id.LoginAcceptButton);
		buttonAux.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendLoginRequest();
			}
		});
		
		buttonAux = (Button)findViewById(R.id.LoginSignupButton);
		buttonAux.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getOwnerActivity returns null unless an owner was set; dialogs created through
				// Activity.showDialog get one automatically.
				dismiss();
				// dialogo de registracion
				getOwnerActivity().showDialog (LGActivity.DIALOG_SIGNUP_ID);
			}
		});
	}
	
	private void sendLoginRequest() {
		EditText editTextAux;
		CheckBox checkBoxAux;
		
		editTextAux = (EditText)findViewById(R.id.LoginUserEditText);
		String user = editTextAux.getText().toString();
		
		editTextAux = (EditText)findViewById(R.id.LoginPasswordEditText);
		String pass = editTextAux.getText().toString();
		
		checkBoxAux = (CheckBox)findViewById(R.id.loginRememberMeCheckbox);
		
		// The remember flag goes with the credentials; the outcome comes back asynchronously
		// through asyncTaskFinished.
		LGUser.login(user, pass, checkBoxAux.isChecked(),this);
	}

	@Override
	public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass){
		LGUser loginObj = LGUser.getSharedInstance();
		if( loginObj.isLoggedIn() ){
			dismiss();
		}
		else {
			LGActivity.showAlertDialog (getContext().getString(R.string.login_failed));
		}
	}
}
