/*
 * Base activity for a full-screen, two-image splash sequence drawn by SplashScreenView, with a
 * background thread that moves the sequence on when the user does nothing. The thread is created
 * in onCreate and started at the first onResume. It is paused and resumed with the activity, and
 * ends in onDestroy or when the view reports the sequence finished through screenTimedOut.
 * Subclasses implement screenCleared, which is called when the last fade ends.
 */
package net.ixtalio.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import net.ixtalio.freeplayquiz.football.R;

public abstract class SplashScreenActivity extends Activity {

	private SplashScreenView mSplashScreen;
	private TimeoutThread mTimeoutThread;
	
	
	/**
	 * The window flags and feature request come before setContentView, since a window feature
	 * requested after content is set is rejected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Remove status bar
		getWindow().setFlags(	WindowManager.LayoutParams.FLAG_FULLSCREEN, 
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Log.d(getClass().getName(), "onCreate()");
		
		mSplashScreen = new SplashScreenView(this, R.drawable.splash, R.drawable.ixtalio_splash);
        setContentView(mSplashScreen);
        
        // will get paused & unpaused
        mTimeoutThread = new TimeoutThread(this);
	}
	
	/**
	 * The view calls this each time it advances a stage, so the 4-second wait restarts from that
	 * action.
	 */
	public void resetTimeoutThreadTimer(){
		mTimeoutThread.resetTimer();
	}
	
	public SplashScreenView getSplashScreenView(){
		return mSplashScreen;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTimeoutThread.pauseTimeout();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// A thread that has finished its loop is not started again.
		if(mTimeoutThread.getState() == Thread.State.NEW){			
			mTimeoutThread.start();
		}else{
			mTimeoutThread.resumeTimeout();
		}
	}
		
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		mTimeoutThread.terminateTimeout();
	}
	
	public abstract void screenCleared();
	
	/**
	 * Called from the view's frame step after the final fade; ending the thread first stops it
	 * from advancing the view again.
	 */
	public void screenTimedOut(){
		mTimeoutThread.terminateTimeout();
		screenCleared();
	}
	
	private class TimeoutThread extends Thread {
		
		/**
		 * 4000 ms of unpaused time on one stage triggers an automatic advance.
		 */
		private long mTimeoutDuration = 4000;
		private long mStartTime = 0;
		private long mPauseTime = 0;
		/**
		 * Volatile because the activity's thread writes these flags and run reads them.
		 */
		volatile boolean mTimedOut = false, mPaused = false;
		private SplashScreenActivity mParent;
		

		public TimeoutThread(SplashScreenActivity p){
			mParent = p;
		}
		
		@Override
		public void run(){

			mStartTime = System.currentTimeMillis();
			mTimedOut = false;
			mPaused = false;
			while(!mTimedOut){
				// After 4 seconds of unpaused time the view is asked to advance. touchScreen
				// returns true once the second image has been reached, which ends the loop;
				// otherwise the timer restarts, so each stage gets its own 4 seconds.
				if(mPaused == false && (System.currentTimeMillis() - mStartTime > mTimeoutDuration)){
					if(mParent.mSplashScreen.touchScreen()){
						mTimedOut = true;
					}
					mStartTime = System.currentTimeMillis();
				}else{
					// Polls every 250 ms, so a timeout or termination is noticed up to a quarter
					// second late.
					try{ Thread.sleep(250); }catch(Exception e){}
				}
			}
		}
		
		public void resetTimer(){
			mStartTime = System.currentTimeMillis();
		}
		
		public void terminateTimeout(){
			mTimedOut = true;
			Log.d(getClass().getName(), "Terminating Timeout");
		}
		
		public void pauseTimeout(){
			mPaused = true;
			mPauseTime = System.currentTimeMillis();
			Log.d(getClass().getName(), "Pausing Timeout");
		}

		public void resumeTimeout(){
			// Moves the start forward by the paused span so that paused time does not count:
			// started at 1000, paused at 3000 and resumed at 10000, the start becomes 8000, with
			// 2000 ms already elapsed.
			mStartTime += (System.currentTimeMillis() - mPauseTime);
			mPaused = false;
			Log.d(getClass().getName(), "Resuming Timeout");
		}
		
	}
}
