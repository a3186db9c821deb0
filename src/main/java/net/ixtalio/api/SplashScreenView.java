/*
 * Full-screen view that shows a first image, fades through black to a second image with a caption,
 * then fades to black and tells the activity it is done. Each onDraw paints the current state,
 * steps the fade and invalidates itself, so frames run continuously. Touch, trackball release and
 * every key but Back call touchScreen, as does the activity's timeout thread; from a still image,
 * that call starts its fade-out.
 */
package net.ixtalio.api;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SplashScreenView extends View {
	
	private SplashScreenActivity mParent;
	
	private Bitmap mBitmap;
	/**
	 * Cached view size, used to centre the bitmaps and place the caption.
	 */
	private int mWidth, mHeight;
	private Paint mTextPaint;
    /**
     * State values run in display order, 0 to 6. touchScreen's ++ and the <= tests in paintCanvas
     * depend on this order; for example, SPLASH + 1 is SPLASH_FADE_OUT.
     */
    private static final int SPLASH = 1;
    private static final int IXTALIO = 4;
    private static final int SPLASH_FADE_IN = 0;
    private static final int SPLASH_FADE_OUT = 2;    
    private static final int IXTALIO_FADE_IN = 3;
    private static final int IXTALIO_FADE_OUT = 5;
    private static final int FINISHED = 6;
    private int mSplashScreenState = SPLASH_FADE_IN;
    /**
     * Background colour behind the first image only; the second stage always uses opaque black.
     */
    private int mBgA = 0xff, mBgR = 0, mBgG = 0, mBgB = 0;
    /**
     * Opacity of the black overlay: 255 is fully black, 0 is fully clear.
     */
    private int mFadeAlpha = 0xff;
    
    private Bitmap mIxtaLioBitmap;


    public SplashScreenView(SplashScreenActivity p, int splashRes, int ixtaLioRes) {

        super(p);

        mParent = p;
        
        setFocusableInTouchMode(true);
        setFocusable(true);

        Resources r = p.getResources();
        mBitmap = BitmapFactory.decodeResource(r, splashRes);
        mIxtaLioBitmap = BitmapFactory.decodeResource(r, ixtaLioRes);
        
        mTextPaint= new Paint();
        mTextPaint.setARGB(255,255,255,255);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(14);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        
        mSplashScreenState = SPLASH_FADE_IN;
    }

    
    /**
     * Changes only the first stage's background, from the next frame on.
     */
    public void setBackgroundColour(int a, int r, int g, int b)
	{
    	mBgA = a;
    	mBgR = r;
    	mBgG = g;
    	mBgB = b;
	}
    
    /**
     * Advances only from a still image into its fade-out, resetting the overlay to clear and
     * restarting the activity's timer; during fades it changes nothing. Returns true once the
     * state is IXTALIO or later, which the timeout thread takes as finished.
     */
    public boolean touchScreen(){
    	if(mSplashScreenState==SPLASH ||
    		mSplashScreenState==IXTALIO){
    		mSplashScreenState++;
    		mFadeAlpha = 0;
    		mParent.resetTimeoutThreadTimer();
    	}

        // Finished?
    	return (mSplashScreenState >= IXTALIO);
    }
    
    @Override public void onDraw(Canvas c) {
        if (getWidth() != mWidth || getHeight() != mHeight) {
            mWidth = getWidth();
            mHeight = getHeight();
        }

        paintCanvas(c);

        processFrame();

        // Requests the next frame at once, so fades step once per drawn frame rather than by
        // elapsed time.
        invalidate();
    }
    
    private void processFrame(){
    	if(mSplashScreenState==SPLASH_FADE_IN){
    		// Steps of 10 from 255 reach -5 after 26 frames, which ends the fade-in.
    		mFadeAlpha -= 10;
    		if(mFadeAlpha <= 0){
    			mSplashScreenState = SPLASH;
    		}
    	}else if(mSplashScreenState==SPLASH_FADE_OUT){
			mFadeAlpha += 10;
			// Clamped to 255 so the next fade-in starts from fully black; rising from 0 takes 26
			// frames.
			if(mFadeAlpha >= 255){    		
				mFadeAlpha = 255;
				mSplashScreenState = IXTALIO_FADE_IN;
			}
    	}else if(mSplashScreenState==IXTALIO_FADE_IN){
    		mFadeAlpha -= 10;
    		if(mFadeAlpha <= 0){    		
    			mSplashScreenState = IXTALIO;
			}
    	}else if(mSplashScreenState==IXTALIO_FADE_OUT){
    		mFadeAlpha += 10;
    		if(mFadeAlpha >= 255){
    			mFadeAlpha = 255;
    			mSplashScreenState = FINISHED; 
    			// Runs only once, because the state then moves past IXTALIO_FADE_OUT.
    			mParent.screenTimedOut();
			}
    	}
    }

    private void paintCanvas(Canvas canvas) {
    	
    	// SPLASH_FADE_IN to SPLASH_FADE_OUT draw the first image and IXTALIO_FADE_IN to
    	// IXTALIO_FADE_OUT the second; FINISHED draws neither, leaving only the overlay.
    	if(mSplashScreenState <= SPLASH_FADE_OUT){
            canvas.drawARGB(mBgA, mBgR, mBgG, mBgB);

    		// Centres the bitmap: a 480-wide view and a 200-wide bitmap put its left edge at 140.
    		canvas.drawBitmap(mBitmap, (mWidth-mBitmap.getWidth())>>1, (mHeight-mBitmap.getHeight())>>1, null);
    	}else if(mSplashScreenState <= IXTALIO_FADE_OUT){
            canvas.drawARGB(0xff, 0, 0, 0);
    		
    		canvas.drawBitmap(mIxtaLioBitmap, (mWidth-mIxtaLioBitmap.getWidth())>>1, 
    				(mHeight-mIxtaLioBitmap.getHeight())>>1, null);
    		
            // The caption is centred horizontally because mTextPaint uses centre alignment, with
            // its baseline 20 pixels above the bottom edge.
            canvas.drawText("Example Studio Ltd. - www.studio.example", 
            		mWidth >> 1, 
            		mHeight - 20, 
            		mTextPaint);
    	}
    	
    	// The overlay is drawn in the fade states and in FINISHED, at the current fade opacity.
    	if(mSplashScreenState != SPLASH && mSplashScreenState != IXTALIO){
    		if(mFadeAlpha > 0)
    			canvas.drawARGB(mFadeAlpha, 0, 0, 0);
    	}

    }

    /*
     * This method is invoked for a key press event (see MotionEvent for touch events)
     * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean processed = true;		// by default assume we will process the key
        switch(keyCode) {

            // Back key is left to the default handling below
            case KeyEvent.KEYCODE_BACK:
                processed = false;
                break;

            default:
    			// Any other key advances a still image just as a touch does.
    			touchScreen();
        }

        if (!processed) {
          processed = super.onKeyDown(keyCode, msg);
        }

        return processed;
    }
    
    @Override public boolean onTouchEvent(MotionEvent event){

    	// Every touch event, including move and up, calls touchScreen; only the first call on a
    	// still image advances, since later calls land in a fade state.
    	touchScreen();
	    return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
		Log.d(getClass().getName(), "MotionEvent:"+event.toString());
		
		// Only the release advances, so one trackball click counts once.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchScreen();
			return true;
		}
		else
			return super.onTrackballEvent(event);
    }

}
