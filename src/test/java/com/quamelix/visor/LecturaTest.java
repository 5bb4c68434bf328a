/*
 * Tests the reading screen and the library without a connection. Tests log in, open a library
 * category by its label and pick a cell by its date text; read() follows that path to the edition
 * of 2 Nov 2026 in NATURALEZA. Page turns are made by dispatching separate touch events to the
 * page view and then idling the main looper for a second so animations finish. Losing the network
 * is simulated by replacing the active NetworkInfo and, when asked, broadcasting the change;
 * assertions then check the root catalogue reload, offline counts of downloaded editions, and
 * opening and deleting a download.
 */
package com.quamelix.visor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.pririvel.commons.utils.KJFileCache;
import com.quamelix.visor.activities.LGCatalogoActivity;
import com.quamelix.visor.activities.LGCatalogoFilteredActivity;
import com.quamelix.visor.activities.LGLecturaActivity;
import com.quamelix.visor.customviews.catalogo.LGCatalogoItemView;
import com.quamelix.visor.customviews.categorias.LGCategoriaItemView;
import com.quamelix.visor.model.LGEdicionByUser;
import com.quamelix.visor.model.LGUser;
import com.quamelix.visor.utils.LGStringUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 13: reading an edition, and the library without a connection. */
public class LecturaTest extends AppTestCase {

    /** Logs in and opens the library's category with that name. */
    protected void openLibraryCategory(String name) {
        host = AppHost.launch();
        login(EMAIL, PASSWORD, false);
        host.click(category(host.view(R.id.categoriaViewListView), name));
        // The category click must land on a filtered grid, checked before the caller goes on.
        assertTrue(host.top() instanceof LGCatalogoFilteredActivity);
    }

