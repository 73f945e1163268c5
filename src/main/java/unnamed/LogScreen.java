/*
 * Paints the screen by handing all drawing to Log.render; the graphics argument goes unused.
 */
package unnamed;

public class LogScreen extends Screen
{
	@Override
	public void paint(FrameGraphics g)
	{
		Log.render();
	}
}
