/*
 * Main catalog screen: shows either a paged list of editions or a category view, chosen from
 * static shared state in LGEdicion and LGUser. Frame buttons, the switcher and connectivity
 * changes start remote requests, each with a new RemoteDelegate, whose completion callback reloads
 * the list, chains further edition requests, or moves to another screen depending on the class
 * that finished. A connectivity receiver listens only between onResume and onPause.
 * LGCatalogoFilteredActivity reuses this code but skips the exit prompt, the filter button, the
 * offline reload on restart and the connection toasts.
 */
package com.quamelix.visor.activities;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pririvel.commons.net.KJConnectionChangeDelegate;
import com.pririvel.commons.net.KJConnectionChangeReceiver;
import com.quamelix.visor.R;
import com.quamelix.visor.adapters.LGCatalogoListAdapter;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.customviews.LGAyudaView;
import com.quamelix.visor.customviews.catalogo.LGCatalogoListSwitcherDelegate;
import com.quamelix.visor.customviews.catalogo.LGCatalogoListSwitcherView;
import com.quamelix.visor.customviews.catalogo.LGPaginatedListView;
import com.quamelix.visor.customviews.categorias.LGCategoriasView;
import com.quamelix.visor.dialogs.LGLoginDialog;
import com.quamelix.visor.dialogs.LGRegistrarseDialog;
import com.quamelix.visor.model.LGCategoria;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGPromocion;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.model.LGSeccion;
import com.quamelix.visor.model.LGUser;

import java.lang.ref.WeakReference;
import java.util.List;

public class LGCatalogoActivity extends LGActivity {

