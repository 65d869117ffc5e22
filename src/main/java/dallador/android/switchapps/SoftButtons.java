package dallador.android.switchapps;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dallador.android.switchapps.command.NextAppCommand;
import dallador.android.switchapps.command.PreviousAppCommand;
import dallador.android.switchapps.command.ScreenOffCommand;
import dallador.android.switchapps.command.SettingsCommand;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;

/**
 * Floating overlay with home, previous, next, settings and lock-screen buttons, run as a
 * StandOutWindow under SERVICE_ID.
 */
public class SoftButtons extends StandOutWindow {
	protected static final int SERVICE_ID = 4;
	public static final int LAYOUT_WIDTH = 200;
	public static final int LAYOUT_HEIGHT = 200;
	private ImageView sbPlane;
	
	protected static SoftButtons instance;

	private boolean enabled;
	private Window window;

	@Override
	protected String getAppName() {
		return null;
	}

	@Override
	protected int getAppIcon() {
		return 0;
	}

	@Override
	protected void createAndAttachView(int id, FrameLayout frame) {
		// The static instance is set here and cleared only by reset(). show(Context) depends on
		// it.
		instance = this;
		enabled = true;
		
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View view = inflater.inflate(R.layout.softbutton, frame, true);
        sbPlane = (ImageView)view.findViewById(R.id.sb_plane);
        
        final ImageView sbPrevious = (ImageView)view.findViewById(R.id.sb_previous);
        final ImageView sbNext = (ImageView)view.findViewById(R.id.sb_next);
        final ImageView sbSetting = (ImageView)view.findViewById(R.id.sb_setting);
        final ImageView sbLockScreen = (ImageView)view.findViewById(R.id.sb_lockscreen);
        final ImageView sbHome = (ImageView)view.findViewById(R.id.sb_home);
        
        View.OnClickListener onClickListener = new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Home hides both the recent apps list and the favourites window.
        		if(v==sbHome){
        			// Close the recent apps list
        			if(SwitcherButton.instance!=null){
        				SwitcherButton.instance.swipeUp();
        			}
        			// Close the favorite apps
        			if(FavoriteApps.instance!=null){
        				FavoriteApps.instance.close();
        			}
        		}
        		else if(v==sbPrevious){
        			pressLeft();
        		}
        		else if(v==sbNext){
        			pressRight();
        		}
        		else if(v==sbSetting){
        			pressUp();
        		}
        		else if(v==sbLockScreen){
        			pressDown();
        		}
        	}
        };
        
        sbPrevious.setOnClickListener(onClickListener);
        sbNext.setOnClickListener(onClickListener);
        sbSetting.setOnClickListener(onClickListener);
        sbLockScreen.setOnClickListener(onClickListener);
        sbHome.setOnClickListener(onClickListener);
	}
	
	/**
	 * Simulate pressing on the left navigation button
	 */
	private void pressLeft(){
		new PreviousAppCommand((short)1).doAction();
	}

	/**
	 * Simulate pressing on the right navigation button
	 */
	private void pressRight(){
		new NextAppCommand((short)0).doAction();
	}

	/**
	 * Simulate pressing on the up navigation button
	 */
	private void pressUp(){
		new SettingsCommand(getApplicationContext(), (short)2).doAction();
		if(FavoriteApps.instance!=null){
			FavoriteApps.instance.close();
		}
	}
	
	/**
	 * Simulate pressing on the down navigation button
	 */
	private void pressDown(){
		new ScreenOffCommand(getApplicationContext()).doAction();
		if(FavoriteApps.instance!=null){
			FavoriteApps.instance.close();
		}
	}
	
	@Override
	protected StandOutWindow.LayoutParams getParams(int id, Window window) {
		this.window = window;
		// Raises the window by half of the 120 offset, the same offset reposition() subtracts, so
		// both calculations place it alike.
		StandOutWindow.LayoutParams params = new StandOutWindow.LayoutParams(id, getLayoutWidth(), getLayoutHeight(), Integer.MIN_VALUE, Integer.MIN_VALUE);
		
		// adjust the y
		params.y -= (Utils.pixelToDIP(this, 120) / 2);

		return params;
	}
	
	@Override
	protected int getFlags(int id) {
		// The overlay never takes input focus, so key events stay with the app underneath.
		return StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
	}

	/**
	 * Convert the width of the softbutton main layout from pixel to density independent pixel.
	 * @return The converted width in density independent pixel.
	 */
	private int getLayoutWidth(){
		int widthDIP = Utils.pixelToDIP(this, LAYOUT_WIDTH);
		return  widthDIP;
	}
	
	/**
	 * Convert the height of the softbutton main layout from pixel to density independent pixel.
	 * @return The converted height in density independent pixel.
	 */
	private int getLayoutHeight(){
		int heightDIP = Utils.pixelToDIP(this, LAYOUT_HEIGHT);
		return heightDIP;
	}
	

	@Override
	protected Animation getShowAnimation(int id) {
		return new ScaleAnimation(0.f, 1.f, 0.f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}

	@Override
	protected Animation getCloseAnimation(int id) {
		return new ScaleAnimation(1.f, 0.f, 1.f, 0.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}
	
	/**
	 * Reposition the softbutton
	 */
	protected void reposition() {
		// Needs window, which getParams stores. When disabled, the size is 0x0 and the window
		// stays centred. Example: display 1080x1920, layout 400, offset 240 gives x = 340 and y =
		// (1920-400-240)/2 = 640.
		Window.Editor edit = window.edit();
		
		// get the display size
		final int maxWidth = edit.displayWidth;
		final int maxHeight = edit.displayHeight;

		// get the width and height
		int width;
		int height;
		if (enabled) {
			width = getLayoutWidth();
		} else {
			width = 0;
		}
		if (enabled) {
			height = getLayoutHeight();
		} else {
			height = 0;
		}
		
		// calculate the x and y
		int x = (maxWidth - width)/2;
		int y = (maxHeight - height - Utils.pixelToDIP(this, 120))/2;

		// update the view
		edit.setSize(width, height);
		edit.setPosition(x, y).commit();
	}
	
	/**
	 * Create and show SoftButtons window
	 * @param context
	 */
	public static void show(Context context){
		// With no live instance, any old windows of this class are closed first, so only one
		// window with SERVICE_ID exists.
		if(instance==null){
			StandOutWindow.closeAll(context, SoftButtons.class);
			StandOutWindow.show(context, SoftButtons.class, SERVICE_ID);
		}
		else{
			try {
				// If the stored instance fails, it is dropped and creation is retried. The retry
				// cannot recurse again because instance is now null.
				instance.show();
			} catch (Exception e) {
				// When errors are thrown, a new instance of soft buttons must be created
				instance = null;
				show(context);
			}
		}
	}
	
	/**
	 * Close the soft buttons
	 */
	protected synchronized void close(){
		// close and show are synchronized and guarded by enabled. Repeated calls do nothing until
		// the state flips.
		if(enabled){
			enabled = false;

			// get the close animation
			Animation animation = getCloseAnimation(window.id);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(250);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					// update the window params
					Window.Editor edit = window.edit();
					// Shrinking to 0x0 leaves the hidden window taking no screen area.
					edit.setSize(0, 0).commit();

					// hide the window
	    			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	    				window.setVisibility(View.INVISIBLE);
	    			}
					
	    			// Drops the plate image while hidden. show() sets it again when its animation
	    			// starts.
	    			sbPlane.setImageDrawable(null);
				}

				@Override
				public void onAnimationRepeat(Animation animation) { }
			});
			window.getChildAt(0).startAnimation(animation);
		}
	}
	
	/**
	 * Display the soft buttons
	 */
	private synchronized void show(){
		if(!enabled){
			enabled = true;

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				window.setVisibility(View.VISIBLE); 
			}

			// get the show animation
			Animation animation = getShowAnimation(window.id);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(250);

			// update the view
			reposition();

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					sbPlane.setImageResource(R.drawable.sb_plate);
				}

				@Override
				public void onAnimationEnd(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }
			});
			window.getChildAt(0).startAnimation(animation);
		}
	}
	
	/**
	 * Only clears state so the next show(Context) builds a new window. The window itself is not
	 * closed here.
	 */
	protected void reset(){
		instance = null;
		enabled = false;
	}
}
