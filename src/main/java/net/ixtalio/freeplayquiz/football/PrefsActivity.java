/*
 * Settings screen that binds the preferences in setting_preference to the shared-preferences file
 * named PREFS_NAME. ProgressActivity opens the same file by that name and looks up values with
 * these key constants.
 */
package net.ixtalio.freeplayquiz.football;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

public class PrefsActivity extends PreferenceActivity {
	
	/**
	 * These names are also used by the code that reads the settings; values stored under an old
	 * name or key would no longer be found after a rename.
	 */
	public static final String PREFS_NAME = "football_quiz_prefs";
	public static final String PREF_SOUND = "sound";
	public static final String PREF_COUNTDOWN = "countdown";
	public static final String PREF_SHOW_ANSWERS = "show_answers";
	public static final String PREF_VIBRATION = "vibration";
	
	private Resources mRes;
	private PreferenceScreen mPreferenceScreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Go fullscreen to obtain all available screen real estate
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);       	
	    
	    // Setup
	    super.onCreate(savedInstanceState);
	    mRes = this.getResources();
	    PreferenceManager prefMgr = this.getPreferenceManager();
	    // Must come before addPreferencesFromResource so the inflated preferences read and write
	    // this named file instead of the default one.
	    prefMgr.setSharedPreferencesName(PREFS_NAME);
	    addPreferencesFromResource(R.xml.setting_preference);
	    
	    // Get preference screen
	    mPreferenceScreen = this.getPreferenceScreen();
		
		// Set some layout elements
		ListView lv = this.getListView();
		// Sets the background and divider on the list that holds the preference rows.
		lv.setBackgroundDrawable(mRes.getDrawable(R.drawable.question_background));
		lv.setDivider(mRes.getDrawable(android.R.drawable.divider_horizontal_dark));
	}
}
