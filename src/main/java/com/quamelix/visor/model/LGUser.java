/*
 * Keeps the logged-in user as one process-wide shared instance, created lazily by
 * getSharedInstance and dropped by resetPreviousUserData. login and createNewUser put credentials
 * on that instance, set serviceNameSelected and send a SOAP request. remoteRequestFinished parses
 * the returned id, then saves login data to SharedPreferences with the password encrypted, or
 * clears it, and adds the user to the "user" table the first time it is seen. An id of -1 means
 * nobody is logged in; while it holds, getUserId, getEmail and getPassword reload the saved
 * values. A separate data-plan flag also lives in the same preferences.
 */
package com.quamelix.visor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pririvel.commons.utils.KJSimpleCrypto;
import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.core.db.LGOrmLiteManager;
import com.quamelix.visor.net.LGRemoteRequest;
import com.quamelix.visor.utils.LGPreferences;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "user")
public class LGUser extends LGRemoteObject {

	private static final String UserIdKey = "userId";
	private static final String EmailKey = "email";
	private static final String PasswordKey = "password";
	private static final String RememberMeKey = "rememberMe";
	private static final String DataPlanKey = "DataPlanKey";

	/**
	 * Marks no logged-in user. logout and every non-null service response reset id to it before
	 * parsing.
	 */
	private static final int DEFAULT_USER_ID = -1;

	private static LGUser sharedInstance;
	private static String LOGIN_SERVICE = "login_android";
	private static String REGISTRARSE_SERVICE = "Registro_usuario";

	/**
	 * The primary key is the service's user id itself, not a generated one.
	 */
	@DatabaseField(id = true)
	private int id = DEFAULT_USER_ID;

	@DatabaseField
	private String nombre;

	@DatabaseField
	private String apellido;

	/**
	 * Not a column; it is only sent when registering.
	 */
	private int sexo;

	@DatabaseField
	private String email;
	/**
	 * Not a column; it is kept in memory and, when remembered, stored encrypted in preferences.
	 */
	private String password;

	private boolean shouldRememberMe;

	private String serviceNameSelected;
	/**
	 * Set after a successful login or registration and cleared only by resetDiffentUserLogged, so
	 * it stays true until a caller consumes it.
	 */
	private boolean isDiffentUserLogged;

	/**
	 * One-shot flag: set when insertUser adds a new row, cleared by the first
	 * shouldDisplayHelpScreen call.
	 */
	private boolean shouldDisplayHelp;

	public static void login(String theUser, String thePass,
			boolean theRememberMe, LGRemoteObjectDelegate theDelegate) {
		// Set on the shared instance before the request so that the callback takes the login
		// branch.
		getSharedInstance().serviceNameSelected = LOGIN_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("usuario", theUser);
		params.put("pass", thePass);
		getSharedInstance().email = theUser;
		getSharedInstance().password = thePass;
		getSharedInstance().shouldRememberMe = theRememberMe;
		getSharedInstance().performAsyncRequest(params, theDelegate);
	}

	public static void logout() {
		// Clears memory and writes -1 as the saved id. Saved email and password are kept only if
		// the stored remember-me flag is true.
		getSharedInstance().id = DEFAULT_USER_ID;
		getSharedInstance().email = "";
		getSharedInstance().password = "";
		getSharedInstance().resetLoginData(false);
	}

	public static boolean shouldDisplayHelpScreen() {
		// Returns true at most once after each insertion of a new user row.
		boolean currentValue = getSharedInstance().shouldDisplayHelp;
		getSharedInstance().shouldDisplayHelp = false;
		return currentValue;
	}

	/**
	 * The request and its result go through the shared instance, not theNewUser, which lends it
	 * its name and credentials. On success the shared instance takes the new id.
	 */
	public static void createNewUser(LGUser theNewUser,
			LGRemoteObjectDelegate theDelegate) {
		// shouldRememberMe is not set here, so the save-or-clear choice after registering follows
		// whatever value the instance already holds.
		getSharedInstance().serviceNameSelected = REGISTRARSE_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("nombre", theNewUser.nombre);
		params.put("apellido", theNewUser.apellido);
		params.put("sexo", String.valueOf(theNewUser.sexo));
		params.put("e_mail", theNewUser.email);
		params.put("pass", theNewUser.password);
		getSharedInstance().nombre = theNewUser.nombre;
		getSharedInstance().apellido = theNewUser.apellido;
		getSharedInstance().email = theNewUser.email;
		getSharedInstance().password = theNewUser.password;
		getSharedInstance().performAsyncRequest(params, theDelegate);
	}

