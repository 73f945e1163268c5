package unnamed;

/**
 * The graphics argument is unused; all drawing is done by Log.render.
 */
public class SplashScreen2 extends Screen
{
	@Override
	public void paint(Graphics2 g)
	{
		Log.render();
	}
}
