/*
 * Shows the files of a fixed status folder on external storage as a two-column grid, newest first,
 * or a no-data text when there are none. onViewCreated wires the grid, then setRecyclerView builds
 * the list there, again on every resume and whenever updateList is called. Each build drops the
 * old list, rereads the folder, sorts it by last-modified time and gives a new adapter to the
 * grid, so the view matches the folder as it was at that call.
 */
package com.ralrivio.statuscatcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint("ValidFragment")
public class DummyFragment extends Fragment {
    //Array list for storing status
    private ArrayList<File> mStatusArrayList = new ArrayList<>();

    //Recycleview
    private RecyclerView mRecycleView;
    private TextView mNoDataAvailable;

    public DummyFragment() {
    }

    public DummyFragment(Context context, ArrayList<File> mStatusArrayList) {
        this.mStatusArrayList = mStatusArrayList;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dummy_fragment, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Textview for no data available text
        mNoDataAvailable = view.findViewById(R.id.textView);

        //Initialize the Recycler view
        mRecycleView = view.findViewById(R.id.recyclerView);
        // Fixed size tells the grid its own bounds do not depend on the adapter contents, and the
        // cache keeps up to 20 off-screen item views ready for reuse.
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setItemViewCacheSize(20);


        //Disable nested scrolling
        mRecycleView.setNestedScrollingEnabled(false);

        mRecycleView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Runs after the layout manager is set so the grid can lay out the items at once; onResume
        // then calls it again, so on first display the folder is read twice.
        setRecyclerView();


    }


    //Set status in recycleview
    private void setRecyclerView() {
        //Initialize the arraylist to avoid duplicity of file
        mStatusArrayList = new ArrayList<File>();
        try {
            String mRootPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
            File targetDirectory = new File(mRootPath);
            if (targetDirectory.exists()) {
                File[] fileNames = targetDirectory.listFiles();

                //Newest files first
                Arrays.sort(fileNames, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // The difference is reduced to its sign so the newer file sorts first:
                        // with o1 changed at 100 and o2 at 200, k is 100, the result is 1 and o1
                        // goes after o2.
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
            // A folder that exists but cannot be listed or sorted ends up here, leaving the list
            // empty so the no-data text is shown.
            Log.d("Folder not found error", e.getMessage());
        }

        //Set visual to recyclerview
        RecyclerAdapter adapter = new RecyclerAdapter("MAIN_FRAGMENT", mStatusArrayList, getContext());
        mRecycleView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (mStatusArrayList.size() > 0) {
            mRecycleView.setVisibility(View.VISIBLE);
            mNoDataAvailable.setVisibility(View.GONE);
        } else {
            mRecycleView.setVisibility(View.GONE);
            mNoDataAvailable.setVisibility(View.VISIBLE);
        }


    }

    //On resume method for loading the latest status
    @Override
    public void onResume() {
        super.onResume();
        setRecyclerView();
    }

    //Method for refreshing the list
    public void updateList() {
        setRecyclerView();
    }
}
