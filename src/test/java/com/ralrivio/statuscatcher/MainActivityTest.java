/*
 * Robolectric tests of MainActivity's grid, permission flow and Saved action, plus the helpers the
 * other test classes import. status writes files under the emulated external storage with chosen
 * modification times. startApp launches the app through its launcher intent, with or without
 * storage permission. shared presses the share button and reads the file back through the content
 * resolver. Because each file holds its own name, shared returns the name of the shown page, which
 * is how the tests tell which file a screen is on.
 */
package com.ralrivio.statuscatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Relative to external storage; the grid lists status files from this folder.
     */
    static final String STATUSES = "/WhatsApp/Media/.Statuses";
    /**
     * Relative to external storage; the Saved action lists this folder, and downloads copy into
     * it.
     */
    static final String SAVED = "/StatusCatcher/Media";

    //Writes a file under external storage holding its own name, modified at the given time
    static File status(String folder, String name, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory() + folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is the name itself, so shared can tell files apart by reading them back.
            out.write(name.getBytes());
        }
        // Times are in milliseconds and set the newest-first order; for example 3000000 comes
        // before 2000000.
        file.setLastModified(modified);
        return file;
    }

    static MainActivity startApp(boolean granted) {
        //FileProvider keeps the first test's external storage folder in a static cache; each test has its own
        try {
            // sCache is FileProvider's private static map; clearing it makes the next share
            // resolve its roots against this test's storage folder.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            // Without these grants MainActivity requests permission, and the grid stays unfilled
            // until onRequestPermissionsResult is called by hand.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry points at MainActivity, so the tests start the
        // app as the launcher would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Running posted work here lets the grid lay out its cells before callers look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    //What a receiving app reads from the stream that the share button hands on: the shown file's name
    static String shared(Activity viewer) throws IOException {
        viewer.findViewById(R.id.share).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The receiving app can open the content URI only if the send intent grants read
        // permission.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading through the content resolver, as a receiving app would, also exercises the
        // FileProvider path setup.
        try (InputStream in = viewer.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void gridListsStatusesNewestFirst() throws IOException {
        status(STATUSES, "old.jpg", 1000000);
        File newest = status(STATUSES, "new.jpg", 3000000);
        File middle = status(STATUSES, "middle.mp4", 2000000);
        MainActivity activity = startApp(true);

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView).getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());

        //Tapping an item opens the viewer on that item's file
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Position 1 holds middle.mp4, the second newest, so the viewer is expected to show it.
        assertEquals(1, opened.getIntExtra("filePosition", -1));
        assertEquals(false, opened.getBooleanExtra("isFromDownload", true));
        FullScreenImageViewActivity viewer = Robolectric.buildActivity(FullScreenImageViewActivity.class, opened).setup().get();
        assertEquals(middle.getName(), shared(viewer));

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        viewer = Robolectric.buildActivity(FullScreenImageViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(newest.getName(), shared(viewer));
    }

    @Test
    public void withoutFolderShowsMessage() {
        MainActivity activity = startApp(true);
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void grantingPermissionRefreshesGrid() throws IOException {
        MainActivity activity = startApp(false);
        // Without grants, read storage is the first permission requested.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The file appears only after start, so the grid can show it only if the permission result
        // reloads the list.
        status(STATUSES, "later.jpg", 1000000);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void savedOpensNothingWhenNoneIsSaved() {
        MainActivity activity = startApp(true);
        // An empty saved folder makes list() return an empty array, the second case that shows the
        // toast.
        new File(Environment.getExternalStorageDirectory() + SAVED).mkdirs();
        shadowOf(activity).clickMenuItem(R.id.saved);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_saved_status), ShadowToast.getTextOfLatestToast());
    }
}
