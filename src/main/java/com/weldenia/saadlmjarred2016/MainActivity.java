package com.weldenia.saadlmjarred2016;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: lists the five audio screens and opens the chosen one through
 * ActivityLauncher.
 */
public class MainActivity extends SherlockListActivity {
    /** Class names under the app's package, in the order of R.array.launcher_titles. */
    static final String[] SCREENS = {"Audio91941", "Audio91942", "Audio91944", "Audio91945", "Audio91946"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_titles)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ActivityLauncher.launchActivity(this, SCREENS[position], (String) list.getItemAtPosition(position));
    }
}
