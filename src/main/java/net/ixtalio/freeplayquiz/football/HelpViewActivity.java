package net.ixtalio.freeplayquiz.football;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.ixtalio.api.IxtalioTools;

/**
 * Full-screen portrait page that renders help.txt as HTML. The window feature is requested before
 * setContentView, which the platform requires.
 */
public class HelpViewActivity extends Activity {
	
	/**
	 * Extra keys for the launching intent. With no extras the title stays empty and the index
	 * stays 0.
	 */
	public static final String INFO_TITLE = "infotitle";
	public static final String INFO_INDEX = "infoindex";	
	private View mHelpView;
	private TextView mHelpTextView;
	
	/** Called when the activity is first created. */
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
        
        // Create the view
        super.onCreate(savedInstanceState);
        
        // Get passed in data
        String infoTitle = "";
        int infoIndex = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// getString returns null when the key is absent, so infoTitle can be null even when
        	// other extras exist.
        	infoTitle = extras.getString(INFO_TITLE);
        	infoIndex = extras.getInt(INFO_INDEX, 0);
        }	
        
        // Load the view
        mHelpView = getLayoutInflater().inflate(R.layout.help_view, null);
        mHelpTextView = (TextView)mHelpView.findViewById(R.id.help_text);
        // The file text is trimmed and then parsed as HTML, so markup in help.txt becomes styled
        // text.
        String text = IxtalioTools.loadText(this, "help.txt").trim();
        mHelpTextView.setText(Html.fromHtml(text));
                
        // Show everything
        setContentView(mHelpView);
	}

}
