/*
 * Robolectric tests of FullScreenVideoActivity, opened the way a user opens it: from the image
 * viewer's play mark, which starts it through the application context. Helpers rebuild activities
 * from the recorded intents and reach the VideoView's private controller by reflection. The
 * display rotation set before start decides whether the plain MediaController or
 * FullScreenMediaController is used. The tests then follow the full-screen toggle, download
 * success and failure, deletion of a saved video with its shared-preferences signal to the viewer,
 * and share.
 */
package com.ralrivio.statuscatcher;

import static com.ralrivio.statuscatcher.MainActivityTest.SAVED;
import static com.ralrivio.statuscatcher.MainActivityTest.STATUSES;
import static com.ralrivio.statuscatcher.MainActivityTest.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityTest {

    //Taps the play control of the viewer's first page and opens the video screen it asks for
    static FullScreenVideoActivity play(Activity viewer) {
        RecyclerView pages = viewer.findViewById(R.id.recyclerview);
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play).performClick();
        // The pager adapter starts the screen through the application context, so the intent is
        // read from the application's shadow, not the viewer's.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static FullScreenVideoActivity start(Intent intent) {
        return Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup().get();
    }

    static MediaController controller(Activity video) {
        // mMediaController is VideoView's private field holding whatever controller the activity
        // set on it.
        return ReflectionHelpers.getField(video.findViewById(R.id.videoView), "mMediaController");
    }

    //Presses FullScreenMediaController's button and opens the screen it asks for
    static Intent toggleFullScreen(FullScreenVideoActivity video) {
        MediaController controller = controller(video);
        // setAnchorView adds the full-screen button after the base controls, so it is the last
        // child.
        controller.getChildAt(controller.getChildCount() - 1).performClick();
        assertTrue(video.isFinishing());
        return shadowOf(video).getNextStartedActivity();
    }

    @Test
    public void playControlStartsVideoWithController() throws IOException {
        File src = status(STATUSES, "status.mp4", 1000000);
        FullScreenVideoActivity video = play(FullScreenImageViewActivityTest.openFromGrid(0));

        VideoView videoView = video.findViewById(R.id.videoView);
        assertEquals(Uri.parse(src.getPath()).toString(), ((ShadowVideoView) shadowOf(videoView)).getVideoURIString());
        assertEquals(ShadowVideoView.START, ((ShadowVideoView) shadowOf(videoView)).getCurrentVideoState());
        // mAnchor being the VideoView shows the controller was anchored to it.
        assertSame(videoView, ReflectionHelpers.getField(controller(video), "mAnchor"));
        assertFalse(controller(video) instanceof FullScreenMediaController);

        // At the default rotation the plain controller is used. Rotating to 270 and starting again
        // from the same intent yields FullScreenMediaController.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertTrue(controller(start(video.getIntent())) instanceof FullScreenMediaController);
    }

    @Test
    public void fullScreenButtonTogglesFullScreen() throws IOException {
        File src = status(STATUSES, "status.mp4", 1000000);
        // The rotation is set before start so the screen picks FullScreenMediaController, whose
        // button the test presses.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        FullScreenVideoActivity video = play(FullScreenImageViewActivityTest.openFromGrid(0));

        Intent full = toggleFullScreen(video);
        assertEquals("y", full.getStringExtra("fullScreenInd"));
        assertEquals(src.getPath(), full.getStringExtra("filePath"));
        FullScreenVideoActivity fullScreen = start(full);
        // With "y" the screen sets FLAG_FULLSCREEN on its window and hides the action bar.
        assertTrue((fullScreen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(fullScreen.getSupportActionBar().isShowing());

        Intent normal = toggleFullScreen(fullScreen);
        // Leaving full screen removes the extra rather than changing its value, while filePath
        // still carries over.
        assertNull(normal.getStringExtra("fullScreenInd"));
        assertEquals(src.getPath(), normal.getStringExtra("filePath"));
    }

    @Test
    public void downloadCopiesVideoIntoSavedFolder() throws IOException {
        File src = status(STATUSES, "status.mp4", 1000000);
        FullScreenVideoActivity video = play(FullScreenImageViewActivityTest.openFromGrid(0));

        video.findViewById(R.id.download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        File copy = new File(Environment.getExternalStorageDirectory() + SAVED, "status.mp4");
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));

        // Three seconds let the delayed dialog dismissal and toast run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        assertEquals("Download successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadOfVanishedVideoSaysSo() throws IOException {
        File src = status(STATUSES, "status.mp4", 1000000);
        FullScreenVideoActivity video = play(FullScreenImageViewActivityTest.openFromGrid(0));
        // Removing the source after the screen opened makes the copy fail, which drives the
        // failure toast.
        src.delete();

        video.findViewById(R.id.download).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteSavedVideoDropsItFromViewer() throws IOException {
        // saved.mp4 is newer, so it is the viewer's first page and play opens it.
        File saved = status(SAVED, "saved.mp4", 2000000);
        File older = status(SAVED, "older.jpg", 1000000);
        MainActivity main = MainActivityTest.startApp(true);
        shadowOf(main).clickMenuItem(R.id.saved);
        ActivityController<FullScreenImageViewActivity> viewer =
                Robolectric.buildActivity(FullScreenImageViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        FullScreenVideoActivity video = play(viewer.get());

        assertEquals(View.VISIBLE, video.findViewById(R.id.delete).getVisibility());
        video.findViewById(R.id.delete).performClick();
        assertFalse(saved.exists());
        assertTrue(video.isFinishing());
        // Besides finishing, the delete leaves an "isDeleted" flag in the "StatusCatcher"
        // preferences.
        assertTrue(video.getSharedPreferences("StatusCatcher", Context.MODE_PRIVATE).getBoolean("isDeleted", false));

        // Pausing and resuming the viewer makes it act on the flag. It drops the deleted page,
        // shows the older file and resets the flag so it reads false.
        viewer.pause().resume();
        assertEquals(1, ((RecyclerView) viewer.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(older.getName(), MainActivityTest.shared(viewer.get()));
        assertFalse(video.getSharedPreferences("StatusCatcher", Context.MODE_PRIVATE).getBoolean("isDeleted", true));
    }

    @Test
    public void shareSendsVideo() throws IOException {
        File src = status(STATUSES, "status.mp4", 1000000);
        FullScreenVideoActivity video = play(FullScreenImageViewActivityTest.openFromGrid(0));

        video.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(src.getName(), MainActivityTest.shared(video));

        FullScreenImageViewActivityTest.clickNavigation(video.findViewById(R.id.toolbar));
        assertTrue(video.isFinishing());
    }
}
