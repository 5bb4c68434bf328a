package com.quamelix.visor;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelix.visor.customviews.catalogo.LGCatalogoItemView;
import com.quamelix.visor.customviews.categorias.LGCategoriaItemView;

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
        return shownViews(host.view(R.id.catalogoItemListView), LGCatalogoItemView.class);
    }

    /** The category cell with that name under root. */
    protected static LGCategoriaItemView category(View root, String name) {
        for (LGCategoriaItemView cell : shownViews(root, LGCategoriaItemView.class)) {
            if (text(cell, R.id.categoriaItemNameText).equals(name)) {
                return cell;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** The views of that type under root that a user sees, in layout order. */
    private static <T extends View> List<T> shownViews(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shownViews(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The picture an image view shows; null where its image did not load (a failed load shows an empty drawable). */
    protected static Bitmap bitmap(View imageView) {
        Object drawable = ((ImageView) imageView).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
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
        openFirstDetail(true);
    }

    protected void openFirstDetail(boolean rememberMe) {
        host = AppHost.launch();
        login(EMAIL, PASSWORD, rememberMe);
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