	public static void resetPreviousUserData() {
		// The next getSharedInstance builds a fresh instance, which reloads from preferences on
		// its first id read.
		sharedInstance = null;
	}

	public static LGUser getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new LGUser();
		}
		return sharedInstance;
	}

	public int getUserId() {
		// Example: a fresh instance has id -1, so preferences are read; a saved id of 42 is
		// returned. With nothing saved it stays -1, and preferences are read again on every call.
		if (this.id == DEFAULT_USER_ID) {
			restoreLoginData();
		}
		return this.id;
	}

	/**
	 * While id is -1, reloads id, email and password from preferences, overwriting the in-memory
	 * values; a logged-in user keeps its own.
	 */
	public String getEmail() {
		if (this.id == DEFAULT_USER_ID) {
			restoreLoginData();
		}
		return this.email;
	}

	public String getPassword() {
		if (this.id == DEFAULT_USER_ID) {
			restoreLoginData();
		}
		return this.password;
	}

	public String getNombre() {
		return this.nombre;
	}

	public String getApellido() {
		return this.apellido;
	}

	public boolean isLoggedIn() {
		// Goes through getUserId, so this check may reload saved login data.
		return (this.getUserId() != DEFAULT_USER_ID) ? true : false;
	}

	public boolean isDiffentUserLogged() {
		return this.isDiffentUserLogged;
	}

	public void setNombre(String theNombre) {
		this.nombre = theNombre;
	}

	public void setApellido(String theApellido) {
		this.apellido = theApellido;
	}

	public void setSexo(int theSexo) {
		this.sexo = theSexo;
	}

	public void setEmail(String theEmail) {
		this.email = theEmail;
	}

	public void setPassword(String thePassword) {
		this.password = thePassword;
	}

	public void resetDiffentUserLogged() {
		isDiffentUserLogged = false;
	}

	@Override
	public void remoteRequestFinished(LGRemoteRequest request,
			AttributeContainer resultData) {
		// A null result notifies the delegate without changing any user state.
		if (resultData == null) {
			notifyDelegateRequestFinished();
		} else {
			SoapObject wrapperObj = (SoapObject) ((SoapObject) resultData)
					.getProperty(WRAPPER_TAG);
			// Reset before parsing, so a login reply without Usuarios/Usuario leaves the user
			// logged out.
			this.id = DEFAULT_USER_ID;
			if (serviceNameSelected == LOGIN_SERVICE) {
				if (wrapperObj.hasProperty("Usuarios")) {
					SoapObject usuariosObj = (SoapObject) wrapperObj
							.getProperty("Usuarios");
					if (usuariosObj.hasProperty("Usuario")) {
						SoapObject currentUser = (SoapObject) usuariosObj
								.getProperty("Usuario");
						this.id = getPropertyAsInt(currentUser, "idUsuario");
						this.nombre = getPropertyAsString(currentUser, "nombre");
						this.apellido = getPropertyAsString(currentUser,
								"apellido");
						this.email = getPropertyAsString(currentUser, "email");
					}
				}
			} else {
				// Registration reply: the id sits in NewDataSet/Usuario/Column1. Integer.valueOf
				// throws on non-numeric text, and then the delegate is not notified.
				this.id = Integer.valueOf(((SoapObject)((SoapObject) wrapperObj.getProperty("NewDataSet")).getProperty("Usuario")).getPropertyAsString("Column1"));
			}
			if (this.id != DEFAULT_USER_ID) {
				if (shouldRememberMe) {
					saveLoginData();
				} else {
					// Writes -1 as the saved id and clears the saved email, password and data-plan
					// flag.
					resetLoginData(true);
				}
				// Runs before the flag below, so shouldDisplayHelp is already decided when the
				// delegate hears of the login.
				insertUser();
				isDiffentUserLogged = true;
			}

			notifyDelegateRequestFinished();
		}
	}

	@Override
	public String getServiceName() {
		return serviceNameSelected;
	}

	// /////////////////////////////////////////////////////
	// Auxiliary methods.
	// /////////////////////////////////////////////////////

	public static void saveDataPlanOption(boolean theOption) {
		SharedPreferences settings = LGApplication.getAppContext()
				.getSharedPreferences(LGPreferences.PREFS_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(DataPlanKey, theOption);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public static boolean shouldNotDisplayDataPlan() {
		SharedPreferences settings = LGApplication.getAppContext()
				.getSharedPreferences(LGPreferences.PREFS_NAME,
						Context.MODE_PRIVATE);
		return settings.getBoolean(DataPlanKey, false);
	}

	private void saveLoginData() {
		SharedPreferences settings = LGApplication.getAppContext()
				.getSharedPreferences(LGPreferences.PREFS_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(UserIdKey, id);
		editor.putString(EmailKey, email);
		try {
			// Encrypted with a seed from a string resource. On failure the exception is rethrown
			// before commit, so none of these edits are saved.
			editor.putString(
					PasswordKey,
					KJSimpleCrypto.encrypt(LGApplication.getAppContext()
							.getString(R.string.login_crypto_pass_seed),
							password));
		} catch (Exception e) {
			Log.e("QuameLix", "LGUser - saveLoginData", e);
			throw new RuntimeException(e);
		}
		editor.putBoolean(RememberMeKey, shouldRememberMe);
		editor.commit();
	}

	private void restoreLoginData() {
		SharedPreferences settings = LGApplication.getAppContext()
				.getSharedPreferences(LGPreferences.PREFS_NAME,
						Context.MODE_PRIVATE);
		// Overwrites the in-memory id and email with the saved values or their defaults.
		this.id = settings.getInt(UserIdKey, DEFAULT_USER_ID);
		this.email = settings.getString(EmailKey, "");
		try {
			password = settings.getString(PasswordKey, "");
			// An empty string means nothing is saved; values cleared with null read back as the
			// default "". A decryption failure resets id to -1 but leaves email and password as
			// read.
			if (!password.equals("")) {
				password = KJSimpleCrypto.decrypt(LGApplication
						.getAppContext().getString(
								R.string.login_crypto_pass_seed), password);
			}
		} catch (Exception e) {
			Log.e("QuameLix", "LGUser - restoreLoginData", e);
			this.id = DEFAULT_USER_ID;
		}

	}

	private void resetLoginData(boolean shouldResetEverything) {
		SharedPreferences settings = LGApplication.getAppContext()
				.getSharedPreferences(LGPreferences.PREFS_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(UserIdKey, DEFAULT_USER_ID);

		// Reloads the flag from preferences. It decides whether credentials are cleared and
		// replaces the in-memory value.
		shouldRememberMe = settings.getBoolean(RememberMeKey, false);

		if (shouldResetEverything || !shouldRememberMe) {
			editor.putString(EmailKey, null);
			editor.putString(PasswordKey, null);
			editor.putBoolean(DataPlanKey, false);
		}
		editor.commit();
	}

	// /////////////////////////////////////////////////////
	// DB services
	// /////////////////////////////////////////////////////

	private static Dao<LGUser, Integer> getDao() throws SQLException,
			IOException {
		return LGOrmLiteManager.getDaoByClass(LGUser.class);
	}

	private boolean userExistsInDB() {
		try {
			// Queries by the shared instance's id; called from the callback, that is this same
			// object.
			List<LGUser> users = getDao().queryForEq("id", getSharedInstance().getUserId());
			return (users != null && users.size() > 0);
		} catch (Exception e) {
			Log.e("QuameLix", "LGUser - insertUser", e);
			throw new RuntimeException(e);
		}

	}

	private void insertUser() {
		try {
			// Inserts only a user not yet stored; an existing row is never updated, so changed
			// names are not saved.
			shouldDisplayHelp = !userExistsInDB();
			if (shouldDisplayHelp) {
				getDao().create(this);
			}
		} catch (Exception e) {
			Log.e("QuameLix", "LGUser - insertUser", e);
			throw new RuntimeException(e);
		}
	}

	public static LGUser getUserDataForCurrentUserLogged() {
		try {
			// Returns the stored row for the shared user's id, or null if that user was never
			// inserted.
			List<LGUser> users = getDao().queryForEq("id", getSharedInstance().getUserId());
			return (users != null && users.size() > 0) ? users.get(0) : null;
		} catch (Exception e) {
			Log.e("QuameLix", "LGUser - getUserDataForCurrentUserLogged", e);
			throw new RuntimeException(e);
		}
	}
}
