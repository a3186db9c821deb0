/*
 * Splash activity that locks portrait orientation, loads game resources and makes sure both the
 * progress database and the question database are on the device. When the base class reports the
 * screen cleared, it hands over to the main menu activity.
 */
package net.ixtalio.freeplayquiz.football;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import net.ixtalio.api.SplashScreenActivity;

public class Quiz extends SplashScreenActivity {
	
	private boolean cleared=false;
	private QuizDB quizDb=null;
	private QuestionsDB questionsDb=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	    // Load game resources
	    GameRes.loadResources(this);
	    
	    // Force the SQLite database to be copied to the device...
	    quizDb = new QuizDB(this);
		try{
			// Exceptions are logged rather than rethrown, so a database problem does not stop the
			// splash from reaching the menu.
			quizDb.createDatabase();
		} catch (Exception e) {
    		Log.e(getClass().getName(), e.toString());			
		}

	    questionsDb = new QuestionsDB(this);
		try{
			questionsDb.createDatabase();
		} catch (Exception e) {
    		Log.e(getClass().getName(), e.toString());			
		}
	}

	@Override
	public void screenCleared()
	{
		// The flag makes repeated callbacks launch the main menu and finish only once.
		if(!cleared) {
			Intent i = new Intent(Quiz.this, MainMenuListActivity.class);
		    startActivity(i);
		    finish();
		    cleared = true;
		}
	}

}
