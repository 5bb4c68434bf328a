package com.quamelix.visor;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelix.visor.customviews.catalogo.LGCatalogoItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the job tests: each drives the app through its own screens and views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    protected static final String EMAIL = "lector@example.com";
    protected static final String PASSWORD = "clave123";

    protected AppHost host;

    protected Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Opens the login dialog from the frame's first button and logs in. */
    protected void login(String email, String password, boolean rememberMe) {
        host.click(R.id.commonFrameFirstButton);
        submitLogin(email, password, rememberMe);
    }

    /** Fills the login dialog that is showing and accepts it. */
    protected void submitLogin(String email, String password, boolean rememberMe) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.LoginUserEditText)).setText(email);
        ((EditText) dialog.findViewById(R.id.LoginPasswordEditText)).setText(password);
        ((android.widget.CheckBox) dialog.findViewById(R.id.loginRememberMeCheckbox)).setChecked(rememberMe);
        host.click(dialog.findViewById(R.id.LoginAcceptButton));
    }

    /** The catalogue grid's cells that show an edition, in order. */
    protected List<LGCatalogoItemView> gridCells() {
        List<LGCatalogoItemView> cells = new ArrayList<>();
        collectCells(host.view(R.id.catalogoItemListView), cells);
        return cells;
    }

    private static void collectCells(View view, List<LGCatalogoItemView> cells) {
        if (view instanceof LGCatalogoItemView) {
            if (view.getVisibility() == View.VISIBLE) {
                cells.add((LGCatalogoItemView) view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCells(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    /** The text of a view on the top activity. */
    protected String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Logs in, shows the catalogue of editions for sale and opens the first one's detail. */
    protected void openFirstDetail() {
        host = AppHost.launch();
        login(EMAIL, PASSWORD, true);
        host.click(R.id.catalogoListSwitcherCatalogo);
        host.click(gridCells().get(0).findViewById(R.id.catalogoItemAsyncImageView));
    }

    protected String string(int id) {
        return host.top().getString(id);
    }

    protected int gridSize() {
        ListView list = host.view(R.id.catalogoItemListView);
        return ((com.quamelix.visor.adapters.LGCatalogoListAdapter) list.getAdapter()).getListSize();
    }
}
