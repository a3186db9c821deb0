/*
 * Progress screen: it reads the answered count, the total question count and the best round
 * cleared from QuizDB and draws them as centred lines over a background bitmap in a custom view.
 * Applause plays when the sound preference is on. The options menu offers a reset that, after a
 * confirmation dialog, clears progress, best round and the resume flag in QuizDB and pushes the
 * new values into the view, which then redraws.
 */
package net.ixtalio.freeplayquiz.football;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import net.ixtalio.api.IxtalioTools;

public class ProgressActivity extends Activity {
	
	private ProgressView mProgressView;
	private QuizDB quizDb;
	/**
	 * Read by ProgressView.onDraw; it stays null if decoding throws.
	 */
	public Bitmap mProgressBackgroundBitmap;
	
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
        
        // Create the activity
        super.onCreate(savedInstanceState);
        
        // Preferences
        SharedPreferences settings = getSharedPreferences(PrefsActivity.PREFS_NAME, MODE_PRIVATE);
        // Sound defaults to on when the preference has never been saved.
        boolean sound = settings.getBoolean(PrefsActivity.PREF_SOUND, true);      
        
        // Load background bitmaps
    	try
    	{
			mProgressBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bg);
    	}
    	catch(Exception e) { }		
        
    	// Get progress
        quizDb = QuizDB.dbHelper;
        int maxCleared = quizDb.getMaximumRoundsCleared();
        // The view takes a snapshot of the values; later changes reach it only through
        // setProgress.
        mProgressView = new ProgressView(this, quizDb.getProgress(), quizDb.getTotalQuestions(), maxCleared);
        
        // Show view
        setContentView(mProgressView);
        
        // Play applause
        if (sound) GameRes.playSound(R.raw.applause);
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// onPrepareOptionsMenu runs each time the menu opens, so the group is removed first to
		// keep the reset item from being added twice.
		menu.removeGroup(0);

        MenuItem item;
        // Item id 0 is the value that case 0 in onOptionsItemSelected matches.
        item = menu.add(0, 0, 0, R.string.ui_quiz_reset_menu);
        item.setIcon(android.R.drawable.ic_menu_revert);
		
		return true;
	}
	
	/**
	 * Callback for handling the options menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;

		switch (item.getItemId()) {
		case 0:
        	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);            
            alertbox.setTitle(R.string.ui_quiz_reset_title);
            alertbox.setIcon(android.R.drawable.ic_dialog_alert);
            alertbox.setMessage(R.string.ui_quiz_reset_text);
            alertbox.setPositiveButton(R.string.cmd_yes, new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int whichButton) { 
            	    	resetQuiz();
            	    } 
            	 } );            	
            alertbox.setNegativeButton(R.string.cmd_no, null);
			alertbox.show();        	
			break;
		default:
			// Any other item id is reported as not handled.
			returnVal = false;
		}

		return returnVal;
	}
	
	private void resetQuiz()
	{
		quizDb.resetProgress();
		quizDb.setMaximumRoundsCleared(0);
		quizDb.setGameCanResume(false);
		// The best round is passed as 0 directly, which hides the fourth line in onDraw.
		mProgressView.setProgress(quizDb.getProgress(), quizDb.getTotalQuestions(), 0);
		Toast t = Toast.makeText(ProgressActivity.this, R.string.ui_quiz_reset, Toast.LENGTH_SHORT);
		t.show();
	}
	
	private class ProgressView extends View
	{
		private int mProgress = 0;
		private int mTotalQuestions = 0;
		private int mMaximumRound = 0;
		private ProgressActivity parent;
		private DisplayMetrics metrics;
		private String l1, l2, l3, l4;
		
    	public ProgressView(ProgressActivity context, int progress, int totalQuestions, int maxRound){
    		super(context);
    		parent = context;
    		
    		mProgress = progress;
    		mTotalQuestions = totalQuestions;
    		mMaximumRound = maxRound;
    		
    		// Load in values to get the layout dimensions
    		metrics = new DisplayMetrics();
    		ProgressActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		
    		l1 = getResources().getString(R.string.ui_quiz_progress_line1);
    		// With progress 12 and total 200, the line2 format receives 12 and 200 in that order.
    		l2 = String.format(getResources().getString(R.string.ui_quiz_progress_line2), mProgress, mTotalQuestions);
    		l3 = getResources().getString(R.string.ui_quiz_progress_line3);
    		l4 = String.format(getResources().getString(R.string.ui_quiz_progress_line4), mMaximumRound);
    	}
    	
    	public void setProgress(int progress, int totalQuestions, int maxRound)
    	{
    		mProgress = progress;
    		mTotalQuestions = totalQuestions;
    		mMaximumRound = maxRound;
    		
    		l1 = getResources().getString(R.string.ui_quiz_progress_line1);
    		l2 = String.format(getResources().getString(R.string.ui_quiz_progress_line2), mProgress, mTotalQuestions);
    		l3 = getResources().getString(R.string.ui_quiz_progress_line3);
    		l4 = String.format(getResources().getString(R.string.ui_quiz_progress_line4), mMaximumRound);
    		
    		// Asks for a redraw so onDraw paints the new lines.
    		invalidate();
    	}
    	
		@Override
    	public void onDraw(Canvas canvas) {
			// The bitmap is drawn at x 0 and centred vertically: a 600 px image on an 800 px
			// canvas sits at y 100.
			canvas.drawBitmap(parent.mProgressBackgroundBitmap, 0, (canvas.getHeight()-parent.mProgressBackgroundBitmap.getHeight())/2, null);			
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(dp2px(20));
			paint.setTextAlign(Paint.Align.CENTER);
			
			int lineHeight = IxtalioTools.fontHeight(paint);
			int lineSpacing = (canvas.getHeight()-lineHeight*5)/2;
			int topPadding = dp2px(50);
			int top = lineSpacing + topPadding;	
			if (mMaximumRound==0)
			{
				// With no best round only three slots are centred: (800-90)/2 = 355 in the same
				// example.
				lineSpacing = (canvas.getHeight()-lineHeight*3)/2;
				top = lineSpacing + topPadding;
			}
			int shadow = dp2px(1);
			// At densities below 1, dp2px(1) truncates to 0, so the offset is forced to 1 to keep
			// the shadow visible.
			if (shadow==0) shadow = 1;
			
			// Draw text shadows
			paint.setColor(0xff999999);
			canvas.drawText(l1, canvas.getWidth()/2+shadow, top+shadow, paint);
			canvas.drawText(l2, canvas.getWidth()/2+shadow, top+lineHeight+shadow, paint);
			canvas.drawText(l3, canvas.getWidth()/2+shadow, top+lineHeight*2+shadow, paint);		
			paint.setTextSize(dp2px(16));
			if (mMaximumRound>0) canvas.drawText(l4, canvas.getWidth()/2+shadow, top+lineHeight*4+shadow, paint);
			
			// Draw text foreground
			paint.setTextSize(dp2px(20));
			paint.setColor(0xff2689B9);
			canvas.drawText(l1, canvas.getWidth()/2, top, paint);
			canvas.drawText(l2, canvas.getWidth()/2, top+lineHeight, paint);
			canvas.drawText(l3, canvas.getWidth()/2, top+lineHeight*2, paint);
			paint.setTextSize(dp2px(16));
			if (mMaximumRound>0) canvas.drawText(l4, canvas.getWidth()/2, top+lineHeight*4, paint);			
		}
		
    	private int dp2px(int dp)
    	{
    		return (int)( dp * metrics.density);
    	}    			
	}
}
