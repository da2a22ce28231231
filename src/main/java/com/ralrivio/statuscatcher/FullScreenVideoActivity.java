/*
 * Plays one video, given by the intent's filePath, in a VideoView with playback controls,
 * optionally full screen, and lets the user share, save or delete it from the toolbar. Saving
 * copies the file into the saved-copies folder and shows a toast after a fixed delay, then an
 * interstitial ad when online. Deleting a saved copy sets the isDeleted flag in the StatusCatcher
 * preferences and closes the screen; the image viewer reads and clears that flag on its next
 * resume. The interstitial is loaded only when a network is connected at creation and is shown
 * only after a save.
 */
package com.ralrivio.statuscatcher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FullScreenVideoActivity extends AppCompatActivity {
    /**
     * Chosen by screen rotation: FullScreenMediaController in landscape, a plain MediaController
     * otherwise.
     */
    private MediaController mediaController;

    /**
     * Starts as the played file's path and becomes the saved copy's path after a successful save;
     * the delete button acts on this value.
     */
    public String mDownloadFile;
    ImageView mDeleteBtn, mDownloadBtn;

    public InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_videoview);

        String filePath = getIntent().getStringExtra("filePath");
        mDownloadFile = filePath;

        boolean isFromDownload = getIntent().getBooleanExtra("isFromDownload", false);
        // Only the exact value y switches to full screen; a missing extra leaves the toolbar
        // shown.
        String fullScreenInd = getIntent().getStringExtra("fullScreenInd");


        VideoView videoView = findViewById(R.id.videoView);

        //Set the tool bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (isInternetAvailable()) {

            //Interstial add
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.mInterstitialAdId));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            //Interstitial add listener
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloading as each ad closes keeps one ready for the next save.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    super.onAdFailedToLoad(errorCode);
                }
            });
        }


        //Set delete , share and download button
        mDeleteBtn = toolbar.findViewById(R.id.delete);
        mDownloadBtn = toolbar.findViewById(R.id.download);
        ImageView mShareBtn = toolbar.findViewById(R.id.share);

        //Hide the download button is data fetch from download
        if (isFromDownload) {
            mDeleteBtn.setVisibility(View.VISIBLE);
            mDownloadBtn.setVisibility(View.INVISIBLE);
        }

        if ("y".equals(fullScreenInd)) {
            // Full screen hides the status bar through the window flag and also hides the action
            // bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }

        videoView.setVideoURI(Uri.parse(filePath));

        //Close the activity on navigation click
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Handle delete button
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(mDownloadFile);
                    if (file.exists()) {
                        boolean isDeleted = file.delete();
                        // The flag is written and the screen closed only for saved copies;
                        // deleting a file opened from the status folder removes it but leaves this
                        // screen open.
                        if (isDeleted && isFromDownload) {
                            final SharedPreferences sharedPref = getSharedPreferences("StatusCatcher", Context.MODE_PRIVATE);

                            //Mark the file as deleted
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("isDeleted", true);
                            // commit writes synchronously, so the flag is stored before the screen
                            // below resumes and reads it.
                            editor.commit();
                            finish();
                        }
                    }

                } catch (Exception e) {
                    Log.e("Eroror Mes", e.getMessage());
                }
            }
        });
        //Handle download button
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Progress dialog box
                final ProgressDialog pDialog = new ProgressDialog(FullScreenVideoActivity.this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.show();

                boolean copied = false;
                try {
                    File src = new File(filePath);
                    File dst = new File(Environment.getExternalStorageDirectory() + "/StatusCatcher/Media", src.getName());
                    // Copies the file named by the intent, not mDownloadFile, and keeps its name
                    // in the target folder.
                    copyFile(src, dst);
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Eroror Mes", e.getMessage());
                } finally {
                    // Captured as a final copy because copied is reassigned and the Runnable can
                    // only use effectively final locals.
                    final boolean saved = copied;
                    // Waits 3000 ms before dismissing the dialog and showing the result, then 500
                    // ms more before the ad, about 3.5 s after the tap; the copy itself finished
                    // before the wait began.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            Toast.makeText(FullScreenVideoActivity.this, saved ? "Download successfully." : "Download failed.", Toast.LENGTH_LONG).show();
                            if (isInternetAvailable()) {
                                //Show interstitials add
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInterstitialAds();
                                    }
                                }, 500);
                            }
                        }
                    }, 3000);
                }
            }
        });

        //Handle share button
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                // Shares the original file through the app's FileProvider, with read access
                // granted to the receiving app.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FullScreenVideoActivity.this, getPackageName() + ".provider", new File(filePath)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        // Rotation at creation picks the controller type; it is then anchored to the video view
        // and playback starts at once.
        if (isLandScape()) {
            mediaController = new FullScreenMediaController(this);
        } else {
            mediaController = new MediaController(this);
        }
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds the controller again by the same rotation rule each time the screen resumes.
        if (isLandScape()) {
            mediaController = new FullScreenMediaController(this);
        } else {
            mediaController = new MediaController(this);
        }
    }

    private boolean isLandScape() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Rotations of 90 or 270 degrees from the display's natural orientation count as
        // landscape.
        return wm.getDefaultDisplay().getRotation() == Surface.ROTATION_90 ||
                wm.getDefaultDisplay().getRotation() == Surface.ROTATION_270;
    }

    private void copyFile(File src, File dst) throws IOException {
        //Create the folder and file if not exist
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }

        // An existing file of the same name is truncated when the output stream opens, so saving
        // twice replaces the earlier copy.
        if (!dst.exists()) {
            dst.createNewFile();
        }
        // Same copy steps as the image viewer: errors are logged and passed on to the caller.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        try {
            FileChannel outChannel = new FileOutputStream(dst).getChannel();
            try {
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                // The saved path replaces mDownloadFile only after the transfer call returns, so a
                // failed copy leaves delete pointing at the original.
                mDownloadFile = dst.getPath();
            } catch (Exception e) {
                Log.e("Eroror Mes1", e.getMessage());
                throw e;
            } finally {
                if (outChannel != null)
                    outChannel.close();
            }
        } catch (Exception e) {
            Log.e("Eroror Mes1 s", e.getMessage());
            throw e;
        } finally {
            if (inChannel != null)
                inChannel.close();

        }
    }

    //Method for showing interstitials adds
    public void showInterstitialAds() {
        // Shows a ready ad; otherwise only starts a load, and since this listener has no
        // onAdLoaded, that ad waits for the next save.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    //Check the network connectivity
    public boolean isInternetAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Any exception while querying connectivity is treated as offline.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {

            return false;
        }
    }
}