    /**
     * Dates are matched exactly against each cell's date text, such as "2 Nov 2026"; the first
     * match wins, and no match fails the test instead of returning null.
     */
    protected LGCatalogoItemView cellWithDate(String date) {
        for (LGCatalogoItemView cell : gridCells()) {
            if (text(cell, R.id.catalogoItemDateText).equals(date)) {
                return cell;
            }
        }
        throw new AssertionError("no cell dated " + date);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and metaState is 0; a gesture is built from
        // separate DOWN, MOVE and UP calls, each a new event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Opens Revista Andina of 2 Nov 2026 (edition 111, 4 pages and 2 sections) from the library. */
    private LGLecturaActivity read() {
        openLibraryCategory("NATURALEZA");
        host.click(cellWithDate("2 Nov 2026").findViewById(R.id.catalogoItemAsyncImageView));
        // The cast expects the reading activity on top; any other screen fails here with a
        // ClassCastException.
        return (LGLecturaActivity) host.top();
    }

    private void waitAnimations() {
        // Idling one second of looper time lets delayed animation steps run before host.run().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.run();
    }

    @Test
    public void readingDownloadsTheEditionShowsPagesAndMarksItDownloaded() {
        read();
        View page = host.view(R.id.lecturaItemView);
        assertEquals("REVISTA ANDINA", text(R.id.commonFrameTitle));
        assertEquals(View.GONE, host.view(R.id.lecturaItemProgressBar).getVisibility());
        assertNotNull(bitmap(host.view(R.id.lecturaItemRightPageImageView)));
        // Page numbers read current over total: 1/4 for this four-page edition.
        assertEquals("1/4", text(R.id.commonFramePageNumberTextView));

        Gallery preview = host.view(R.id.lecturaPreviewBarGallery);
        // The preview bar holds 3 items for the 4 pages; the section button switches it to the 2
        // sections.
        assertEquals(3, preview.getAdapter().getCount());
        host.click(R.id.lecturaSeccionButton);
        assertEquals(2, preview.getAdapter().getCount());

        // A section of 3 pages spreads over 2 items: pages 0-1 and 2-3
        preview.performItemClick(null, 0, 0);
        host.run();
        assertEquals(2, preview.getAdapter().getCount());
        // Choosing section 0 keeps 2 preview items and numbers pages within its 3 pages, 1/3;
        // lecturaCuerpoPrincipalButton then returns to the whole edition.
        assertEquals("1/3", text(R.id.commonFramePageNumberTextView));
        host.click(R.id.lecturaCuerpoPrincipalButton);

        // A drag from x 800 to 300, 500 pixels right to left, turns forward from 1/4 to 3/4.
        touch(page, MotionEvent.ACTION_DOWN, 800, 300);
        touch(page, MotionEvent.ACTION_MOVE, 300, 310);
        touch(page, MotionEvent.ACTION_UP, 300, 310);
        waitAnimations();
        assertEquals("3/4", text(R.id.commonFramePageNumberTextView));

        View frame = host.view(R.id.commonFrameInclude);
        // After the turn the frame is INVISIBLE; a tap, DOWN and UP at the same point x 500, makes
        // it VISIBLE again.
        assertEquals(View.INVISIBLE, frame.getVisibility());
        touch(page, MotionEvent.ACTION_DOWN, 500, 300);
        touch(page, MotionEvent.ACTION_UP, 500, 300);
        waitAnimations();
        assertEquals(View.VISIBLE, frame.getVisibility());

        // The last spread shows its only page, 4, once the sections too are in
        touch(page, MotionEvent.ACTION_DOWN, 800, 300);
        touch(page, MotionEvent.ACTION_MOVE, 300, 310);
        touch(page, MotionEvent.ACTION_UP, 300, 310);
        waitAnimations();
        assertEquals(View.GONE, host.view(R.id.lecturaItemProgressBar).getVisibility());
        assertNotNull(bitmap(host.view(R.id.lecturaItemLeftPageImageView)));

        // The user's record for edition 111 is marked downloaded, and host.server counts exactly
        // one download of it, so the page turns fetched nothing more.
        LGEdicionByUser record = LGEdicionByUser.getEdicionByUser(111, LGUser.getSharedInstance().getUserId());
        assertTrue(record.isDownloaded());
        assertEquals(1, host.server.downloadCount(1, 111));

        // Sharing works from the reading screen too
        host.click(R.id.commonFrameSecondButton);
        host.click(latestDialog().findViewById(R.id.shareTwitterButton));
        // The last external intent is the one just added; its text joins the reading title and the
        // long date.
        Intent twitter = host.externalIntents().get(host.externalIntents().size() - 1);
        assertEquals("REVISTA ANDINA - 2 Noviembre 2026", twitter.getData().getQueryParameter("text"));
    }

    /** Sets the active network (null: none) and, if asked, broadcasts the change as the system does. */
    private void setNetwork(NetworkInfo network, boolean tellTheApp) {
        // A null network leaves none active; without the sticky broadcast only the manager's state
        // changes, and the app hears of it only when it checks.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        if (tellTheApp) {
            host.top().getApplicationContext().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        host.run();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void aConnectivityChangeOnALibraryCategoryReturnsToTheRootCatalogue() {
        openLibraryCategory("ACTUALIDAD");
        // The online NetworkInfo is kept before going offline so it can be restored.
        NetworkInfo online = connectivity().getActiveNetworkInfo();

        setNetwork(null, true);
        // Losing the network returns from the filtered category to the root catalogue with the
        // offline toast.
        assertEquals(LGCatalogoActivity.class, host.top().getClass());
        assertEquals("Cargando versión offline", ShadowToast.getTextOfLatestToast());
        // Offline the library counts only downloaded editions: none here
        assertEquals("", text(category(host.view(R.id.catalogoCategoriasView), "ACTUALIDAD"), R.id.categoriaItemCountText));

        // Restoring it reloads online, ACTUALIDAD counts 1 again, and back asks before leaving, as
        // the root catalogue does.
        setNetwork(online, true);
        assertEquals(LGCatalogoActivity.class, host.top().getClass());
        assertEquals("Cargando versión online", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(category(host.view(R.id.catalogoCategoriasView), "ACTUALIDAD"), R.id.categoriaItemCountText));
        host.back();
        assertEquals(string(R.string.commmon_leave_app), host.latestAlertMessage());
    }

    @Test
    public void offlineTheLibraryComesFromTheDatabaseAndADownloadedEditionOpens() {
        read();
        // Two first-button clicks go from reading back through the category to the root catalogue.
        host.click(R.id.commonFrameFirstButton);
        host.click(R.id.commonFrameFirstButton);
        assertTrue(host.top() instanceof LGCatalogoActivity);

        setNetwork(null, true);

        assertEquals("Cargando versión offline", ShadowToast.getTextOfLatestToast());
        LGCategoriaItemView naturaleza = category(host.view(R.id.catalogoCategoriasView), "NATURALEZA");
        // Offline, NATURALEZA counts 1, the edition read above, and its grid shows that one cell.
        assertEquals("1", text(naturaleza, R.id.categoriaItemCountText));
        host.click(naturaleza);
        assertEquals(1, gridSize());

        host.click(cellWithDate("2 Nov 2026").findViewById(R.id.catalogoItemAsyncImageView));
        assertTrue(host.top() instanceof LGLecturaActivity);
        // The edition opens offline from its downloaded copy: no progress bar, starting at 1/4.
        assertEquals(View.GONE, host.view(R.id.lecturaItemProgressBar).getVisibility());
        assertEquals("1/4", text(R.id.commonFramePageNumberTextView));
    }

    @Test
    public void offlineOtherEditionsAlertAndADownloadedOneCanBeDeleted() {
        read();
        host.click(R.id.commonFrameFirstButton);
        // No broadcast here, so the category grid stays on screen while the network is gone.
        setNetwork(null, false);

        // The edition of 2 May 2026 was not downloaded, so tapping it offline raises the
        // not-downloaded alert.
        host.click(cellWithDate("2 May 2026").findViewById(R.id.catalogoItemAsyncImageView));
        assertEquals(string(R.string.offline_not_downloaded), host.latestAlertMessage());

        LGCatalogoItemView downloaded = cellWithDate("2 Nov 2026");
        host.click(downloaded.findViewById(R.id.catalogoItemDeleteButton));
        assertEquals(string(R.string.catalogo_item_delete_item), host.latestAlertMessage());
        // Deletion asks first; accepting clears the download flag of edition 111 for user 1 and
        // removes the large image of page 1, named from edition 111 and the date 20261102, from
        // the file cache, leaving 1 cell in the grid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();

        assertFalse(LGEdicionByUser.getEdicionByUser(111, 1).isDownloaded());
        assertFalse(KJFileCache.fileExists(LGStringUtils.getImagenLarge(111, "20261102", 1), false));
        assertEquals(1, gridSize());
    }
}
