/*
 * Robolectric tests of the full-screen image viewer, reached the way a user reaches it: through
 * MainActivity's grid or its Saved menu item. The intent that step records is replayed into a
 * built activity. Files are written with MainActivityTest.status, whose modification times set the
 * expected order. Which page is current is checked through MainActivityTest.shared, which reads
 * back the shared file's contents. The tests cover swiping, downloading into the saved folder with
 * its progress dialog and toast, sharing, and deleting saved files until the viewer closes.
 */
package com.ralrivio.statuscatcher;

import static com.ralrivio.statuscatcher.MainActivityTest.SAVED;
import static com.ralrivio.statuscatcher.MainActivityTest.STATUSES;
import static com.ralrivio.statuscatcher.MainActivityTest.shared;
import static com.ralrivio.statuscatcher.MainActivityTest.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageViewActivityTest {

    //Opens the viewer the way the grid does, on the item at the position
    static FullScreenImageViewActivity openFromGrid(int position) {
        // Granting storage permission makes the grid fill from the statuses folder before the
        // click.
        MainActivity main = MainActivityTest.startApp(true);
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so the
        // position must be one the grid has already bound.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the intent. Building from it runs create, start and resume with
        // the same extras the grid set.
        return Robolectric.buildActivity(FullScreenImageViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    //Opens the saved statuses the way MainActivity's "Saved" action does
    static FullScreenImageViewActivity openSaved() {
        MainActivity main = MainActivityTest.startApp(true);
        // This goes through onOptionsItemSelected, so at least one saved file must exist;
        // otherwise no activity starts and getNextStartedActivity returns null.
        shadowOf(main).clickMenuItem(R.id.saved);
        return Robolectric.buildActivity(FullScreenImageViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks every ImageButton child of the toolbar; the navigation button is one, and the tests
     * then expect the screen to be finishing.
     */
    static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void swipeMovesDownloadAndShareToTheSettledPage() throws IOException {
        // The later modification time makes first.jpg page 0 and second.jpg page 1.
        status(STATUSES, "first.jpg", 2000000);
        File second = status(STATUSES, "second.jpg", 1000000);
        FullScreenImageViewActivity viewer = openFromGrid(0);

        RecyclerView pages = viewer.findViewById(R.id.recyclerview);
        pages.smoothScrollToPosition(1);
        // Two seconds of main-looper time let the smooth scroll finish, so the viewer has settled
        // on page 1 before share and download act on the current page.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, pages.getScrollState());

        assertEquals(second.getName(), shared(viewer));
        viewer.findViewById(R.id.download).performClick();
        // The download keeps the file's name, so the copy lands at SAVED/second.jpg.
        assertTrue(new File(Environment.getExternalStorageDirectory() + SAVED, "second.jpg").exists());
    }

    @Test
    public void downloadCopiesStatusIntoSavedFolder() throws IOException {
        File src = status(STATUSES, "status.jpg", 1000000);
        FullScreenImageViewActivity viewer = openFromGrid(0);

        viewer.findViewById(R.id.download).performClick();
        // The copy is compared while the dialog still shows. So the click writes the file at once,
        // while closing the dialog and showing the toast wait for the looper to advance.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        File copy = new File(Environment.getExternalStorageDirectory() + SAVED, "status.jpg");
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        assertEquals("Download successfully.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void downloadThatCannotBeSavedSaysSo() throws IOException {
        status(STATUSES, "status.jpg", 1000000);
        // A directory with the target file's name makes the copy fail, which drives the failure
        // toast.
        new File(Environment.getExternalStorageDirectory() + SAVED, "status.jpg").mkdirs();
        FullScreenImageViewActivity viewer = openFromGrid(0);

        viewer.findViewById(R.id.download).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsCurrentFile() throws IOException {
        // An .mp4 file checks that the viewer's share works for videos as well. The chooser wraps
        // the ACTION_SEND intent under EXTRA_INTENT.
        File src = status(STATUSES, "status.mp4", 1000000);
        FullScreenImageViewActivity viewer = openFromGrid(0);

        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals(src.getName(), shared(viewer));

        clickNavigation(viewer.findViewById(R.id.toolbar));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void savedStatusesShowNewestFirstWithDelete() throws IOException {
        status(SAVED, "older.jpg", 1000000);
        File newer = status(SAVED, "newer.jpg", 2000000);
        // A newer file in the statuses folder must not appear among the saved pages, so the count
        // stays 2 and newer.jpg is first.
        status(STATUSES, "status.jpg", 3000000);
        FullScreenImageViewActivity viewer = openSaved();

        assertEquals(2, ((RecyclerView) viewer.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.delete).getVisibility());
        // In saved mode the delete button replaces download, which becomes INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.download).getVisibility());
        assertEquals(newer.getName(), shared(viewer));
    }

    @Test
    public void deleteRemovesSavedFileAndClosesOnLast() throws IOException {
        File older = status(SAVED, "older.jpg", 1000000);
        File newer = status(SAVED, "newer.jpg", 2000000);
        FullScreenImageViewActivity viewer = openSaved();
        RecyclerView pages = viewer.findViewById(R.id.recyclerview);
        // Page 1 is older.jpg, so the first delete removes the last page.
        pages.smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        //Deleting the last page leaves the one before it current
        viewer.findViewById(R.id.delete).performClick();
        assertFalse(older.exists());
        assertEquals(1, pages.getAdapter().getItemCount());
        assertEquals(newer.getName(), shared(viewer));
        assertFalse(viewer.isFinishing());

        // Runs the main-looper work left by the first delete before the second one.
        shadowOf(Looper.getMainLooper()).idle();
        viewer.findViewById(R.id.delete).performClick();
        assertFalse(newer.exists());
        // Deleting the only remaining page finishes the viewer instead of leaving it empty.
        assertTrue(viewer.isFinishing());
    }
}
