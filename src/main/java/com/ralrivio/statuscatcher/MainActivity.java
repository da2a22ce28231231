/*
 * Hosts the statuses grid fragment under a toolbar, asks for storage permission at start and opens
 * the saved-statuses viewer from the menu. onCreate adds DummyFragment only on a fresh start, then
 * requests both storage permissions when reading is not yet granted. A granted result tells that
 * fragment to reload its list. The Saved action opens FullScreenImageViewActivity at position 0 in
 * download mode, but only when the saved folder holds at least one entry.
 */
package com.ralrivio.statuscatcher;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    /**
     * Both permissions are requested together under request code 1. The result handler looks only
     * at the first entry, the read permission.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Set the tool bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //The statuses grid, added once
        if (savedInstanceState == null) {
            // A recreated activity gets this fragment back from its saved state, so adding it
            // again would put a second copy in the container.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new DummyFragment()).commit();
        }

        //Ask for the storage permission when it is not granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked: any result whose first entry is granted reloads the
        // grid, and the cast assumes the container still holds DummyFragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Load the statuses once the permission is granted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((DummyFragment) getSupportFragmentManager().findFragmentById(R.id.container)).updateList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.saved) {
            //The viewer cannot open on an empty list
            String[] saved = new File(Environment.getExternalStorageDirectory() + "/StatusCatcher/Media").list();
            // list() returns null when the folder is missing or unreadable, and an empty array
            // when it holds nothing. Both cases show the toast instead of opening the viewer.
            if (saved == null || saved.length == 0) {
                Toast.makeText(this, R.string.no_saved_status, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, FullScreenImageViewActivity.class);
                // Position 0 opens the viewer on the first entry of its own saved list; with
                // isFromDownload true, that list comes from the saved folder.
                intent.putExtra("filePosition", 0);
                intent.putExtra("isFromDownload", true);
                startActivity(intent);
            }
            // The Saved item is consumed whether or not a screen was opened; every other item
            // falls through to the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
