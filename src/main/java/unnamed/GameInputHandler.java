/*
 * Receives raw key and pointer input and the per-frame paint and update calls, and passes them to
 * the scene held by AppController. Key input goes first to the scene's screen; if the screen's
 * accept method returns false, the screen's input field gets it. Every input stamps lastInputTime.
 * flushFrame updates the shared HUD, minimap, chat and effect layers and then each window of the
 * scene, and paint draws those windows in order, with the layers over the scene itself, ending
 * with a scrolling text line. Exceptions are logged and not rethrown.
 */
package unnamed;

public class GameInputHandler extends GameLoop {
	/**
	 * Holds the last drag position, used to release a drag that is still open when the next drag
	 * event arrives.
	 */
	private Component pointerState;
	/**
	 * True between a drag event and the next release.
	 */
	private boolean keyHeld;
	/**
	 * Static, so every instance shares one timestamp; each key and pointer handler sets it.
	 */
	public static long lastInputTime = System.currentTimeMillis();
	public int marqueeOffset;

	public GameInputHandler() {
		this.pointerState = new Component();
	}

	@Override
	public void onKeyTyped(char c) {
		try {
			this.lastInputTime = System.currentTimeMillis();
			if (AppController.getInstance().scene != null) {
				Display scene = AppController.getInstance().scene;
				// acceptChar returning false means the screen did not take the character.
				if (!scene.screen.acceptChar(c)) {
					scene.screen.inputField.typeChar(c);
				}

			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void onKeyPressed(int keyCode) {
		try {
			this.lastInputTime = System.currentTimeMillis();
			if (AppController.getInstance().scene != null) {
				Display scene = AppController.getInstance().scene;
				if (!scene.screen.acceptKeyPress(keyCode)) {
					scene.screen.inputField.pressKey(keyCode);
				}

			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void onPointerPressed(int x, int y) {
		try {
			this.lastInputTime = System.currentTimeMillis();
			if (AppController.getInstance().scene != null) {
				AppController.getInstance().scene.screen.onPointerPressed(x, y);
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void onKeyReleased(int keyCode) {
		try {
			this.lastInputTime = System.currentTimeMillis();
			if (AppController.getInstance().scene != null) {
				Display scene = AppController.getInstance().scene;
				if (!scene.screen.acceptKeyRelease(keyCode)) {
					scene.screen.inputField.releaseKey(keyCode);
				}

			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void onPointerDragged(int x, int y) {
		try {
			this.lastInputTime = System.currentTimeMillis();
			// a drag that was not released yet is released at its last position first
			if (this.keyHeld) {
				// From the second drag event on, each one is preceded by a release at the previous
				// drag position, so the scene sees release and drag pairs.
				this.onPointerReleased(this.pointerState.posX, this.pointerState.posY);
			}

			this.keyHeld = true;
			this.pointerState.setPosition(x, y);
			if (AppController.getInstance().scene != null) {
				AppController.getInstance().scene.screen.onPointerDragged(x, y);
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		try {
			this.lastInputTime = System.currentTimeMillis();
			this.keyHeld = false;
			if (AppController.getInstance().scene != null) {
				// Releases go to the scene, not to its screen as presses and drags do.
				AppController.getInstance().scene.onPointerReleased(x, y);
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void paint(FrameGraphics g) {
		try {
			if (AppController.getInstance().scene != null) {
				Display scene = AppController.getInstance().scene;

				try {
					// Windows paint in vector order, so later ones are drawn over earlier ones.
					for (int index = 0; index < scene.canvases.size(); ++index) {
						Display s = (Display) scene.canvases.elementAt(index);
						// A window draws relative to its own corner (a titled frame moves there too).
						s.translateBy(g, s.x, s.y);
						s.paint(g);
						// the layers lie over the scene, under its widgets (the popups opened on it) and
						// the windows opened on it
						if (s == scene) {
							// A Game scene gets the three layers plus the effect layer, but only
							// while the Game instance is active. PausedScene gets none. Any other
							// scene gets the three without effects.
							if (!(scene instanceof Game)) {
								if (!(scene instanceof PausedScene)) {
									HudLayer.getInstance().paint(g);
									MiniMapLayer.getInstance().paint(g);
									ChatLayer.getInstance().paint(g);
								}
							} else if (Game.getInstance().isActive()) {
								HudLayer.getInstance().paint(g);
								MiniMapLayer.getInstance().paint(g);
								ChatLayer.getInstance().paint(g);
								EffectLayer.getInstance().paint(g);
							}
						}
						if (!s.childrenHidden) {
							for (int i = 0; i < s.children.size(); ++i) {
								BaseWidget b = (BaseWidget) s.children.elementAt(i);
								// Widgets with a hint set, and those whose parent is a
								// VietnameseKeyboard, are not drawn in this pass.
								if (b.hint == null && !(b.parent instanceof VietnameseKeyboard)) {
									b.paint(g);
								}
							}
						}
					}

					// scrolling greeting along the bottom edge
					int offset = this.marqueeOffset += 2;
					TextStyle.drawPlain(g, "Chúc bạn chơi game vui vẻ.", scene.width - offset, scene.height - 8, 0, -1);
					// The offset resets when it reaches 1300, after 650 frames. It also resets on
					// every frame painted during the first second of each wall-clock minute.
					if (this.marqueeOffset % 1300 == 0
							|| System.currentTimeMillis() / 1000L % 60L == 0L) {
						this.marqueeOffset = 0;
					}
				} catch (Exception e) {
					Log.logException(e);
				}

			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void flushFrame() {
		try {
			if (AppController.getInstance().scene != null) {
				Display scene = AppController.getInstance().scene;

				try {
					HudLayer.getInstance().update();
					MiniMapLayer.getInstance().update();
					ChatLayer.getInstance().update();
					EffectLayer.getInstance().update();
					// Layers update before the scene and its windows, and each window runs update,
					// updateChildren, then updateLayout.
					scene.onFrameStart();

					for (int index = 0; index < scene.canvases.size(); ++index) {
						Display s = (Display) scene.canvases.elementAt(index);
						s.update();
						s.updateChildren();
						s.updateLayout();
					}

					// The current BoxRenderer overlay is refreshed each frame unless the scene's
					// screen is a VietnameseKeyboard.
					if (!(scene.screen instanceof VietnameseKeyboard)) {
						Overlay current = BoxRenderer.current;
						if (current != null) {
							current.refresh();
						}
					}

				} catch (Exception e) {
					Log.logException(e);
				}
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}
}
