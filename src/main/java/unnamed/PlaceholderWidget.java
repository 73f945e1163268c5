/*
 * An invisible entity of fixed size whose position is its centre: setDimensions records the point,
 * and each edge getter extends half the width or height from it. It draws nothing, returns null
 * for label, title and name, and reports layer 2.
 */
package unnamed;

public class PlaceholderWidget extends Entity
{
	public PlaceholderWidget(int width, int height)
	{
		this.setSize(width, height);
	}
	// the middle of the box, where it was placed
	public int centerX;
	public int centerY;
	@Override
	public void setDimensions(int x, int y)
	{
		super.setDimensions(x, y);
		this.centerX = this.x;
		this.centerY = this.y;
	}
	@Override
	public int getLeft()
	{
		// Width 30 at centerX 100 gives left 85; with width 31 integer division still gives 85.
		return this.centerX - this.width / 2;
	}
	@Override
	public void draw(FrameGraphics g){}
	@Override
	public String getLabel()
	{
		return null;
	}
	@Override
	public String getTitle()
	{
    return null;
	}
  @Override
  public String getName()
  {
    return null;
  }
	@Override
	public int getBottom() 
	{
		return this.centerY + this.height / 2;
	}
	@Override
	public int getLayer() 
	{
		return 2;
	}
	@Override
	public int getRight() 
	{
		return this.centerX + this.width / 2;
	}
	@Override
	public int getTop() 
	{
		return this.centerY - this.height / 2;
	}
	@Override
	public void drawOverlay(FrameGraphics g) 
	{
		
	}
}