	/**
	 * Switches between the catalog and library options; toggleButtons flips it, resetButtons is
	 * used on logout and on going offline.
	 */
	protected LGCatalogoListSwitcherView switcherView;
	private LGPaginatedListView edicionListView;
	private LGCategoriasView categoriaView;
	/**
	 * Created once per screen, so its ConnectionDelegate keeps the last connection state across
	 * pause and resume.
	 */
	private KJConnectionChangeReceiver connectionReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		connectionReceiver = new KJConnectionChangeReceiver(new ConnectionDelegate(LGCatalogoActivity.this));
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		
		// Registered on the application context, so onPause must unregister from the same context;
		// registering and unregistering must stay paired.
		getApplicationContext().registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		
		getApplicationContext().unregisterReceiver(connectionReceiver);
	}
	
	@Override
    protected void onRestart(){
        super.onRestart();
        
        resetLecturaFiles();
        
        // The list is refreshed first; when offline, the unfiltered catalog also reloads the home
        // catalog, and results arrive through RemoteDelegate.
        edicionListView.refresh();

        if(LGApplication.isOnline() == false && 
        		!(this instanceof LGCatalogoFilteredActivity)){
        	
        	LGEdicion.retrieveCatalogoHome(new RemoteDelegate(LGCatalogoActivity.this), true);
        	
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean wasHandled;
		
        // On the unfiltered catalog Back only asks before finishing; the key counts as handled
        // even if the dialog fails, so the default Back never runs there.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && 
        		!(this instanceof LGCatalogoFilteredActivity)) {

			DialogInterface.OnClickListener asyncListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					LGCatalogoActivity.this.finish();
					
				}
			};
			
        	try {
				
				LGActivity.showAlertYesNoDialog(getString(R.string.commmon_leave_app), asyncListener, getString(R.string.common_text_aceptar), getString(R.string.common_text_cancelar));
				
			} catch (Exception e) {
				
				Log.e("LgCatalogoActivity", "error levantando dialog");
			}
        	
        	wasHandled = true;
        	
        } else {
        	
        	wasHandled = super.onKeyDown(keyCode, event);
        }
         
        return wasHandled;
    }
	
	@Override
	protected int getLayoutResID() {
		
		return R.layout.catalogo;
		
	}

	@Override
	protected void setupLayout() {
		super.setupLayout();
		
		// The two views must be found before loadCatalogoList uses them; switcherView is only set
		// afterwards, so loadCatalogoList must not touch it.
		this.edicionListView = (LGPaginatedListView) findViewById(R.id.catalogoItemListView);
		this.categoriaView = (LGCategoriasView) findViewById(R.id.catalogoCategoriasView);

		this.loadCatalogoList();
		
		this.switcherView = (LGCatalogoListSwitcherView) findViewById(R.id.catalogoSwitcherView);
		this.switcherView.setDelegate(new SwitcherDelegate(LGCatalogoActivity.this));
	}
	
	@Override
	protected void setupCommonFrame() {
		
		super.setupCommonFrame();

		// Wires either the logout or the login button by the login state at this moment;
		// reloadCatalogo calls it again after the user changes.
		this.setupFrameFirstButton();

		getCommonFrame().getInfoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	LGCatalogoActivity.this.showDialog(DIALOG_ABOUT_ID);
            }
        });
		
		getCommonFrame().getPromocionesButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Promotions need a connection and a logged-in user; the result arrives as
            	// LGPromocion and opens the promotions screen.
            	if (LGApplication.isOnline()) {
                	
            		if (LGUser.getSharedInstance().isLoggedIn()) {

            			LGPromocion.retrieveAllPromociones(new RemoteDelegate(LGCatalogoActivity.this));            			
						
					} else {
						
						LGCatalogoActivity.this.showDialog(DIALOG_LOGIN_ID);
					}					            		
            	} else {
            		
            		showAlertDialog(getApplicationContext().getString(R.string.offline_not_available));
            	}
			}
        });

		getCommonFrame().getCarritoButton().setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
			
            	// The cart follows the same rules as promotions but opens its screen straight away
            	// without a request.
            	if (LGApplication.isOnline()) {
                	
            		if (LGUser.getSharedInstance().isLoggedIn()) {

            			LGCatalogoActivity.navigateTo(LGCarritoActivity.class);

					} else {
						
						LGCatalogoActivity.this.showDialog(DIALOG_LOGIN_ID);
					}					            		
            	} else {
            		
            		showAlertDialog(getApplicationContext().getString(R.string.offline_not_available));
            	}            	
			}
        });

		// Protected hook, so a subclass can wire the filter button differently.
		setupFrameForActivityVersion();
	}
	
	@Override
	protected String getActivityTitle() {
		
		return "";
	}
	
	@Override
	protected void dialogWasDismissed(DialogInterface theDialog) {
		
		LGUser user = LGUser.getSharedInstance();
		// Only a login or registration dialog that leaves a different user logged in resets that
		// flag, flips the switcher and reloads the catalog.
		if ((theDialog instanceof LGLoginDialog || theDialog instanceof LGRegistrarseDialog) &&
				user.isLoggedIn() && user.isDiffentUserLogged()) {

			user.resetDiffentUserLogged();
			switcherView.toggleButtons();
			reloadCatalogo();			
		}
		
	}
	
	private void loadCatalogoList() {

		// In library mode the unfiltered catalog shows categories and hides the filter button; the
		// filtered screen always shows the edition list and never shows that button.
		if (LGEdicion.isBibliotecaDisplayed() && !(this instanceof LGCatalogoFilteredActivity)) {
			
			edicionListView.setVisibility(View.GONE);
			categoriaView.setVisibility(View.VISIBLE);			
			getCommonFrame().getFiltrosButton().setVisibility(View.GONE);
			// The list adapter is reset even when the list is hidden, so no stale editions remain
			// behind the categories.
			edicionListView.resetAdapter();
			categoriaView.setupCategoriaList();
			
		} else {
			
			categoriaView.setVisibility(View.GONE);
			edicionListView.setVisibility(View.VISIBLE);			
			if (!(this instanceof LGCatalogoFilteredActivity)) {
				getCommonFrame().getFiltrosButton().setVisibility(View.VISIBLE);
			}
			
			List<LGEdicion> edicionList = LGEdicion.getSharedInstance().getEdiciones();
			edicionListView.resetAdapter();
			// The adapter is built over the shared edition list from LGEdicion, which earlier
			// requests have filled.
			edicionListView.setAdapter(new LGCatalogoListAdapter(getApplicationContext(), R.layout.catalogo_item_list_view, edicionList));
			
		}
}
	
	private void setupFrameFirstButton() {
		
		if (LGUser.getSharedInstance().isLoggedIn()) {
			
			getCommonFrame().getLogoutButton().setOnClickListener(new View.OnClickListener() {
				
	            @Override
	            public void onClick(View v) {
	            	
	            	if (LGApplication.isOnline()) {
	                	
	                	LGCatalogoActivity.this.logout();
	            		
	            	} else {
	            		
	            		showAlertDialog(getApplicationContext().getString(R.string.offline_not_available));
	            	}
				}
	        });
			
		} else {
		
			getCommonFrame().getLoginButton().setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                	
                	LGCatalogoActivity.this.showDialog(DIALOG_LOGIN_ID);
    			}
            });
		}
	}
	
	protected void setupFrameForActivityVersion() {

			getCommonFrame().getFiltrosButton().setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	
	            	if (LGApplication.isOnline()) {
	                	
	            		// The categories result arrives as LGCategoria; outside library mode
	            		// RemoteDelegate's last branch opens the categories screen.
	            		LGCategoria.retrieveCategorias(new RemoteDelegate(LGCatalogoActivity.this));
	            		
	            	} else {
	            		
	            		showAlertDialog(getApplicationContext().getString(R.string.offline_not_available));
	            	}
				}
	        });
	}
	
	private void logout() {
		
		LGUser.logout();

		// Clearing the selected edition keeps the home reload from reopening the previous user's
		// edition.
		LGEdicion.getSharedInstance().setEdicionSelected(null);
		
		switcherView.resetButtons();
		reloadCatalogo();
		
	}
	
	private void reloadCatalogo() {

		setupFrameFirstButton();

		edicionListView.resetAdapter();
		
		// The loading dialog started here is hidden by RemoteDelegate only when no edition is
		// selected; the other paths go to another screen or continue the chain.
		showLoadingDialog();
		
		LGEdicion.retrieveCatalogoHome(new RemoteDelegate(LGCatalogoActivity.this), false);			
	}
	
	private void displayAyudaScreen() {
		
		// The help overlay is added on top of the root layout only for a logged-in user when
		// LGUser says it should be shown.
		if (LGUser.getSharedInstance().isLoggedIn() && LGUser.shouldDisplayHelpScreen()) {
			
			LGAyudaView ayudaView = new LGAyudaView(this.getApplicationContext());
	        ViewGroup root = (ViewGroup) this.findViewById(R.id.commonRootLayout);
	        root.addView(ayudaView);
		} 
	}
	
	/**
	 * One instance is passed as this to the chained edition requests, so edicionToOpen survives
	 * from one step to the next.
	 */
	private static class RemoteDelegate implements LGRemoteObjectDelegate {
		
		private WeakReference<LGCatalogoActivity> activityReference;
		private LGEdicion edicionToOpen;
		
		private RemoteDelegate(LGCatalogoActivity theActivity) {
			
			this.activityReference = new WeakReference<LGCatalogoActivity>(theActivity);
		}
		
		@Override
		public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
			
			// An edition result, or a category result while the library is shown, goes through the
			// selected-edition chain below.
			if (theCalledClass.equals(LGEdicion.class) || 
					(theCalledClass.equals(LGCategoria.class) && 
							LGEdicion.isBibliotecaDisplayed())) {
				
				LGEdicion edicionSelected = LGEdicion.getSharedInstance().getEdicionSelected();
				
				if (edicionSelected == null) {
					
					LGActivity.hideLoadingDialog();
					
				} else if (this.edicionToOpen == null && 
						edicionSelected.getServiceName() == null) {
					
					this.edicionToOpen = edicionSelected;
					edicionSelected.retrieveEdicionByUserIdAndEdicionId(this);
					
				} else if (edicionSelected.getServiceName() == LGEdicion.GET_EDICION_BY_USER_ID_SERVICE) {
					
					LGEdicion.getSharedInstance().setEdicionSelected(null);
					
					LGEdicion.retrieveEdicionDetail(edicionSelected.getId(), this, false);
					
					return;
					
				} else if (LGEdicion.getSharedInstance().getServiceName() == LGEdicion.GET_EDICION_DETAIL_SERVICE) {
					
					LGEdicion.setComingFromCatalogo(true);
					LGActivity.navigateTo(LGDetalleActivity.class);
					
					return;
				}

				// Reached when no edition is selected, after step one, or when no step matches; a
				// filtered screen returns to the root catalog, the root reloads its list.
				LGCatalogoActivity activity = this.activityReference.get();
				
				if (activity != null) {
					
					if (activity instanceof LGCatalogoFilteredActivity) {
						
						returnToRootActivity(LGCatalogoActivity.class);
	
					} else {
					
						activity.loadCatalogoList();
						activity.displayAyudaScreen();
					}
				}
				
			} else if (theCalledClass.equals(LGPromocion.class)) {
				
				LGActivity.navigateTo(LGPromocionActivity.class);
				
			} else if (theCalledClass.equals(LGSeccion.class)) {
				
				LGActivity.hideLoadingDialog();
				this.edicionToOpen = null;
				LGActivity.navigateTo(LGLecturaActivity.class);
				
			} else {
				
				LGActivity.navigateTo(LGCategoriasActivity.class);
			}
		}
	}
	
	private static class SwitcherDelegate implements LGCatalogoListSwitcherDelegate {

		private WeakReference<LGCatalogoActivity> activityReference;
		
		public SwitcherDelegate(LGCatalogoActivity theActivity) {
			this.activityReference = new WeakReference<LGCatalogoActivity>(theActivity);
		}
		
		@Override
		public void catalogoOptionSelected() {
			
			// The catalog option needs a connection; the library option below needs a logged-in
			// user instead.
			if (!LGApplication.isOnline()) {
				
				LGActivity.showAlertDialog(LGApplication.getAppContext().getString(R.string.offline_not_available));
				
			} else {
			
				LGCatalogoActivity activity = this.activityReference.get();
			
				if (activity != null) {
				
					// The adapter is emptied and the switcher flipped before the request, so the
					// old list does not stay up while the new one loads.
					activity.edicionListView.resetAdapter();
					activity.switcherView.toggleButtons();
					
					LGEdicion.retrieveEdicionesAComprarAndResetPage(LGUser.getSharedInstance().getUserId(), new RemoteDelegate(activity));
				}
			}
		}

		@Override
		public void bibliotecaOptionSelected() {
			
			LGCatalogoActivity activity = this.activityReference.get();
			
			if (activity != null) {
				
				if (!LGUser.getSharedInstance().isLoggedIn()) {
					
					activity.showDialog(DIALOG_LOGIN_ID);
					
				} else {
					
					activity.edicionListView.resetAdapter();
					activity.switcherView.toggleButtons();
					LGEdicion.retrieveCatalogoHome(new RemoteDelegate(activity), true);
				}
			}
		}
		
	}
	
	private static class ConnectionDelegate implements KJConnectionChangeDelegate {
		
		private WeakReference<LGCatalogoActivity> activityReference;
		private boolean lastStatus;
		private boolean isActivityBeingCreated;
		
		private ConnectionDelegate(LGCatalogoActivity theActivity) {
			
			this.activityReference = new WeakReference<LGCatalogoActivity>(theActivity);
			this.isActivityBeingCreated = true;
		}

		@Override
		public void connectionHasChanged(boolean isAppOnline) {
			// The first callback only records the state and shows a toast without reloading, since
			// setupLayout has already loaded the list.
			if (this.isActivityBeingCreated) {
				
				this.isActivityBeingCreated = false;
				this.lastStatus = isAppOnline;
				
				showToast(isAppOnline);
				
			} else {
				
				LGCatalogoActivity activity = this.activityReference.get();
				
				// Only an actual change acts: with lastStatus true and a false callback, the
				// switcher resets, the home catalog reloads and an offline toast shows; a second
				// false does nothing.
				if ((lastStatus != isAppOnline) && (activity != null)) {

					if (isAppOnline == false) {
						
						activity.switcherView.resetButtons();
					}
					
					LGEdicion.retrieveCatalogoHome(new RemoteDelegate(activity), true);
					
					showToast(isAppOnline);
				}
				// The state is recorded even when the screen is gone, so the next callback
				// compares against the latest value.
				this.lastStatus = isAppOnline;
			}
		}
		
		private void showToast(boolean isAppOnline) {
			
			LGCatalogoActivity activity = this.activityReference.get();
			
			// The toast shows on the unfiltered catalog or when the screen is gone, appending
			// "online" or "offline" to the loading text.
			if (activity == null || !(activity instanceof LGCatalogoFilteredActivity)) {
				
				Toast.makeText(LGApplication.getAppContext(), LGApplication.getAppContext().getString(R.string.cargando_version_) + (isAppOnline ? "online" : "offline"), Toast.LENGTH_SHORT).show();
			}
		}	
	}
}
