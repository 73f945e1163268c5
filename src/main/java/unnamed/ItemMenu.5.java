package unnamed;

import java.util.Vector;

/**
 * Popup menu for one item. Each entry's event id picks the action, and confirmation dialogs call
 * back into drawPart with their own codes.
 */
public class ItemMenu extends Menu2
   {
   private GridLayout[] buttonLayout;

   Item         item;

   private Badge       attacker;

   // Runs the command chosen in the item menu; codes from 2000 on are the answers of the confirmation dialogs
   @Override
   public void drawPart(Event evt, int w, int h)
      {
      int code = evt.id;
      switch(code)
      {
      case 100:
         // close() runs first in every menu entry, so the menu is gone before any screen or dialog
         // opens.
         close();
         break;

      case 101:
         {
         close();
         Display display = this.owner;
         if(display instanceof ItemGridView)
            {
            // This cast requires every ItemGridView owner to also be an InventoryWindow2, or it
            // throws ClassCastException. That throw is outside any try.
            ScreenContext context = ((InventoryWindow2) display).context;
            context.push(new ItemPurchaseScreen(context,item,((ItemGridView) display).cellType));
            break;
            }
         if(display instanceof ShopScreen)
            {
            ShopScreen shop = (ShopScreen) display;
            // Tab index 3 opens the purchase screen with cell type 40, and every other tab uses 6.
            // Owners of any other type only get the menu closed.
            if(shop.tabBar.selectedTab.index == 3)
               {
               ScreenContext context = shop.context;
               context.push(new ItemPurchaseScreen(context,item,(byte) 40));
               break;
               }
            ScreenContext context = shop.context;
            context.push(new ItemPurchaseScreen(context,item,(byte) 6));
            }
         break;
         }

      case 102:
         {
         close();
         ScreenContext context = ((InventoryWindow2) this.owner).context;
         context.push(new QuantityDialog(context,item));
         break;
         }

      case 103:
         close();
         // Only items with an amount above 0 are checked for being busy. Items with amount 0 go
         // straight to the use confirmation.
         if(item.amount>0 && (item.isInUse() || item.isCoolingDown() || item.isDisabled()))
            {
            Game.getInstance().gameScreen.showMessage(Strings.itemBusy,-65536);
            break;
            }
         Game.getInstance().gameScreen.showConfirm(Strings.confirmUse,2000,this);
         break;

      case 104:
         close();
         // Type 791 always asks, with its own text, even when the item is already confirmed. Other
         // items ask only while needsConfirmation() holds and confirmed is false; otherwise they
         // are sold at once.
         if(item.typeId==791)
            {
            Game.getInstance().gameScreen.showConfirm(Strings.confirmSellSpecial,2001,this);
            break;
            }
         if(item.needsConfirmation() && !item.confirmed)
            {
            Game.getInstance().gameScreen.showConfirm(Strings.confirmSell,2001,this);
            break;
            }
         Client.getInstance();
         Client.sellItem(item);
         break;

      case 105:
         close();
         try
            {
            ByteReader s = new ByteReader((byte) 113);
            s.writeInt(item.getTemplate().id);
            s.send();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 106:
         close();
         try
            {
            ByteReader s = new ByteReader((byte) 115);
            s.writeByte(item.slot);
            s.send();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 107:
         close();
         try
            {
            ByteReader s = new ByteReader((byte) 114);
            s.writeByte(item.slot);
            s.send();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 108:
         close();
         // The storage screen is refreshed before the packet is sent, so it refreshes even when
         // the send throws.
         if(this.owner instanceof StorageScreen)
            {
            ((StorageScreen) this.owner).refresh();
            }
         try
            {
            ByteReader packet = new ByteReader((byte) 112);
            packet.writeInt(item.slot);
            packet.send();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 109:
         {
         close();
         int type = item.typeId;
         // these item types are only deleted after confirmation
         if(type >= 5 && type <= 11 || type == 231 || type == 176 || type == 160 || type == 161 || type == 169
            || type == 170 || type == 156 || type == 157 || type == 158 || type == 159 || type == 162
            || type == 166 || type == 168 || type == 182 || type == 183 || type == 184 || type == 177)
            {
            Game.getInstance().gameScreen.showConfirm(Strings.confirmDelete + item.getTemplate().name + Strings.gem_txt,2005,this);
            break;
            }
         // The 2005 answer calls the same removeItem(), so adding a type to the list above only
         // adds the dialog step.
         removeItem();
         break;
         }

      case 110:
         close();
         removeFromBagSlot();
         break;

      case 111:
         close();
         storeInFirstFreeBagSlot();
         break;

      case 112:
         close();
         releaseItems();
         break;

      case 113:
         close();
         placeInBackpack();
         break;

      case 114:
         close();
         try
            {
            ItemGridScreen screen = (ItemGridScreen) this.owner;
            Item[] list = screen.getContainer(item);
            // The old selection goes back into its own slot before the new item's slot is cleared,
            // so each item sits either in the list or in the selection. If the item was already
            // selected, it ends up only in the selection.
            Item previous = screen.items[0];
            if(previous!=null)
               list[previous.slot] = previous;
            screen.items[0] = item;
            list[item.slot] = null;
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 115:
         close();
         restoreFromBank();
         break;

      case 116:
         close();
         try
            {
            SlotScreen screen = (SlotScreen) this.owner;
            Item[] list = screen.getContainer(item);
            if(item.getTemplate().id == 25)
               {
               Item previous = screen.slots[2];
               if(previous!=null)
                  list[previous.slot] = previous;
               screen.slots[2] = item;
               list[item.slot] = null;
               // A break inside the try leaves the whole switch, so the later slot assignments are
               // skipped. Template id 25 always takes slot 2. Other items go to slot 0 when amount
               // is above 0, otherwise to slot 1.
               break;
               }
            if(item.amount>0)
               {
               Item previous = screen.slots[0];
               if(previous!=null)
                  list[previous.slot] = previous;
               screen.slots[0] = item;
               list[item.slot] = null;
               break;
               }
            Item previous = screen.slots[1];
            if(previous!=null)
               list[previous.slot] = previous;
            screen.slots[1] = item;
            list[item.slot] = null;
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 117:
         close();
         returnFromMainContainerSlots();
         break;

      case 118:
         close();
         restoreFromAltBank();
         break;

      case 119:
         close();
         restoreFromReserveSlot();
         break;

      case 120:
         close();
         try
            {
            RecruitScreen shop = (RecruitScreen) this.owner;
            if(shop.selectedHero!=null)
               {
               Item[] inventory = PlayerState.get().inventory;
               Item hero = shop.selectedHero;
               inventory[hero.slot] = hero;
               }
            shop.selectedHero = item;
            PlayerState.get().inventory[item.slot] = null;
            shop.selectItem(0);
            shop.heroPanel.redraw(1);
            shop.updateHero();
            shop.selectItem(shop.getHeroIndex());
            shop.heroPanel.redraw(1);
            shop.selectItem(0);
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 121:
         {
         close();
         RecruitScreen shop = (RecruitScreen) this.owner;
         Item[] inventory = PlayerState.get().inventory;
         // This expects a hero to be selected. selectedHero is dereferenced without a null check
         // and outside any try.
         Item hero = shop.selectedHero;
         inventory[hero.slot] = hero;
         shop.selectedHero = null;
         break;
         }

      case 122:
         {
         close();
         RecruitScreen shop = (RecruitScreen) this.owner;
         shop.tryUnit(true,shop.units[shop.selectedSlot]);
         break;
         }

      case 123:
         close();
         try
            {
            // The owner is cast to MailReceiverDialog but used only through the ItemSlotDialog
            // type.
            ItemSlotDialog cf = (MailReceiverDialog) this.owner;
            if(cf.selectedTarget!=null)
               {
               Item[] inventory = PlayerState.get().inventory;
               Item target = cf.selectedTarget;
               inventory[target.slot] = target;
               }
            cf.selectedTarget = item;
            PlayerState.get().inventory[item.slot] = null;
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 124:
         {
         close();
         ItemSlotDialog cf = (MailReceiverDialog) this.owner;
         Item[] inventory = PlayerState.get().inventory;
         // This expects a selected target. selectedTarget is dereferenced without a null check and
         // outside any try.
         Item target = cf.selectedTarget;
         inventory[target.slot] = target;
         cf.selectedTarget = null;
         break;
         }

      case 125:
         close();
         unequipFromQuiverSlot();
         break;

      case 126:
         close();
         unequipFromEquipmentSlot2();
         break;

      case 127:
         close();
         if(item.needsConfirmation() && !item.confirmed)
            {
            Game.getInstance().gameScreen.showConfirm(Strings.confirmRestore,2002,this);
            break;
            }
         restoreFromStore();
         break;

      case 128:
         close();
         try
            {
            ByteReader s5 = new ByteReader((byte) 37);
            s5.writeInt(item.getTemplate().id);
            s5.send();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 129:
         close();
         returnFromChestSlot();
         break;

      case 130:
         close();
         storeInFirstFreeTrunkSlot();
         break;

      case 131:
         close();
         try
            {
            ByteReader s5 = new ByteReader((byte) -3);
            s5.writeByte(item.slot);
            s5.send();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 132:
         {
         close();
         RecruitScreen shop = (RecruitScreen) this.owner;
         // The flag is inverted on purpose in the call: promptSelected gets false when autoSelect
         // is on and true when it is off.
         if(PlayerState.get().autoSelect)
            {
            shop.promptSelected(false);
            break;
            }
         shop.promptSelected(true);
         break;
         }

      case 134:
         close();
         // Yes answers with 2003, which sends the Badge id. No answers with 2004, which does
         // nothing.
         Game.getInstance().gameScreen.showTitledYesNo(Strings.confirmBuyPrefix + StringUtil.formatNumber(attacker.price) + Strings.gem_txt,Strings.confirmTitle,2003,2004,this);
         break;

      case 135:
         close();
         restoreFromEquipment();
         break;

      case 136:
         close();
         moveItems();
         break;

      case 137:
         close();
         try
            {
            Client client = Client.getInstance();
            int type = item.typeId;
            client.shortcutItem = type;
            client.hud.setVisible(false);
            client.showMessage(Game.getInstance().itemTypes[type].name + Strings.shortcutSet,-1);
            // The shortcut type is stored on the client and also saved under "shortcutItem" so it
            // outlives the session. itemTypes must have an entry at this index, or the exception
            // is logged after the shortcut is already set.
            FlagStore.putInt("shortcutItem",type);
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 138:
         close();
         returnItems();
         break;

      case 139:
         close();
         unequipFromEquipmentSlot();
         break;

      case 140:
         close();
         try
            {
            Harbor s = (Harbor) this.owner;
            ByteReader packet = ByteReader.create((byte) -90);
            // indexOf gives -1 when the item is not in entries. Exceptions here are dropped
            // without logging, unlike most other cases.
            packet.writeByte(s.entries.indexOf(item));
            packet.send();
            }
         catch(Exception e)
            {
            // ignored
            }
         break;

      case 141:
         close();
         storeInFirstFreeBackpackSlot();
         break;

      case 142:
         close();
         storeInFirstFreeDepotSlot();
         break;

      case 143:
         close();
         moveToPrimarySlot();
         break;

      case 144:
         close();
         restoreFromPrimarySlot();
         break;

      case 145:
         close();
         moveToSecondarySlot();
         break;

      case 146:
         close();
         restoreFromSecondarySlot();
         break;

      case 147:
         close();
         try
            {
            Armory s = (Armory) this.owner;
            Item[] list = s.getContainer(item);
            Item previous = s.slots[0];
            if(previous!=null)
               list[previous.slot] = previous;
            s.slots[0] = item;
            list[item.slot] = null;
            s.update();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 148:
         close();
         sendDropPacket();
         break;

      case 149:
         {
         close();
         ScreenContext context = ((InventoryWindow2) this.owner).context;
         context.push(new ItemTransferScreen(context,item));
         break;
         }

      case 150:
         close();
         buyHero();
         break;

      case 151:
         close();
         moveToBackpack();
         break;

      case 152:
         close();
         ((TrainingPanel) this.owner).selectUnit(item);
         break;

      case 153:
         close();
         try
            {
            InventoryWindow i = (InventoryWindow) this.owner;
            Item[] set = i.getContainer(item);
            if(i.equipped[0]!=null)
               {
               // The old equipped item returns to the container named by its own location, which
               // may differ from the new item's container.
               Item[] l = PlayerState.get().getContainer(i.equipped[0].location);
               Item previous = i.equipped[0];
               l[previous.slot] = previous;
               }
            i.equipped[0] = item;
            i.initPanels();
            set[item.slot] = null;
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 154:
         close();
         restoreToSlot();
         break;

      case 155:
         close();
         moveToExtras();
         break;

      case 156:
         close();
         restoreToExtras();
         break;

      case 157:
         close();
         moveToReserve();
         break;

      case 158:
         close();
         restoreToReserve();
         break;

      case 159:
         close();
         moveToBank();
         break;

      case 160:
         close();
         restoreFromBankSlot();
         break;

      case 161:
         close();
         moveToChest();
         break;

      case 162:
         close();
         restoreFromChest();
         break;

      case 163:
         close();
         try
            {
            InventoryScreen i = (InventoryScreen) this.owner;
            Item[] set = i.getContainer(item);
            if(i.equipped[0]!=null)
               {
               Item[] l = PlayerState.get().getContainer(i.equipped[0].location);
               Item previous = i.equipped[0];
               l[previous.slot] = previous;
               }
            i.equipped[0] = item;
            set[item.slot] = null;
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 164:
         close();
         moveToTrunk();
         break;

      case 165:
         close();
         try
            {
            FormationScreen c = (FormationScreen) this.owner;
            Item[] list = c.getContainer(item);
            // Type 658 takes party slot 2 and leaves the switch before initPanels(). Every other
            // type takes slot 0 and rebuilds the panels.
            if(item.typeId == 658)
               {
               Item previous = c.party[2];
               if(previous!=null)
                  list[previous.slot] = previous;
               c.party[2] = item;
               list[item.slot] = null;
               break;
               }
            Item previous = c.party[0];
            if(previous!=null)
               list[previous.slot] = previous;
            c.party[0] = item;
            list[item.slot] = null;
            c.initPanels();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 166:
         close();
         restoreFromTrunk();
         break;

      case 167:
         close();
         try
            {
            ByteReader.create((byte) -20).send();
            }
         catch(Exception e)
            {
            // ignored
            }
         break;

      case 168:
         {
         close();
         // The cost grows by 50 per level above 10, starting at 100: level 10 gives 100, level 14
         // gives (4 * 50) + 100 = 300. Below level 8 the result is negative, for example level 5
         // gives -150.
         int cost = (PlayerState.get().level - 10) * 50 + 100;
         Game.getInstance().gameScreen.showYesNo(StringUtil.format(Strings.promptPatch,StringUtil.formatNumber(cost)),2007,2008,this);
         break;
         }

      case 169:
         {
         close();
         Vector v = new Vector<>();
         v.addElement(new Line(30000,Strings.renameTeam));
         v.addElement(new Line(30001,Strings.renameTeamConfirm));
         // The list always holds the two rename entries, so this check always passes. Codes 30000
         // and 30001 fit in a short, whose maximum is 32767.
         if(v.size()>0)
            {
            String[] text = new String[v.size()];
            short[] codes = new short[v.size()];
            for(int i = 0;i<v.size();i++)
               {
               Line t = (Line) v.elementAt(i);
               text[i] = t.text;
               codes[i] = (short)t.code;
               }
            Display display = this.owner;
            display.popup = BaseWidget.createChoice(display,choiceType,listener,new ChoiceData(item.slot,codes,text));
            }
         break;
         }

      case 170:
         close();
         Client.getInstance();
         Client.quickBuy(item.getTemplate().id);
         break;

      case 171:
         close();
         moveToDepot();
         break;

      case 172:
         close();
         restoreFromDepot();
         break;

      // Codes from 2000 on answer dialogs opened by the cases above (2000 from 103, 2001 from 104,
      // 2002 from 127, 2003 from 134, 2005 from 109), so most of them skip close(). Code 2004 is
      // the "no" answer of 134 and falls through to default.
      case 2000:
         Client.getInstance();
         Client.useItem(item,false);
         break;

      case 2001:
         Client.getInstance();
         Client.sellItem(item);
         break;

      case 2002:
         restoreFromStore();
         break;

      case 2003:
         try
            {
            ByteReader s7 = new ByteReader((byte) 98);
            s7.writeShort(attacker.id);
            s7.send();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      case 2005:
         removeItem();
         break;

      case 2006:
         sendRemove2();
         break;

      case 2007:
         close();
         try
            {
            ByteReader.create((byte) -21).send();
            }
         catch(Exception e)
            {
            // ignored
            }
         break;

      case 2008:
         close();
         break;

      case 5000:
         close();
         try
            {
            ByteReader s7 = new ByteReader((byte) -116);
            s7.writeInt(item.slot);
            s7.send();
            }
         catch(Exception e)
            {
            StringUtil.logError(e);
            }
         break;

      default:
         break;
      }
      }
   }
