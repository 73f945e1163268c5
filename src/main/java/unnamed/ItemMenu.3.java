package unnamed;

import java.util.Vector;

/**
 * This shows an item's action buttons and its info lines. The set of buttons depends on which
 * display opened the menu.
 */
public class ItemMenu extends WidgetBatch {
   private int cardIndex;
   Button[] buttons;
   private Scroller[] buttonLayout;

   private Scroller focusButton;
   Item item;
   private Button pendingEntry;
   private Vector entries = new Vector();
   private Badge attacker;

   /**
    * This builds the menu for one item: action buttons chosen by the type of the display that
    * opened it, then the info lines. A null item leaves everything untouched. Any exception is
    * logged, and the fields already assigned keep their new values.
    */
   private void showMenu(int x, int y, int cardIndex, GameCanvas display, Item item) {
      if(item != null) {
         try {
            this.cardIndex = cardIndex;
            this.display = display;
            this.item = item;
            this.setLocation(x, y);
            // The size must be set before any button is created, because the button positions
            // below read this.width and this.height.
            this.setSize(250, 142);
            Vector options = new Vector();
            // The first option is added unconditionally, so options is never empty. That keeps
            // buttons[0] valid further down, even when no display branch adds anything.
            options.add(new Button(0, 3, 0, 0, "", display, 100, 52));
            if(display instanceof InventoryWindow2) {
               InventoryWindow2 invWindow = (InventoryWindow2)display;
               // Extra options are added only while the window's panel is its active panel.
               if(invWindow.getPanel() == invWindow.getActivePanel()) {
                  this.addOptions(options, display, invWindow);
               }
            }

            if(display instanceof ConsumeScreen) {
               options.add(new Button(this.width - 51, this.height - 26, 105, 0, UIStrings.useText, display, 108, 15));
            }

            int i;
            if(display instanceof ItemGridView) {
               ItemGridView gridView = (ItemGridView)display;
               if(gridView.getPanel() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 0, 0, UIStrings.selectText, display, 101, 15));
               } else if(gridView.getSlotState() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 0, 0, UIStrings.takeText, display, 103, 15));
               }
            } else if(display instanceof ShopScreen) {
               options.add(new Button(this.width - 51, this.height - 26, 0, 0, UIStrings.selectText, display, 101, 15));
            } else if(display instanceof GameClient) {
               GameClient client = (GameClient)display;
               // Item actions are offered only in mode 0 while the game is active.
               if(client.getMode2() == 0 && client.game.isActive()) {
                  // The null check pairs only with its own contains call, since && binds tighter
                  // than ||. This lets an item match by id alone when attributes is null.
                  if(client.getSelectedIndex2() == 0 && (item.id == 788 || item.attributes != null && item.attributes.contains(";333,0"))) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.openText, display, 170, 15));
                  } else if(client.getSelectedIndex2() == 0 && (item.id == 789 || item.id == 812 || item.id == 855 || item.id == 880 || item.attributes != null && item.attributes.startsWith("340,789") || item.attributes != null && item.attributes.startsWith("340,812") || item.attributes != null && item.attributes.startsWith("340,855") || item.attributes != null && item.attributes.startsWith("340,880"))) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.unsealText, display, 170, 15));
                  }

                  // These branches are exclusive. A special item on index 0 gets only the use
                  // button, and send and gift appear only for non-special items when the game
                  // level is above 17.
                  if(client.getSelectedIndex2() == 0 && item.isSpecial()) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.useText, display, 105, 15));
                  } else if(client.getSelectedIndex2() == 0 && client.game.level > 17) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.sendText, display, 167, 15));
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.giftText, display, 168, 15));
                  } else if(client.getSelectedIndex2() == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.useText, display, 128, 15));
                  } else if(client.getSelectedIndex2() == 4 && item.isTabFourItem()) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.useText, display, 5000, 15));
                  }
               }
            } else if(display instanceof window6) {
               window6 storageWindow = (window6)display;
               if(storageWindow.getAltSlotState() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 107, 15));
               } else if(storageWindow.getSlotState() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.useText, display, 106, 15));
               }
            } else if(display instanceof InventoryScreen3) {
               InventoryScreen3 inventoryScreen = (InventoryScreen3)display;
               if(inventoryScreen.stage == 0) {
                  if(inventoryScreen.getAltSlotState() == 0) {
                     if(inventoryScreen.slotMode == 1) {
                        options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 126, 15));
                     }
                  } else if(inventoryScreen.getSlotState() == 0 && !item.bound) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 125, 15));
                  }
               }
            } else if(display instanceof BattleScreen) {
               BattleScreen battleScreen = (BattleScreen)display;
               if(battleScreen.getPanel() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 111, 15));
               } else if(battleScreen.getSlotState() == 0 && item.fitsBattleScreen()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 110, 15));
               }
            } else if(display instanceof UpgradeWindow) {
               UpgradeWindow upgradeWindow = (UpgradeWindow)display;
               if(upgradeWindow.getPanel() == 0) {
                  // Remove is offered only in modes 1, 3 and 4.
                  if(upgradeWindow.mode8 == 1 || upgradeWindow.mode8 == 3 || upgradeWindow.mode8 == 4) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 113, 15));
                  }
               } else if(upgradeWindow.getSlotState() == 0 && item.fitsUpgradeWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 112, 15));
               }
            } else if(display instanceof InventoryScreen) {
               InventoryScreen invScreen = (InventoryScreen)display;
               if(invScreen.getPanel() == 0) {
                  if(invScreen.mode4 == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 115, 15));
                  }
               } else if(invScreen.getSlotState() == 0 && item.fitsInventoryScreen()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 114, 15));
               }
            } else if(display instanceof Armory) {
               Armory armory = (Armory)display;
               if(armory.getPanel() == 0) {
                  if(armory.mode == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 148, 15));
                  }
               } else if(armory.getSlotState() == 0 && item.fitsArmory()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 147, 15));
               }
            } else if(display instanceof FusionWindow) {
               FusionWindow fusionWindow = (FusionWindow)display;
               if(fusionWindow.getPanel() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 117, 15));
               } else if(fusionWindow.getSlotState() == 0 && item.fitsFusionWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 116, 15));
               }
            } else if(display instanceof FormationScreen) {
               FormationScreen formationScreen = (FormationScreen)display;
               if(formationScreen.getPanel() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 166, 15));
               } else if(formationScreen.getSlotState() == 0 && item.fitsFormationScreen()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 165, 15));
               }
            } else if(display instanceof InventoryPanel2) {
               InventoryPanel2 inventoryPanel2 = (InventoryPanel2)display;
               if(inventoryPanel2.getPanel() == 0) {
                  // Remove is offered only for pending actions 1 and 2.
                  if(inventoryPanel2.pendingAction == 1 || inventoryPanel2.pendingAction == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 119, 15));
                  }
               } else if(inventoryPanel2.getSlotState() == 0 && item.fitsInventoryPanel()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 118, 15));
               }
            } else if(display instanceof MainContainer) {
               MainContainer mainContainer = (MainContainer)display;
               if(mainContainer.getPanel() == 0) {
                  if(mainContainer.actionMode == 1 || mainContainer.actionMode == 3) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 146, 15));
                  }
               } else if(mainContainer.getSlotState() == 0 && item.fitsMainContainer()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 145, 15));
               }
            } else if(display instanceof SocketWindow) {
               SocketWindow socketWindow = (SocketWindow)display;
               if(socketWindow.getPanel() == 0) {
                  if(socketWindow.mode == 1 || socketWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 172, 15));
                  }
               } else if(socketWindow.getSlotState() == 0 && item.fitsSocketWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 171, 15));
               }
            } else if(display instanceof RefineWindow) {
               RefineWindow refineWindow = (RefineWindow)display;
               if(refineWindow.getPanel() == 0) {
                  if(refineWindow.mode == 1 || refineWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 144, 15));
                  }
               } else if(refineWindow.getSlotState() == 0 && item.fitsRefineWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 143, 15));
               }
            } else if(display instanceof InscribeWindow) {
               InscribeWindow inscribeWindow = (InscribeWindow)display;
               if(inscribeWindow.getPanel() == 0) {
                  if(inscribeWindow.mode == 1 || inscribeWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 158, 15));
                  }
               } else if(inscribeWindow.getSlotState() == 0 && item.fitsInscribeWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 157, 15));
               }
            } else if(display instanceof ForgeWindow) {
               ForgeWindow forgeWindow = (ForgeWindow)display;
               if(forgeWindow.getPanel() == 0) {
                  if(forgeWindow.mode == 1 || forgeWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 160, 15));
                  }
               } else if(forgeWindow.getSlotState() == 0 && item.fitsForgeWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 159, 15));
               }
            } else if(display instanceof EngraveWindow) {
               EngraveWindow engraveWindow = (EngraveWindow)display;
               if(engraveWindow.getPanel() == 0) {
                  if(engraveWindow.mode == 1 || engraveWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 162, 15));
                  }
               } else if(engraveWindow.getSlotState() == 0 && item.fitsEngraveWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 161, 15));
               }
            } else if(display instanceof RecruitScreen) {
               RecruitScreen recruitScreen = (RecruitScreen)display;
               if(recruitScreen.getPanel() == 0) {
                  // Modes 1 and 2 give a select button, plus a detail button when getMode4() is 1.
                  // Only mode 3 gives the remove button.
                  if(recruitScreen.mode6 != 1 && recruitScreen.mode6 != 2) {
                     if(recruitScreen.mode6 == 3) {
                        options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 121, 15));
                     }
                  } else {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.selectText, display, 122, 15));
                     if(recruitScreen.getMode4() == 1) {
                        options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.detailText, display, 132, 15));
                     }
                  }
               } else if(recruitScreen.getSlotState() == 0 && !item.bound && item.expireTime == -1L) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 120, 15));
               }
            } else if(display instanceof MessageListPage) {
               MessageListPage messageListPage = (MessageListPage)display;
               if(messageListPage.getPanel() == 1) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 124, 15));
               } else if(messageListPage.getPanel() == messageListPage.getActivePanel() && messageListPage.getSlotState() == 0 && !item.bound) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 123, 15));
               }
            } else if(display instanceof InventoryScreen2) {
               InventoryScreen2 inventoryScreen2 = (InventoryScreen2)display;
               if(inventoryScreen2.getPanel() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 130, 15));
               } else if(inventoryScreen2.getSlotState() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 129, 15));
               }
            } else if(display instanceof ItemPuzzleScreen) {
               ItemPuzzleScreen puzzleScreen = (ItemPuzzleScreen)display;
               if(puzzleScreen.getPanel() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 156, 15));
               } else if(puzzleScreen.getSlotState() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 155, 15));
               }
            } else if(display instanceof ArmyScreen) {
               ArmyScreen armyScreen = (ArmyScreen)display;
               if(armyScreen.getPanel() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 136, 15));
               } else if(armyScreen.type == 78 && armyScreen.getSlotState() == 0 && item.chargeCount() > 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 135, 15));
               } else if((armyScreen.type == 61 || armyScreen.type == 69) && armyScreen.getSlotState() == 0 && item.fitsArmySlotOne() || (armyScreen.type == 60 || armyScreen.type == 68) && armyScreen.getSlotState() == 0 && item.fitsArmySlotTwo() || (armyScreen.type == 62 || armyScreen.type == 71) && armyScreen.getSlotState() == 0 && item.fitsArmySlotThree() || (armyScreen.type == 63 || armyScreen.type == 70) && armyScreen.getSlotState() == 0 && item.fitsArmySlotFour()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 135, 15));
               }
            } else if(display instanceof QuiverContainer) {
               QuiverContainer quiver = (QuiverContainer)display;
               if(quiver.getPanel() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 142, 15));
               } else if(quiver.getSlotState() == 0 && item.id == 310) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 141, 15));
               }
            } else if(display instanceof ItemGridScreen) {
               ItemGridScreen gridScreen = (ItemGridScreen)display;
               if(gridScreen.getPanel() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 164, 15));
               } else if(gridScreen.getSlotState() == 0 && item.fitsItemGridScreen()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 163, 15));
               }
            } else if(display instanceof AwakenWindow) {
               AwakenWindow awakenWindow = (AwakenWindow)display;
               if(awakenWindow.getPanel() == 0) {
                  if(awakenWindow.mode == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 139, 15));
                  }
               } else if(awakenWindow.getSlotState() == 0 && item.fitsAwakenWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 138, 15));
               }
            } else if(display instanceof TrainingPanel) {
               TrainingPanel trainingPanel = (TrainingPanel)display;
               if(trainingPanel.getPanel() == 0) {
                  // Mode 0 gets two buttons, remove and more. Other modes get none.
                  if(trainingPanel.mode7 == 0) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 151, 15));
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.moreText, display, 152, 15));
                  }
               } else if(trainingPanel.getSlotState() == 0 && item.fitsTrainingPanel()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 150, 15));
               }
            } else if(display instanceof InventoryWindow) {
               InventoryWindow inventoryWindow = (InventoryWindow)display;
               if(inventoryWindow.getPanel() == 0) {
                  if(inventoryWindow.mode3 == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.removeText, display, 154, 15));
                  }
               } else if(inventoryWindow.getSlotState() == 0 && item.fitsInventoryWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.placeText, display, 153, 15));
               }
            } else if(display instanceof Harbor) {
               Harbor harbor = (Harbor)display;
               // The dock button appears only in state 5.
               if(harbor.state == 5) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.dockText, display, 140, 15));
               }
            }

            // When attacker is set, a select button is added on every display. The price line
            // below then shows the attacker's amount.
            if(this.attacker != null) {
               options.add(new Button(this.width - 51, this.height - 26, 100, 0, UIStrings.selectText, display, 134, 15));
            }

            // With more than six options, the pending entry is dropped. Vector.remove leaves the
            // list unchanged when that object is not in it.
            if(options.size() > 6 && this.pendingEntry != null) {
               options.remove(this.pendingEntry);
            }

            this.buttons = new Button[options.size()];

            // the first button stays in the top corner, the others line up from the right along the bottom
            for(i = 0; i < options.size(); i++) {
               this.buttons[i] = (Button)options.elementAt(i);
               if(i > 0) {
                  this.buttons[i].setSize(42, 22);
                  this.buttons[i].setLocation(this.width - 3 - i * 47, this.height - 26);
               }
            }

            // The shrink applies only when there are no bottom buttons, unless the item is
            // special, has id 435, or the display is an ItemPurchaseScreen.
            if(display instanceof ItemPurchaseScreen || this.buttons.length <= 1 && !item.isSpecial() && item.id != 435) {
               this.setSize(220, 120);
            }

            // This runs after the possible shrink so that the first button follows the final
            // width: x is 233 at width 250, or 203 at width 220.
            this.buttons[0].setLocation(this.width - 17, 3);
            this.buttonLayout = WidgetBatch.createWidgets(this.buttons);
            if(item.isSpecial() || item.refineLevel > 0) {
               // A blank first line is added for special or refined items.
               this.entries.addElement(new Label("", -1, -16777216));
            }

            long expireTime = item.expireTime;
            // An expireTime of -1 marks an item that never expires (the recruit screen places only
            // such items), so no expiry line is shown for negative values.
            if(expireTime >= 0L) {
               // On an ItemGridView, panel 0 shows expiryText, and any other panel shows the
               // remaining time.
               if(display instanceof ItemGridView) {
                  if(((InventoryWindow2)display).getPanel() == 0) {
                     this.entries.addElement(new Label(UIStrings.expiryPrefix + item.expiryText(), -2560, -16777216));
                  } else {
                     this.entries.addElement(new Label(UIStrings.expiryPrefix + item.remainingTimeText(), -2560, -16777216));
                  }
               } else if(!(display instanceof ItemPurchaseScreen) && !(display instanceof ShopScreen) && !(display instanceof SlotPanel) && !(display instanceof ItemShopScreen) && !(display instanceof StallScreen) && !(display instanceof AuctionScreen) && !(display instanceof MailScreen) && !(display instanceof TradeScreen)) {
                  if(display instanceof Harbor) {
                     // only for more than 30 days
                     if(expireTime > 2592000000L) {
                        this.entries.addElement(new Label(UIStrings.expiryPrefix + item.remainingTimeText(), -2560, -16777216));
                     }
                  } else {
                     this.entries.addElement(new Label(UIStrings.expiryPrefix + item.remainingTimeText(), -2560, -16777216));
                  }
               } else {
                  this.entries.addElement(new Label(UIStrings.expiryPrefix + item.expiryText(), -2560, -16777216));
               }
            }

            // A classId of 0 means the item has no class requirement. A line appears only when the
            // item's class differs from the player's, and classId is used directly as an index
            // into masks.
            if(item.template().classId > 0 && item.template().classId != Unit2.getInstance().classId) {
               this.entries.addElement(new Label(UIStrings.classPrefix + AppController.getInstance().masks[item.template().classId].name, -65536, -16777216));
            }

            // The level line is red when the player's level is below the requirement, and white
            // otherwise.
            if(item.template().requiredLevel > 0) {
               if(Unit2.getInstance().getLevel() < item.template().requiredLevel) {
                  this.entries.addElement(new Label(UIStrings.levelPrefix + (int)item.template().requiredLevel, -65536, -16777216));
               } else {
                  this.entries.addElement(new Label(UIStrings.levelPrefix + (int)item.template().requiredLevel, -1, -16777216));
               }
            }

            // A bonus line is shown only on an ItemPurchaseScreen or an ItemGridView, and other
            // displays skip it. Modes 32 to 35 pick a fixed name. Otherwise, template types 0 to 9
            // use the typeBonusNames entry at the same index, and any other type gets an empty
            // name.
            if(item.bonus > 0) {
               String levelName;
               if(display instanceof ItemPurchaseScreen) {
                  byte gemMode = ((ItemPurchaseScreen)display).mode;
                  if(gemMode == 32) {
                     levelName = UIStrings.bonusName32;
                  } else if(gemMode == 34) {
                     levelName = UIStrings.bonusName34;
                  } else if(gemMode == 33) {
                     levelName = UIStrings.bonusName33;
                  } else if(gemMode == 35) {
                     levelName = UIStrings.bonusName35;
                  } else {
                     switch(item.template().type) {
                        case 0:
                           levelName = UIStrings.typeBonusNames[0];
                           break;
                        case 1:
                           levelName = UIStrings.typeBonusNames[1];
                           break;
                        case 2:
                           levelName = UIStrings.typeBonusNames[2];
                           break;
                        case 3:
                           levelName = UIStrings.typeBonusNames[3];
                           break;
                        case 4:
                           levelName = UIStrings.typeBonusNames[4];
                           break;
                        case 5:
                           levelName = UIStrings.typeBonusNames[5];
                           break;
                        case 6:
                           levelName = UIStrings.typeBonusNames[6];
                           break;
                        case 7:
                           levelName = UIStrings.typeBonusNames[7];
                           break;
                        case 8:
                           levelName = UIStrings.typeBonusNames[8];
                           break;
                        case 9:
                           levelName = UIStrings.typeBonusNames[9];
                           break;
                        default:
                           levelName = "";
                     }
                  }

                  this.entries.addElement(new Label(UIStrings.bonusPrefix + levelName + ": " + Strings.formatNumber(item.bonus), -16711681, -16777216));
               } else if(display instanceof ItemGridView) {
                  // This follows the same name rules as the purchase screen, but keyed on the grid
                  // cell type instead.
                  byte ingredMode = ((ItemGridView)display).cellType;
                  if(ingredMode == 32) {
                     levelName = UIStrings.bonusName32;
                  } else if(ingredMode == 34) {
                     levelName = UIStrings.bonusName34;
                  } else if(ingredMode == 33) {
                     levelName = UIStrings.bonusName33;
                  } else if(ingredMode == 35) {
                     levelName = UIStrings.bonusName35;
                  } else {
                     switch(item.template().type) {
                        case 0:
                           levelName = UIStrings.typeBonusNames[0];
                           break;
                        case 1:
                           levelName = UIStrings.typeBonusNames[1];
                           break;
                        case 2:
                           levelName = UIStrings.typeBonusNames[2];
                           break;
                        case 3:
                           levelName = UIStrings.typeBonusNames[3];
                           break;
                        case 4:
                           levelName = UIStrings.typeBonusNames[4];
                           break;
                        case 5:
                           levelName = UIStrings.typeBonusNames[5];
                           break;
                        case 6:
                           levelName = UIStrings.typeBonusNames[6];
                           break;
                        case 7:
                           levelName = UIStrings.typeBonusNames[7];
                           break;
                        case 8:
                           levelName = UIStrings.typeBonusNames[8];
                           break;
                        case 9:
                           levelName = UIStrings.typeBonusNames[9];
                           break;
                        default:
                           levelName = "";
                     }
                  }

                  this.entries.addElement(new Label(UIStrings.bonusPrefix + levelName + ": " + Strings.formatNumber(item.bonus), -16711681, -16777216));
               }
            }

            // The rank line is red when the player's rank is below the requirement, and white
            // otherwise.
            if(item.template().requiredRank > 0) {
               if(Unit2.getInstance().rank < item.template().requiredRank) {
                  this.entries.addElement(new Label(UIStrings.rankPrefix + item.template().requiredRank, -65536, -16777216));
               } else {
                  this.entries.addElement(new Label(UIStrings.rankPrefix + item.template().requiredRank, -1, -16777216));
               }
            }

            // Gender values of 2 and above mean no restriction, which keeps the genderNames index
            // at 0 or 1.
            if(item.template().gender < 2 && item.template().gender != Unit2.getInstance().gender) {
               this.entries.addElement(new Label(UIStrings.genderPrefix + UIStrings.genderNames[item.template().gender], -65536, -16777216));
            }

            byte grade = item.grade;
            // Grades 1 to 5 each get their own tag before the grade name. Any other grade adds no
            // line.
            if(grade != 1) {
               if(grade != 2) {
                  if(grade != 3) {
                     if(grade != 4) {
                        if(grade == 5) {
                           this.entries.addElement(new Label(UIStrings.gradePrefix + TextTags.gradeFiveTag() + item.gradeName(), -1, -16777216));
                        }
                     } else {
                        this.entries.addElement(new Label(UIStrings.gradePrefix + TextTags.gradeFourTag() + item.gradeName(), -1, -16777216));
                     }
                  } else {
                     this.entries.addElement(new Label(UIStrings.gradePrefix + TextTags.gradeThreeTag() + item.gradeName(), -1, -16777216));
                  }
               } else {
                  this.entries.addElement(new Label(UIStrings.gradePrefix + TextTags.gradeTwoTag() + item.gradeName(), -1, -16777216));
               }
            } else {
               this.entries.addElement(new Label(UIStrings.gradePrefix + TextTags.gradeOneTag() + item.gradeName(), -1, -16777216));
            }

            if(item.bound) {
               this.entries.addElement(new Label(UIStrings.boundText, -1, -16777216));
            } else {
               this.entries.addElement(new Label(UIStrings.unboundText, -1, -16777216));
            }

            if(item.chargeCount() > 0) {
               int charges = item.chargeCount();
               String statusText = Strings.format(UIStrings.chargeFormat, Strings.formatNumber(charges));
               if(item.hasBonusCharge() || item.hasDoubleBonusCharge()) {
                  // Integer division drops the ones digit of the required level. Level 45 gives 4
                  // × 100 − 100 = 300, and levels 60 to 69 are raised to 600 instead of 500. A
                  // double bonus charge then doubles the result, so 300 becomes 600.
                  int durability = item.template().requiredLevel / 10 * 100 - 100;
                  if(item.template().requiredLevel / 10 == 6) {
                     durability = 600;
                  }

                  if(item.hasDoubleBonusCharge()) {
                     durability *= 2;
                  }

                  if(item.isFirstBonusKind()) {
                     statusText = statusText + Strings.format(UIStrings.bonusChargeFormat, Strings.formatNumber(durability)) + AppController.getInstance().effects2[353].name;
                  } else if(item.isSecondBonusKind()) {
                     statusText = statusText + Strings.format(UIStrings.bonusChargeFormat, Strings.formatNumber(durability)) + AppController.getInstance().effects2[565].name;
                  } else if(item.isThirdBonusKind()) {
                     statusText = statusText + Strings.format(UIStrings.bonusChargeFormat, Strings.formatNumber(durability)) + AppController.getInstance().effects2[563].name;
                  } else if(item.isFourthBonusKind()) {
                     statusText = statusText + Strings.format(UIStrings.bonusChargeFormat, Strings.formatNumber(durability)) + AppController.getInstance().effects2[567].name;
                  }
               }

               this.entries.addElement(new Label(statusText + UIStrings.chargeSuffix, -4675551, -16777216));
            }

            if(item.template().restricted) {
               this.entries.addElement(new Label(UIStrings.restrictedText, -1, -16777216));
            }

            // The price line is chosen in a fixed order: the attacker's amount first, then the
            // premium price when positive, then the base price.
            if(this.attacker != null) {
               this.entries.addElement(new Label(UIStrings.pricePrefix + Strings.formatNumber(this.attacker.amount), -2560, -16777216));
            } else if(item.premiumPrice() > 0) {
               this.entries.addElement(new Label(UIStrings.pricePrefix + Strings.formatPrice(item.premiumPriceValue()), -1, -16777216));
            } else {
               this.entries.addElement(new Label(UIStrings.basePricePrefix + Strings.formatPrice(item.basePrice()), -1, -16777216));
            }

            // Type 10 items show no description. Type 34 items show the set prefix and the item
            // name in place of the description text. Lines wrap at width − 30, which is 220 at
            // full width or 190 after the shrink.
            if(item.template().description.length() > 0 && item.template().type != 10) {
               String[] descLines;
               if(item.template().type == 34) {
                  descLines = TextStyle.wrapToArray(TextStyle.modeNormal, UIStrings.setPrefix + " " + item.template().name, this.width - 30);
               } else {
                  descLines = TextStyle.wrapToArray(TextStyle.modeNormal, item.template().description, this.width - 30);
               }

               for(int lineIdx = 0; lineIdx < descLines.length; lineIdx++) {
                  this.entries.addElement(new Label(descLines[lineIdx], -1, -16777216));
               }
            }

            Effect[] effects = item.effects();
            if(effects != null) {
               // For a GameClient in mode 0, the first remainingCrafts category 2 effects are
               // highlighted and the rest are dimmed. Every other display highlights none.
               int remainingCrafts = 0;
               if(this.display instanceof GameClient) {
                  GameClient gc = (GameClient)this.display;
                  if(gc.getMode2() == 0) {
                     remainingCrafts = item.countMatches(gc.getSelectedIndex2(), gc.game);
                  }
               }

               boolean craftHeaderAdded = false;
               int spiritCount = 1;
               boolean sectionAdded = false;

               for(int effIdx = 0; effIdx < effects.length; effIdx++) {
                  // Categories 3 to 7, 10, 11, 15 and 16 form the refine section. Its header is
                  // added once, before the first such effect. Type 11 items get the special header
                  // instead.
                  if(effects[effIdx].type().category >= 3 && effects[effIdx].type().category <= 7 || effects[effIdx].type().category == 10 || effects[effIdx].type().category == 11 || effects[effIdx].type().category == 15 || effects[effIdx].type().category == 16) {
                     if(!sectionAdded) {
                        if(item.template().type == 11) {
                           this.entries.addElement(new Label(UIStrings.specialEffectHeader, -1, -11184811));
                        } else {
                           this.entries.addElement(new Label(UIStrings.refineEffectHeader, -1, -11184811));
                        }

                        sectionAdded = true;
                     }

                     // an effect is lit once the item's refine level reaches the level its category needs
                     if(effects[effIdx].type().category == 15 && item.refineLevel >= 2 || effects[effIdx].type().category == 3 && item.refineLevel >= 4 || effects[effIdx].type().category == 4 && item.refineLevel >= 8 || effects[effIdx].type().category == 5 && item.refineLevel >= 12 || effects[effIdx].type().category == 6 && item.refineLevel >= 14 || effects[effIdx].type().category == 7 && item.refineLevel >= 16 || effects[effIdx].type().category == 10 && item.refineLevel >= 17 || effects[effIdx].type().category == 11 && item.refineLevel >= 18 || effects[effIdx].type().category == 16 && item.refineLevel >= 19) {
                        // Category 16 effects with ids 374 to 394 need a second, per-id refine
                        // level on top of the level 19 gate. The listed pairs start at 20
                        // (374/381) and step by 2 up to 34 (388/394). Ids in this range that are
                        // not listed here, such as 379, 380 and 389 to 391, always stay dimmed.
                        if(effects[effIdx].type().category == 16 && effects[effIdx].type().id >= 374 && effects[effIdx].type().id <= 394) {
                           if(item.refineLevel >= 20 && (effects[effIdx].type().id == 374 || effects[effIdx].type().id == 381)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.refineLevel >= 22 && (effects[effIdx].type().id == 375 || effects[effIdx].type().id == 382)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.refineLevel >= 24 && (effects[effIdx].type().id == 376 || effects[effIdx].type().id == 383)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.refineLevel >= 26 && (effects[effIdx].type().id == 377 || effects[effIdx].type().id == 384)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.refineLevel >= 28 && (effects[effIdx].type().id == 378 || effects[effIdx].type().id == 385)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.refineLevel >= 30 && (effects[effIdx].type().id == 386 || effects[effIdx].type().id == 392)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.refineLevel >= 32 && (effects[effIdx].type().id == 387 || effects[effIdx].type().id == 393)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.refineLevel >= 34 && (effects[effIdx].type().id == 388 || effects[effIdx].type().id == 394)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else {
                              this.entries.addElement(new Label(effects[effIdx].text(), -7631732, -16777216));
                           }
                        } else {
                           this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                        }
                     } else {
                        this.entries.addElement(new Label(effects[effIdx].text(), -7631732, -16777216));
                     }
                  } else {
                     String line;
                     // The stat header is added once, before the first category 2 effect.
                     if(effects[effIdx].type().category == 2) {
                        if(!craftHeaderAdded) {
                           line = buildStatLine(item.template().type, item.grade);
                           this.entries.addElement(new Label(UIStrings.statHeader + line, -1, -11184811));
                           craftHeaderAdded = true;
                        }

                        if(remainingCrafts > 0) {
                           this.entries.addElement(new Label(effects[effIdx].text(), -7812062, -16777216));
                           --remainingCrafts;
                        } else {
                           this.entries.addElement(new Label(effects[effIdx].text(), -7631732, -16777216));
                        }
                     } else if(effects[effIdx].type().category == 8) {
                        // Category 8 effects are prefixed with the name of the source effect and
                        // its level. sourceIndex() is used directly as an index into effects2.
                        this.entries.addElement(new Label("(" + AppController.getInstance().effects2[effects[effIdx].sourceIndex()].name + " " + UIStrings.levelWord + " " + effects[effIdx].sourceLevel() + ") " + effects[effIdx].text(), -7340813, -16777216));
                     } else if(effects[effIdx].type().category == 14) {
                        // Category 14 effects are numbered from 1, in array order.
                        this.entries.addElement(new Label(spiritCount + ". " + effects[effIdx].text(), -16742145, -16777216));
                        ++spiritCount;
                     } else if(effects[effIdx].type().id >= 53 && effects[effIdx].type().id <= 62) {
                        this.entries.addElement(new Label(effects[effIdx].shortText(), -10831436, -16777216));
                     } else if(effects[effIdx].type().id != 128 && effects[effIdx].type().id != 305) {
                        if(effects[effIdx].type().id == 336) {
                           this.entries.addElement(new Label(effects[effIdx].shortText(), -623877, -16777216));
                        } else if(effects[effIdx].type().id == 337) {
                           // This reads the value of the effect just before it, so an effect with
                           // id 337 is never expected first in the array. At index 0 the lookup
                           // throws, the catch below logs it, and the rest of the menu is left
                           // unbuilt. The figure is (previous value + 1) × 5,000,000; for example,
                           // a previous value of 2 shows 15,000,000.
                           this.entries.addElement(new Label(effects[effIdx].text() + Strings.formatNumber((effects[effIdx - 1].value() + 1) * 5000000), -2560, -16777216));
                        } else if(effects[effIdx].typeId() == 105) {
                           // params[1] indexes maskTypes. This branch adds two lines: the mask
                           // name and a note.
                           this.entries.addElement(new Label(UIStrings.maskPrefix + TextTags.maskTag() + AppController.getInstance().maskTypes[effects[effIdx].params[1]].name, -1, -16777216));
                           this.entries.addElement(new Label(UIStrings.maskNote, -1, -16777216));
                        } else if(effects[effIdx].typeId() == 148) {
                           this.entries.addElement(new Label(effects[effIdx].text(), -3407617, -16777216));
                        } else if(effects[effIdx].typeId() == 159) {
                           this.entries.addElement(new Label(effects[effIdx].text(), -196483, -16777216));
                        } else if(effects[effIdx].typeId() == 163) {
                           this.entries.addElement(new Label(effects[effIdx].text(), -48128, -16777216));
                        } else if(effects[effIdx].typeId() != 164 && effects[effIdx].type().id != 340) {
                           if(effects[effIdx].typeId() == 165) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -16712186, -16777216));
                           } else if(effects[effIdx].typeId() == 361) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13176412, -16777216));
                           } else if(effects[effIdx].typeId() == 379) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -18377, -16777216));
                           } else if(effects[effIdx].typeId() == 380) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13313, -16777216));
                           } else if(effects[effIdx].typeId() == 389) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13313, -16777216));
                           } else if(effects[effIdx].typeId() == 390) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13313, -16777216));
                           } else if(effects[effIdx].typeId() == 391) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13313, -16777216));
                           } else {
                              this.entries.addElement(new Label(effects[effIdx].text(), -10831436, -16777216));
                           }
                        } else {
                           this.entries.addElement(new Label(effects[effIdx].text(), -4588032, -16777216));
                        }
                     } else {
                        this.entries.addElement(new Label(effects[effIdx].shortText(), -2560, -16777216));
                     }
                  }
               }
            }

            // Type 99 items with attributes get two blank spacer lines. attributes is read without
            // a null check here.
            if(item.template().type == 99 && item.attributes.length() > 0) {
               this.entries.addElement(new Label("", -10831436, -16777216));
               this.entries.addElement(new Label("", -10831436, -16777216));
            }

            // This must come after every entry is added, because the row count is taken from
            // entries.size() + 1.
            this.focusButton = new Scroller((byte)1, 4, 4, this.width - 25, 105, 15, this.entries.size() + 1);
         } catch (Exception ex) {
            Strings.logError(ex);
         }
      }

   }

}
