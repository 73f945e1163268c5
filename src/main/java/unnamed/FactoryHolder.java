/*
 * Screen subclass offering a static getInstance accessor, which returns null here.
 */
package unnamed;

public class FactoryHolder extends Screen {
	public static FactoryHolder getInstance() {
		return null;
	}
}
