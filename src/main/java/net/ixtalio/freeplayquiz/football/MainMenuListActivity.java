/*
 * Main menu screen: it reads from QuizDB whether a saved game can resume and lists items from one
 * of two string arrays chosen by that flag. Taps are mapped by position onto the full menu's
 * order, with positions shifted when the resume item is absent. A new game goes through a warning
 * dialog (only when a resumable game exists) and then a game-type dialog before QuestionActivity
 * starts. The activity loads GameRes on create and, on destroy, closes both shared database
 * helpers and purges GameRes. An open about dialog is reopened after recreation through a
 * saved-state flag.
 */
package net.ixtalio.freeplayquiz.football;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.ixtalio.api.IxtalioTools;

public class MainMenuListActivity extends ListActivity {
	
	private ListView mMainMenuListView;
	private View mMainMenuView;
	private View mGameTypeView;
	private RadioGroup mGameTypeRadioGroup;
	/**
	 * Filled in onCreate and read by the adapter's dp2px to turn dp padding into pixels.
	 */
	private DisplayMetrics metrics;
	/**
	 * About dialog, created empty in onCreate; displayAbout sets its title, message, button and
	 * icon each time it is shown.
	 */
	private AlertDialog mAlert = null;
	private AlertDialog mNewGameAlert = null;
	/**
	 * Built once with mGameTypeView, so the radio button checked last time is still checked when
	 * the dialog is opened again.
	 */
	private AlertDialog mGameTypeAlert = null;
	private MainMenuListAdapter mainMenuListAdapter;
	private QuizDB db;

	// What type of game is selected?
	private int mGameType = 0;
	
