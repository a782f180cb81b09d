/*
 * Help screen built as an expandable list from HelpListAdapter, with a button bar that leads to
 * the app store. onCreate shows the full-version button bar, hides the free one and restores which
 * groups were expanded. onPause writes that state back to the private "Help" preferences, keyed
 * "group" plus the group index. The static helpers give other screens the store addresses and open
 * the more-apps page for them.
 */
package com.evtatro.engine;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evtatro.rain.R;

public class Help extends ExpandableListActivity implements View.OnClickListener {

	/**
	 * Other screens test this for null to decide whether to offer a more-apps entry; it is set
	 * here, so they offer it.
	 */
	public static final String moreAppsUrl = "market://search?q=pub:ExampleApps";

	Context activity = null;
	
    @Override
    public void onClick(View view) {
    	switch(view.getId()) {
    	// Both done buttons open the more-apps page and then close help.
    	case R.id.help_done:
    	case R.id.help_done_free:
    		if (moreAppsUrl != null) {
    			openMoreApps(this);
    		}
    		finish();
    		break;
    		
    	case R.id.help_buy:
    	{
    		Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.example.rain"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
    	}
    		finish();
    		break;
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        activity = this;
        
        setContentView(R.layout.help);

        	findViewById(R.id.help_button_bar_full_version).setVisibility(View.VISIBLE);
        	findViewById(R.id.help_button_bar_free_version).setVisibility(View.GONE);
        	Button moreAppsButton = (Button) findViewById(R.id.help_done);
        	if (moreAppsButton != null) {
        		// Because moreAppsUrl is set, the button gets the more-apps label.
        		moreAppsButton.setText(moreAppsUrl != null ? 
        				R.string.help_more_app 
        				: R.string.help_done);
        		moreAppsButton.setOnClickListener(this);
        	}
        
        setListAdapter(new HelpListAdapter(this));

        SharedPreferences prefs = getSharedPreferences("Help", MODE_PRIVATE);

        for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
            // With no saved value, only group 0 starts expanded; for example, a fresh install with
            // three groups expands group 0 and leaves groups 1 and 2 closed.
            boolean expand = prefs.getBoolean("group" + i, i == 0);
            if (expand) {
                getExpandableListView().expandGroup(i);
            }
        }
    }
    
    @Override
    public void onPause() {
        SharedPreferences.Editor editor = getSharedPreferences("Help", MODE_PRIVATE).edit();

        for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
            editor.putBoolean("group" + i, getExpandableListView().isGroupExpanded(i));
        }

        // commit writes synchronously, so the expansion state is stored before the pause
        // completes.
        editor.commit();

        super.onPause();
    }
    
    public static String getBuyUrl() {
    	return "market://details?id=com.example.rain";
    }
    
    public static String getMoreAppsUrl() {
    	return moreAppsUrl;
    }
    
    public static void openMoreApps(Context context) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(moreAppsUrl));
		// FLAG_ACTIVITY_NEW_TASK lets the store page start even when the given context is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
    }
}
