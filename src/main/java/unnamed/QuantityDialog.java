/*
 * Modal dialog that picks a count with a numeric field and minus/plus buttons. On confirm it
 * closes and sends command with the item's slot and the count.
 */
package unnamed;

import java.util.Vector;

public class QuantityDialog
  extends Screen
{
  private Item item;
  private TextInputField counter;
  // the request that confirming sends with the slot and the count: 118 splits the stack
  protected byte command = (byte)118;
  
  @Override
  public void onUpdate() {}
  
  public QuantityDialog(Display display, Item item)
  {
    this.dialogType = 2;
    this.display = display;
    this.item = item;
    this.closable = false;
    setSize(180, 120);
    // Numeric field that starts at "1".
    this.counter = addTextField(54, 43, 60, "", this, 2);
    this.counter.inputType = 1;
    this.counter.setText("1");
    addComponent(this.counter);
    // The minus button raises event 1001 and the plus button raises 1002.
    addButton(119, 46, "", this, 1001, 58);
    addButton(140, 46, "", this, 1002, 57);
    Button confirmButton = addButton(Strings.confirm, 1003);
    confirmButton.setPadding(-8);
    // The confirm button is shifted 27 pixels left and the cancel button 40 pixels right.
    confirmButton.setPosition(confirmButton.x - 27, confirmButton.y);
    // Cancel uses id -7, which the window's own onEvent takes: the dialog closes.
    Button cancelButton = addButton(Strings.cancel, -7);
    cancelButton.setPadding(-8);
    cancelButton.setPosition(cancelButton.x + 40, cancelButton.y);
  }
  
  @Override
  public void paint(FrameGraphics g)
  {
    drawBackground(g, 0, 0, this.width, this.height, 80, 55, 56);
    TextStyle.drawRight(TextStyle.modeItalic, g, Strings.quantityTitle, 9, 20, 0, -1, -16777216);
    TextStyle.drawRight(TextStyle.modeNormal, g, Strings.quantityLabel, 9, 55, 0, -10831436, -16777216);
  }
  
  @Override
  public void onEvent(Event event, int x, int y)
  {
    switch (event.id)
    {
    case 1003: 
      // The dialog closes before the packet is built. A send failure is only logged.
      close();
      try
      {
        // sends the item's slot together with the chosen quantity
        Packet packet = new Packet(this.command);
        packet.writeInt(this.item.slot);
        packet.writeInt(this.counter.getValue());
        packet.send();
      }
      catch (Exception e)
      {
        Log.logException(e);
      }
      break;
    case 1001: 
      int i = this.counter.getValue() - 1;
      // Minus stops at 1: a count of 1 gives 0, which becomes 1 again, while 3 gives 2.
      if (i <= 0) {
        i = 1;
      }
      this.counter.setValue(i);
      break;
    case 1002: 
      this.counter.setValue(this.counter.getValue() + 1);
      break;
    default:
      super.onEvent(event, x, y);
    }
  }
  
  // The count in the field.
  public int getCount() {
    return this.counter.getValue();
  }

  public void setCount(int count) {
    this.counter.setValue(count);
  }

  @Override
  public void onLayerSetting(int paramInt, Object paramObject, unnamed.AbstractLayer paramAbstractLayer) {}
  
  @Override
  public void onSetting(int paramInt, Object paramObject) {}
  
  @Override
  public Vector getChildren()
  {
    // The returned list holds only one event, id 0, covering the whole dialog.
    super.getChildren();
    Vector children = new Vector();
    children.addElement(new Event(0, 0, 0, this.width, this.height, null, this));
    return children;
  }
}