	// Can the game be resumed?
	private boolean mResumeAvailable = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Go fullscreen to obtain all available screen real estate
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);       	
        
        // Create the view
        super.onCreate(savedInstanceState);    
        Log.d(this.getClass().getName(), "onCreate");
        
        // Load in values to get the layout dimensions
    	metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// Load resources if necessary
    	if (!GameRes.resourcesLoaded) GameRes.loadResources(this);

    	// Get database
    	db = QuizDB.dbHelper;
    	// Relies on QuizDB.dbHelper already being set; a null helper throws here.
    	mResumeAvailable = db.getGameCanResume();
    	
    	// Load the main menu view
        mMainMenuView = getLayoutInflater().inflate(R.layout.main_menu_view, null);
        
        // Main Menu List
        mMainMenuListView = (ListView)mMainMenuView.findViewById(android.R.id.list);
        mMainMenuListView.setDivider(getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
        mainMenuListAdapter = new MainMenuListAdapter(this);
        // The adapter's constructor loaded the no-resume titles; this swaps in the right array
        // before the adapter is attached.
        mainMenuListAdapter.updateMenu(mResumeAvailable);
        setListAdapter(mainMenuListAdapter);
        
        // Create alert dialog for the about menu
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        mAlert = alertbox.create();
        
        // Alert dialog box for the new game option
        AlertDialog.Builder newGamebox = new AlertDialog.Builder(this);
        newGamebox.setTitle(R.string.ui_new_game_title);   
        newGamebox.setMessage(R.string.ui_new_game_text);
        newGamebox.setIcon(android.R.drawable.ic_dialog_alert);
		newGamebox.setPositiveButton(R.string.cmd_yes, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) { 
    			// Confirming only opens the game-type dialog; nothing starts until its OK button
    			// calls startNewGame.
    			mGameTypeAlert.show(); 
    	    }
    	 });            	
		// A null listener makes No simply dismiss the dialog.
		newGamebox.setNegativeButton(R.string.cmd_no, null);                	
        mNewGameAlert = newGamebox.create();
        
        // Alert dialog for the game type screen        
        LayoutInflater inflater = LayoutInflater.from(this);
        mGameTypeView = inflater.inflate(R.layout.game_type_view, null);
        mGameTypeRadioGroup = (RadioGroup)mGameTypeView.findViewById(R.id.game_type_radio_group);        
        AlertDialog.Builder gameTypeAlertbox = new AlertDialog.Builder(this);
        gameTypeAlertbox.setTitle(R.string.ui_game_type_title);
        gameTypeAlertbox.setView(mGameTypeView);
        gameTypeAlertbox.setIcon(R.drawable.tick);
        gameTypeAlertbox.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				startNewGame();
    	    }
    	 });        
        gameTypeAlertbox.setNegativeButton(R.string.cmd_cancel, null);        
        mGameTypeAlert = gameTypeAlertbox.create();
                        
        // Show everything
        setContentView(mMainMenuView);
        
        // Show alert if necessary
        if (savedInstanceState != null) {
        	// The key is written by onSaveInstanceState only when the about dialog was showing, so
        	// the dialog comes back after recreation.
        	if (savedInstanceState.containsKey("about_alert")) displayAbout();
        }       
    }
    
    /**
     * Runs from the game-type dialog's OK button and reads the radio group at that moment.
     */
    public void startNewGame()
    {
    	// Continuous play unless the round option is checked
    	int gameType = QuestionActivity.GAME_TYPE_CONTINUOUS;
		// An unchecked group or an unknown id keeps continuous play. Only the round button gives
		// GAME_TYPE_ROUNDS.
		switch(mGameTypeRadioGroup.getCheckedRadioButtonId())
		{
			case R.id.game_type_continuous:
				gameType = QuestionActivity.GAME_TYPE_CONTINUOUS;
				break;
			case R.id.game_type_round:
				gameType = QuestionActivity.GAME_TYPE_ROUNDS;
				break;
		}

		Intent i = new Intent(this, QuestionActivity.class);
		// The game action is GAME_NEW here and GAME_RESUME in resumeGame. Only a new game sends
		// the game type.
		i.putExtra(QuestionActivity.GAME_ACTION, QuestionActivity.GAME_NEW);
		i.putExtra(QuestionActivity.GAME_TYPE, gameType);	
        startActivity(i);
    }

    /**
     * Sends only GAME_RESUME; no game type goes with it.
     */
    public void resumeGame()
    {
		Intent i = new Intent(this, QuestionActivity.class);
		i.putExtra(QuestionActivity.GAME_ACTION, QuestionActivity.GAME_RESUME);
        startActivity(i);
    }    
    /**
     * Reloads the titles for the current resume flag and notifies the list, so a changed item
     * count is redrawn.
     */
    private void refreshMainList()
    {
        mainMenuListAdapter.updateMenu(mResumeAvailable);
        mainMenuListAdapter.notifyDataSetChanged();
    }
            
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	super.onListItemClick(l, v, position, id);
    	
    	// Positions below follow the full menu order. Without resume the list lacks index 1, so
    	// every tap from position 1 up moves one step; for example, a tap on position 1 (the
    	// second visible item) becomes 2 and opens ProgressActivity. Position 0 is never shifted.
    	if (!mResumeAvailable && position>=1) position++;
    	
        if (position==0) 
        {
        	// With a resumable game the warning dialog comes first; otherwise the game-type dialog
        	// opens directly.
        	if (mResumeAvailable)
        		mNewGameAlert.show();
        	else
        		mGameTypeAlert.show();
        }
        else if (position==1) 
        {
        	resumeGame();
        }        
        else if (position==2) 
        {
            Intent i = new Intent(this, ProgressActivity.class);
            startActivity(i);
        }
        else if (position==3) 
        {
            Intent i = new Intent(this, PrefsActivity.class);
            // Request code 123 is the one onActivityResult checks.
            startActivityForResult(i, 123);        	
        }
        else if (position==4) 
        {
            Intent i = new Intent(this, HelpViewActivity.class);
            startActivity(i);
        }        
        else if (position==5) 
        {
            displayAbout();
        }
    }
    
    public void displayAbout()
    {
    	mAlert.setTitle(R.string.about_title);
    	
        String s = getString(R.string.app_name) + "\n";
        // The about_version string is a format that receives the version number from IxtalioTools.
        s += String.format(getResources().getString(R.string.about_version), IxtalioTools.getVersionNumber(this)) + "\n\n";    
        
        s += getResources().getText(R.string.about_text);
        mAlert.setMessage(s);                 	
        
        // The empty listener means OK only closes the dialog.
        mAlert.setButton(getResources().getString(R.string.cmd_ok), new DialogInterface.OnClickListener() {
        	 public void onClick(DialogInterface dialog, int which) { 
        	    } 
        	 } );
        mAlert.setIcon(R.drawable.ixtalio_icon_white);
        mAlert.show();    	
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	Log.d(this.getClass().getName(), "onResume()");
    	// Re-read each time the menu comes back to the front, for example after a game or a
    	// progress reset, so the resume item appears or disappears.
    	mResumeAvailable = db.getGameCanResume();
    	refreshMainList();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outstate) 
    {
    	super.onSaveInstanceState(outstate); 
    	try
    	{
    		// Dismissed and flagged here so that onCreate reopens it from the saved state after
    		// the activity is recreated.
    		if (mAlert.isShowing())
    		{
    			mAlert.dismiss();
    			outstate.putBoolean("about_alert", true);
    		}
    	}
    	catch(Exception e) { }
    }  
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	// Close down the database connection if it is open
    	if (QuizDB.dbHelper!=null) QuizDB.dbHelper.close();
    	if (QuestionsDB.dbHelper!=null) QuestionsDB.dbHelper.close();
    	
    	// Purge application resources
    	GameRes.purgeResources();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the PrefsActivity request. The toast is shown whenever that screen returns,
        // whatever the result code.
        if (requestCode== 123) 
        {
    		Toast t = Toast.makeText(MainMenuListActivity.this, R.string.ui_modified_settings, Toast.LENGTH_SHORT);
    		t.show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    } 
    
    private class MainMenuListAdapter extends BaseAdapter {
    	
    	private Context mContext;
        private LayoutInflater mInflater;
    	private String[] mTitles;
    	
    	public MainMenuListAdapter(Context c) {
    		mContext = c;
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Sets a default title array at construction, so getCount never sees a null array.
            updateMenu(false);
    	}
    	
    	public void updateMenu(boolean canResume)
    	{
    		if(canResume)
    			mTitles = MainMenuListActivity.this.getResources().getStringArray(R.array.menu_items);
    		else
    			mTitles = MainMenuListActivity.this.getResources().getStringArray(R.array.menu_items_noresume);
    	}
    	
    	@Override
    	public int getCount() {
    		// The count follows whichever array updateMenu loaded last: the no-resume array gives
    		// one fewer item than the onCreate code expects in the full menu.
    		return mTitles.length;
    	}
    	@Override
    	public Object getItem(int position) {
    		return mTitles[position];
    	}	
    	@Override
    	public long getItemId(int position) {
    		return position;
    	}  	
    	@SuppressWarnings("static-access")
		public View getView(int position, View convertView, ViewGroup parent) {
    		
    		// A fresh view is inflated on every call; convertView is not reused.
    		TextView tv = (TextView) mInflater.inflate(
    				android.R.layout.simple_list_item_1, parent, false);
    		tv.setText(mTitles[position]);
    		// At density 1.5, dp2px(15) gives 22 and dp2px(6) gives 9 pixels.
    		tv.setPadding(dp2px(15), dp2px(6), dp2px(15), dp2px(6));
    		tv.setShadowLayer(1.2f, 1, 1, 0x99000000);
    		
    		return tv;
    	}
    	
    	private int dp2px(int dp)
    	{
    		// The cast truncates toward zero, so 15 dp at density 1.5 (22.5) gives 22 pixels.
    		return (int)( dp * metrics.density);
    	}    	
    }    
}
