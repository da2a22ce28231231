/*
 * Shows status files in a horizontal full-screen list, starting at the intent's filePosition, and
 * lets the user share, save or delete the file in view. With isFromDownload the list is read from
 * the folder that saves write to, and the delete button is made visible; otherwise it comes from
 * the status folder, newest first. filePath holds the file in view: it is set after loading and
 * refreshed when scrolling stops, and the toolbar actions use it. A delete here, or the isDeleted
 * flag left in preferences by the video viewer, goes through handleDeleted, which drops the item
 * and closes the screen once none remain.
 */
package com.ralrivio.statuscatcher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FullScreenImageViewActivity extends AppCompatActivity {
    private ArrayList<File> mStatusArrayList = new ArrayList<File>();
    private String filePath;
    /**
     * Static, so it is shared by every instance in the process: only the first interstitial that
     * finishes loading after the process starts is shown on its own, and later loads wait for
     * showInterstitialAds.
     */
    public static boolean firstTimeLoad = true;

    private HorizantalRecylerViewAdapter adapter;
    private RecyclerView mRecycleView;
    /**
     * Set from the intent before setRecycleView runs, so the adapter receives the right mode.
     */
    public boolean isFromDownload = false;

    //Delete and download button
    ImageView mDeleteBtn, mDownloadBtn;

    //download file path
    String mDownloadFile;

    public InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);



        // Ads are set up only when a network is connected at creation; otherwise mInterstitialAd
        // stays null and showInterstitialAds does nothing.
        if (isInternetAvailable()) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.loadAd(new AdRequest.Builder().build());

            //Interstial add
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.mInterstitialAdId));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            //Interstitial add listener
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loading the next ad as soon as one closes keeps one ready for the next save.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (firstTimeLoad) {
                        firstTimeLoad = false;
                        showInterstitialAds();
                    }
                }
            });
        }


        //Integer for storing postion of file saved in intent
        int currentItem = getIntent().getIntExtra("filePosition", 0);

        //Boolean for file is Downloaded or not
        isFromDownload = getIntent().getBooleanExtra("isFromDownload", false);

        //Set the tool bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Set delete , share and download button
        mDeleteBtn = toolbar.findViewById(R.id.delete);
        mDownloadBtn = toolbar.findViewById(R.id.download);
        ImageView mShareBtn = toolbar.findViewById(R.id.share);

        //Hide the download button is data fetch from download
        if (isFromDownload) {
            mDeleteBtn.setVisibility(View.VISIBLE);
            mDownloadBtn.setVisibility(View.INVISIBLE);
        }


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
                    // Deletes the file filePath points at, which is the item first visible when
                    // scrolling last stopped; the list is updated only when the delete succeeds.
                    File file = new File(filePath);
                    if (file.exists()) {
                        boolean isDeleted = file.delete();
                        if (isDeleted) {
                            handleDeleted();
                        }
                    } else {
                        Log.e("TFLE", "File Not Found");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //Handle download button
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Progress dialog box
                final ProgressDialog pDialog = new ProgressDialog(FullScreenImageViewActivity.this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.show();
                boolean copied = false;
                try {
                    File src = new File(filePath);
                    // The copy keeps the source's name in the saved-copies folder.
                    File dst = new File(Environment.getExternalStorageDirectory() + "/StatusCatcher/Media", src.getName());
                    // The copy runs synchronously inside the click, before the delay starts, so
                    // the dialog stays up for the fixed delay however long copying took.
                    copyFile(src, dst);
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Eroror Mes", e.getMessage());
                } finally {
                    // copied is reassigned above, so the anonymous Runnable can only capture it
                    // through this final copy.
                    final boolean saved = copied;
                    // The dialog closes after a fixed 2000 ms with a toast that tells whether the copy
                    // was saved. The ad follows 500 ms later, about 2.5 s after the tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            Toast.makeText(FullScreenImageViewActivity.this, saved ? "Download successfully." : "Download failed.", Toast.LENGTH_LONG).show();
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
                    }, 2000);
                }
            }

        });

        //Handle Share button
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                // The file is shared through the app's FileProvider under the authority of the
                // package name plus .provider, and the read grant lets the receiving app open that
                // content URI.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FullScreenImageViewActivity.this, getPackageName() + ".provider", new File(filePath)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });


        //Initialize the Recycler view
        mRecycleView = findViewById(R.id.recyclerview);
        mRecycleView.setHasFixedSize(true);
        // Keeps up to 100 off-screen items cached so swiping back and forth reuses their views.
        mRecycleView.setItemViewCacheSize(100);

        //Disable nested scrolling
        mRecycleView.setNestedScrollingEnabled(false);

        // The list must be loaded by setRecycleView before filePath is read from it at
        // currentItem, which therefore must be below the number of files found; position 0 is used
        // when the intent carries none.
        mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        //Set recycleview
        setRecycleView();

        //Scroll to the selected file
        mRecycleView.scrollToPosition(currentItem);

        //Set the URL of current file
        filePath = mStatusArrayList.get(currentItem).getPath();

        //scroll listener
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // filePath is refreshed only once scrolling stops, so an action taken mid-swipe
                // uses the item that was current before it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = getCurrentItem();
                    //Set the URL of current file
                    filePath = mStatusArrayList.get(position).getPath();
                }
            }
        });

    }

    /**
     * Creates any missing folders and the target file, then copies the whole source in one
     * transfer. Errors are logged and passed on to the caller.
     */
    private void copyFile(File src, File dst) throws IOException {
        //Create the folder and file if not exist
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }

        // createNewFile runs only for a missing target; an existing file of the same name is
        // truncated when the output stream opens, so saving the same file twice replaces the
        // earlier copy.
        if (!dst.exists()) {
            dst.createNewFile();
        }
        FileChannel inChannel = new FileInputStream(src).getChannel();
        try {
            FileChannel outChannel = new FileOutputStream(dst).getChannel();
            try {
                // Asks for the whole source, from position 0 to its size, in one call;
                // mDownloadFile is set only after that call returns.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                mDownloadFile = dst.getPath();
            } catch (Exception e) {
                Log.e("Eroror Mes1", e.getMessage());
                throw e;
            } finally {
                // The output channel closes in the inner finally, before the input channel closes
                // in the outer one, on success and on error alike.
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

    //Get the position of current item
    private int getCurrentItem() {
        // Returns the leftmost item at least partly on screen, so when the list rests between two
        // items the left one counts as current.
        return ((LinearLayoutManager) mRecycleView.getLayoutManager())
                .findFirstVisibleItemPosition();
    }

    //Set status in recycleview
    private void setRecycleView() {
        //Initialize the arraylist to avoid duplicity of file
        mStatusArrayList = new ArrayList<File>();
        try {
            String mRootPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
            //Use the download directory
            if (getIntent().getBooleanExtra("isFromDownload", false)) {
                // Saved copies are listed from the same folder the download button writes to.
                mRootPath = Environment.getExternalStorageDirectory().toString() + "/StatusCatcher/Media";
            }
            File targetDirectory = new File(mRootPath);
            if (targetDirectory.exists()) {
                File[] fileNames = targetDirectory.listFiles();

                //Newest files first
                Arrays.sort(fileNames, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Same newest-first ordering as the status grid: with o1 at 300 and o2 at
                        // 100, k is -200 and o1 comes first.
                        long k = o2.lastModified() - o1.lastModified();
                        if (k > 0) {
                            return 1;
                        } else if (k < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                mStatusArrayList.addAll(Arrays.asList(fileNames));
            }
        } catch (Exception e) {
            Log.d("Folder not found error", e.getMessage());
        }

        //Set visual to recyclerview
        adapter = new HorizantalRecylerViewAdapter(mStatusArrayList, getApplicationContext(), isFromDownload);
        mRecycleView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    //On resume method for knowing the status of download or delete
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getSharedPreferences("StatusCatcher", Context.MODE_PRIVATE);
        // The flag is written by the video viewer after it deletes a saved video; it is cleared
        // with a synchronous commit before acting, so one deletion removes one item even if this
        // runs again.
        boolean isDeleted = sharedPref.getBoolean("isDeleted", false);

        //Reset the deleted flag
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isDeleted", false);
        editor.commit();

        if (isDeleted) {
            handleDeleted();
        }
    }

    //Handle delete event
    private void handleDeleted() {
        // Removes the entry at the first visible position, taken to be the file just deleted.
        mStatusArrayList.remove(getCurrentItem());
        adapter.notifyDataSetChanged();

        // When the last file is gone the activity closes, and the return keeps filePath from being
        // read out of an empty list.
        if (adapter.getItemCount() <= 0) {
            finish();
            return;
        }

        //Set the URL of current file; the view is not laid out again yet, so a deleted last page
        //leaves the one before it current
        filePath = mStatusArrayList.get(Math.min(getCurrentItem(), mStatusArrayList.size() - 1)).getPath();

    }


    //Method for showing interstitials adds
    public void showInterstitialAds() {
        // If no ad is ready this only starts a load; that ad is not shown when it arrives unless
        // firstTimeLoad is still true.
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
            // Connected only when there is an active network that reports itself connected; any
            // failure while reading it counts as offline.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {

            return false;
        }
    }
}
