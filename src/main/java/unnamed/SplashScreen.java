/*
 * A loading bar centred at the bottom of the screen that wraps a LoadingScreen; each update
 * advances it and notes when its percentage last changed. Once progress reaches the maximum of
 * 200, the next update swaps in the front end, sets setting 17 and opens an options panel if
 * setting 8 is off. It then clears an exit request, handles a pending launch, or launches.
 */
package unnamed;

import java.util.Vector;

public class SplashScreen extends Display
{
	public LoadingScreen progressBar;
	
	public long lastTime;
	
	public int lastProgress;
	
	public boolean loaded;
	
	public static boolean exitRequested;
	
    public SplashScreen(Display context)
    {
    	this.context=context;
    	
    	// Width is the screen width rounded down to a multiple of 14.
    	this.setSize((AppController.getInstance().screenWidth-240)/14*14+192,26);
    	
    	// With a screen width of 800, the width is (800-240)/14*14+192 = 752, so x is 400-376 =
    	// 24, and the bar sits 30 pixels above the bottom.
    	setPosition(AppController.getInstance().screenWidth/2-this.width/2,AppController.getInstance().screenHeight-30);
		
		progressBar=new LoadingScreen(context);
		
		progressBar.setSize(width,height);
		progressBar.maxProgress=200;
		
		lastProgress=progressBar.getPercent();
		
		lastTime=Environment.currentTime();
    }
    
    @Override
    public void paint(FrameGraphics g)
    {
    	if (AppController.hideSplashOnIos && Device.current.getPlatform()==Platform.Kind.iOS) return;
    	
    	progressBar.drawProgress(g,x,y);
    }
    
    @Override
    public void onUpdate()
    {
    	progressBar.onUpdate();
    	
    	if (loaded)
    	{
    		AppController.splashFinished=true;
    		
    		Display frontEnd=Game.createFrontEnd();
    		
    		AppController.getInstance().changeScene(frontEnd);
    		
    		Settings.getInstance().setBool(17,true);
    		
    		if (!Settings.getInstance().getBool(8))
    			frontEnd.showDialog(new OptionsPanel(frontEnd));
    		
    		// An exit request takes priority and is only reset here, so neither launch path runs
    		// in that case.
    		if (exitRequested)
    		{
				exitRequested=false;
    		}
    		else if (AppController.getInstance().pendingLaunch!=null)
            {
				AppController.handlePendingLaunch();
				AppController.getInstance().pendingLaunch=null;
            }
    		else
    		{
    			AppController.getInstance().launch();
    		}
    	}
    	else
    	{
			if (progressBar.progress>=progressBar.maxProgress)
			{
				// The flag is only set here and is acted on at the next onUpdate call.
				loaded=true;
			}
			
    		if (progressBar.getPercent()!=lastProgress)
    		{
    			lastProgress=progressBar.getPercent();
    			lastTime=Environment.currentTime();
    		}
    	}
    }
    
    public void skipAnimation(boolean skip)
    {
    	progressBar.autoAdvance=skip;
    }
    
    @Override
    public Vector getChildren() { return new Vector(); }
    
    @Override
    public void onEvent(Event e,int mx,int my) { }
    
    @Override
    public void onLayerSetting(int id,Object value,AbstractLayer layer) { }
}
