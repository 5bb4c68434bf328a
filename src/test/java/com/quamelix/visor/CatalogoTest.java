/*
 * Drives the app's root catalogue through the host inherited from AppTestCase: each test launches
 * with AppHost.launch(), stores the result in the host field, acts through host clicks, scrolling
 * or back presses, and asserts on the top activity and its views. The tests cover the anonymous
 * first page of 25 covers, a narrow screen, the page that follows on scrolling to the end, the
 * categories screen and its filtered grid, and the prompt shown before leaving the app.
 */
package com.quamelix.visor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quamelix.visor.activities.LGCatalogoActivity;
import com.quamelix.visor.activities.LGCatalogoFilteredActivity;
import com.quamelix.visor.activities.LGCategoriasActivity;
import com.quamelix.visor.customviews.catalogo.LGCatalogoItemView;
import com.quamelix.visor.customviews.categorias.LGCategoriaItemView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1, 2, 7 and 17: start, the catalogue grid and its pages, categories, leaving the app. */
public class CatalogoTest extends AppTestCase {

    @Test
    public void anonymousStartShowsEditionsForSaleWithCovers() {
        host = AppHost.launch();

        assertTrue(host.top() instanceof LGCatalogoActivity);
        // An anonymous start hides the categories view, so the root screen shows the catalogue
        // list rather than the library.
        assertEquals(View.GONE, host.view(R.id.catalogoCategoriasView).getVisibility());
        assertEquals(25, gridSize());
        List<LGCatalogoItemView> cells = gridCells();
        // Cells are ordered newest first: the first cell is dated 22 Nov 2026 and the second 12
        // Nov 2026.
        assertEquals("LETRAS DEL PLATA", text(cells.get(0), R.id.catalogoItemTitleText));
        assertEquals("22 Nov 2026", text(cells.get(0), R.id.catalogoItemDateText));
        assertEquals("12 Nov 2026", text(cells.get(1), R.id.catalogoItemDateText));
        ImageView cover = cells.get(0).findViewById(R.id.imageViewContainer);
        assertNotNull("the cover was loaded", bitmap(cover));
    }

    @Test
    @Config(qualifiers = "w180dp-h600dp")
    public void aScreenNarrowerThanACoverShowsOneCoverARow() {
        host = AppHost.launch();
        // The count is read straight from the list's adapter and must still be 25, the same as on
        // the default screen, so the narrow layout keeps every edition.
        assertEquals(25, ((ListView) host.view(R.id.catalogoItemListView)).getAdapter().getCount());
        assertEquals("LETRAS DEL PLATA", text(gridCells().get(0), R.id.catalogoItemTitleText));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        host = AppHost.launch();
        ListView list = host.view(R.id.catalogoItemListView);

        // Selecting the last position, 24 of 0 to 24, reaches the end of the list; after
        // host.run() the grid grows from 25 to 31, so the next page adds 6 editions.
        list.setSelection(list.getAdapter().getCount() - 1);
        host.run();

        assertEquals(31, gridSize());
    }

    @Test
    public void filterOpensCategoriesAndACategoryShowsItsEditions() {
        host = AppHost.launch();
        host.click(R.id.commonFrameFiltrosButton);

        assertTrue(host.top() instanceof LGCategoriasActivity);
        assertEquals("Categorías", text(R.id.commonFrameTitle));
        // CULTURA is found by its label, and its count text of "10" matches the 10 cells the
        // filtered grid shows below.
        LGCategoriaItemView cultura = category(host.view(R.id.categoriasView), "CULTURA");
        assertEquals("10", text(cultura, R.id.categoriaItemCountText));

        host.click(cultura);
        assertTrue(host.top() instanceof LGCatalogoFilteredActivity);
        assertEquals("CULTURA", text(R.id.commonFrameTitle));
        // The filtered grid hides the catalogue and library switcher.
        assertEquals(View.GONE, host.view(R.id.catalogoSwitcherView).getVisibility());
        assertEquals(10, gridSize());
        for (LGCatalogoItemView cell : gridCells()) {
            assertEquals("LETRAS DEL PLATA", text(cell, R.id.catalogoItemTitleText));
        }

        // The first frame button returns to the categories, and back from there reaches the root;
        // comparing the exact class excludes any subclass of LGCatalogoActivity.
        host.click(R.id.commonFrameFirstButton);
        assertTrue(host.top() instanceof LGCategoriasActivity);
        host.back();
        assertEquals(LGCatalogoActivity.class, host.top().getClass());
    }

    @Test
    public void backOnTheRootCatalogueAsksBeforeLeaving() {
        host = AppHost.launch();
        Activity root = host.top();

        host.back();
        assertEquals(string(R.string.commmon_leave_app), host.latestAlertMessage());
        // The negative button only dismisses the prompt: the root is not finishing afterwards, so
        // the next back press asks again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run();
        assertFalse(root.isFinishing());

        host.back();
        // Accepting the same prompt finishes the root activity, which is how the app is left.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertTrue(root.isFinishing());
    }
}
