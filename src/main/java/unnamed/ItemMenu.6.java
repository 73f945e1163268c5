package unnamed;

import java.util.Vector;

public class ItemMenu extends WidgetBatch
{
    Button[] buttons;
    private Scroller[] buttonLayout;
    private Scroller focusButton;
    Item item;
    private boolean active;
    private Vector entries = new Vector();
    /**
     * Starts at -1, so no slot is highlighted before the first advance.
     */
    private int highlightSlot = -1;
    private Badge attacker;

    @Override
    public void prepare()
    {
        int i;

        if (active)
        {
            // Starts at 1, so buttons[0] keeps whatever enabled state it already has.
            for (i = 1; i < buttons.length; i++)
            {
                buttons[i].setEnabled(true);
            }
        }

        WidgetBatch.updateVisibility(buttons, buttonLayout);
        focusButton.animate();

        // highlightSlot advances only on frames where gameHeight is a multiple of 5 (levels 8–11),
        // 4 (levels 12–16) or 3 (level 17 and up); below level 8 it never moves.
        if ((item.level >= 8 && item.level <= 11 && AppController.getInstance().gameHeight % 5 == 0) || (item.level >= 12 && item.level <= 16 && AppController.getInstance().gameHeight % 4 == 0))
        {
            highlightSlot++;
            // The cycle wraps after level / 2, so a level 10 item cycles through slots 0 to 5.
            if (highlightSlot > item.level / 2)
            {
                highlightSlot = 0;
            }
        }
        else if (item.level >= 17 && AppController.getInstance().gameHeight % 3 == 0)
        {
            highlightSlot++;
            // Level 17 and up wraps after level - 8, so a level 20 item cycles through slots 0 to
            // 12.
            if (highlightSlot > item.level - 8)
            {
                highlightSlot = 0;
            }
        }

        UnitAttack requirement;
        int hintX;
        int hintY;

        // Point the hint at this menu when the current stage and step expect it
        if (Tutorial.state().stage <= 12 && owner.focused.equals(this))
        {
            requirement = Tutorial.state().requirement();
            // The hint is anchored at the menu's bottom-right corner in owner coordinates, and
            // each case shifts it left by 35 or 70.
            hintX = x + width + owner.x;
            hintY = owner.y + y + height;

            switch (Tutorial.state().stage)
            {
                case 0:
                    if (Tutorial.state().step == 0 && item.id == 28)
                    {
                        AppController.getInstance().tutorialHint.showHint(hintX - 35, hintY - 12);
                        AppController.getInstance().tutorialHint.hintShown = true;
                    }
                    break;
                case 1:
                    if (Tutorial.state().step == 1 && item.id == 378)
                    {
                        AppController.getInstance().tutorialHint.showHint(hintX - 70, hintY - 12);
                        AppController.getInstance().tutorialHint.hintShown = true;
                    }
                    break;
                case 2:
                    if (Tutorial.state().step == 1 && item.id == 194)
                    {
                        AppController.getInstance().tutorialHint.showHint(hintX - 70, hintY - 12);
                        AppController.getInstance().tutorialHint.hintShown = true;
                    }
                    break;
                case 3:
                    if (Tutorial.state().step == 1)
                    {
                        AppController.getInstance().tutorialHint.showHint(hintX - 35, hintY - 12);
                        AppController.getInstance().tutorialHint.hintShown = true;
                    }
                    else if (Tutorial.state().step == 4 && item.id == 379)
                    {
                        AppController.getInstance().tutorialHint.showHint(hintX - 70, hintY - 12);
                        AppController.getInstance().tutorialHint.hintShown = true;
                    }
                    break;
                case 6:
                    // The hint appears only when the selected id and amount both match the
                    // requirement exactly.
                    if (Tutorial.state().step >= 0 && item.id == 380 && requirement != null && Unit2.getInstance().selectedId == requirement.itemId && Unit2.getInstance().amount == requirement.amount)
                    {
                        AppController.getInstance().tutorialHint.showHint(hintX - 35, hintY - 12);
                        AppController.getInstance().tutorialHint.hintShown = true;
                    }
                    break;
                case 8:
                    Item selectedItem = Unit2.getInstance().selectedItem();
                    if (Tutorial.state().step == 9 && selectedItem != null && item.id == selectedItem.id)
                    {
                        AppController.getInstance().tutorialHint.showHint(hintX - 35, hintY - 12);
                        AppController.getInstance().tutorialHint.hintShown = true;
                    }
                    break;
                case 9:
                    if (Tutorial.state().step == 10 && owner instanceof UpgradeWindow)
                    {
                        UpgradeWindow socketWindow = (UpgradeWindow) owner;
                        if (socketWindow.selected.id != socketWindow.getSelectedId())
                        {
                            AppController.getInstance().tutorialHint.showHint(hintX - 35, hintY - 12);
                        }
                        else if (item.info().kind == 1 || item.info().kind == 21)
                        {
                            if (item.bound)
                            {
                                AppController.getInstance().tutorialHint.showHint(hintX - 35, hintY - 12);
                            }
                            else
                            {
                                AppController.getInstance().tutorialHint.showHint(hintX - 70, hintY - 12);
                            }
                        }
                        // In this stage hintShown is set even when neither branch above showed a
                        // hint.
                        AppController.getInstance().tutorialHint.hintShown = true;
                    }
                    break;
                case 10:
                    if (Tutorial.state().step == 5 && owner instanceof InventoryScreen2)
                    {
                        AppController.getInstance().tutorialHint.showHint(hintX - 70, hintY - 12);
                        AppController.getInstance().tutorialHint.hintShown = true;
                    }
                    break;
                case 11:
                    if (owner instanceof GameClient)
                    {
                        if (item.id == 383 && requirement != null && Unit2.getInstance().selectedId == requirement.itemId && Unit2.getInstance().amount == requirement.amount)
                        {
                            AppController.getInstance().tutorialHint.showHint(hintX - 35, hintY - 12);
                            AppController.getInstance().tutorialHint.hintShown = true;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public Vector getChildren()
    {
        Vector children = new Vector();
        int i;

        // When inactive there is one slot per layout entry, so buttons must be at least as long as
        // buttonLayout; when active only the first button's slot is exposed.
        if (!active)
        {
            for (i = 0; i < buttonLayout.length; i++)
            {
                children.addElement(buttonLayout[i].createSlot(buttons[i].slotId, this));
            }
        }
        else
        {
            children.addElement(buttonLayout[0].createSlot(buttons[0].slotId, this));
        }

        // Event 1010 covers only the scroller's bounds, while 1011 below covers the whole menu
        // from its own origin.
        children.addElement(new Event(1010, focusButton.x, focusButton.y, focusButton.x + focusButton.width, focusButton.y + focusButton.height, focusButton, this));
        children.addElement(new Event(1011, 0, 0, width, height, focusButton, this));

        return children;
    }

    public void setupLayout()
    {
        int itemTypeKind;

        active = true;

        itemTypeKind = item.info().kind;

        // Kind 100 gets a narrower menu, 220 instead of 250.
        if (itemTypeKind == 100)
        {
            setSize(220, 120);
        }
        else
        {
            setSize(250, 120);
        }

        // The scroller gets one row more than there are entries, and it is 25 narrower than the
        // menu (225 at width 250).
        focusButton = new Scroller((byte) 1, 4, 4, width - 25, 105, 15, entries.size() + 1);
    }

    public ItemMenu(int baseX, int baseY, int width, GameCanvas owner, Badge attacker)
    {
        this.attacker = attacker;
        // The badge must be non-null because its item is read here.
        showMenu(baseX, baseY, 1044, owner, attacker.item);
    }
}
