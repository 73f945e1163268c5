/*
 * Keeps one shared list of short-lived text popups that are aged each tick and drawn each frame.
 * add lowers the lift and drops text whose anchor is more than 300 from the player. It also trims
 * the oldest entries before appending the new one. tick raises every age and removes entries past
 * 20, while render chooses font, colour and position by kind. Because age is subtracted from the
 * drawn y, the text rises.
 */
package unnamed;

import java.util.Vector;

/**
 * Short-lived text popups, drawn either above an anchor or centred near the
 * bottom of the screen.
 */
public class FloatingText {
	// global list
	static Vector entries = new Vector();

	// text
	public String text;
	/**
	 * add reads x and y from this unconditionally, so it must be non-null there; update tolerates
	 * null.
	 */
	public Placeable anchor;
	/**
	 * How far the text stands above its anchor: it is subtracted from anchor.y.
	 */
	public int lift;
	public byte kind;
	/**
	 * Starts at 0 and goes up by one per tick, so the text rises one unit per tick. It is drawn at
	 * ages 0 to 20 and removed when it reaches 21.
	 */
	public int age;

	/**
	 * Kinds 2, 5 and 14 ignore the given text and show a fixed string. Kinds 6 to 10 and 12 put a
	 * prefix before it.
	 */
	private FloatingText(final String text, final Placeable anchor, final int lift, final int kind) {
		if (kind == 2) {
			this.text = Strings.fixedText;
		} else if (kind == 14) {
			this.text = Strings.greenText;
		} else if (kind == 12) {
			this.text = Strings.cyanPrefix + text;
		} else {
			switch(kind) {
				case 5: this.text = Strings.fixedText; break;
				case 6: this.text = Strings.violetPrefix + text; break;
				case 7: this.text = Strings.whiteNoticePrefix + text; break;
				case 8: this.text = Strings.whiteBannerPrefix + text; break;
				case 9: this.text = Strings.yellowNoticePrefix + text; break;
				case 10: this.text = Strings.yellowBannerPrefix + text; break;
				default: this.text = text;
			}
		}

		this.anchor = anchor;
		this.lift = lift;
		this.kind = (byte) kind;
	}

	public static void render(final FrameGraphics graphics) {
		for (int i = 0; i < entries.size(); i++) {
			final FloatingText n = (FloatingText) entries.elementAt(i);

			// Any kind not listed here is kept and aged but never drawn.
			switch (n.kind) {
				case 0:
				case 2:
				case 5:
					TextStyle.drawText(FrameGraphics.fontById(24),
						graphics, n.text, n.anchor.x, n.anchor.y - n.lift - n.age, 2, -2560, 0);
					break;

				case 1:
					TextStyle.drawText(FrameGraphics.fontById(28),
						graphics, n.text, n.anchor.x, n.anchor.y - n.lift - n.age, 2, -1, 0);
					break;

				case 3:
					TextStyle.drawText(FrameGraphics.fontById(24),
						graphics, n.text, n.anchor.x, n.anchor.y - n.lift - n.age, 2, -48128, 0);
					break;

				case 4:
					TextStyle.drawText(FrameGraphics.fontById(28),
						graphics, n.text, n.anchor.x, n.anchor.y - n.lift - n.age, 2, -65536, 0);
					break;

				case 6:
					TextStyle.drawText(FrameGraphics.fontById(26),
						graphics, n.text, n.anchor.x, n.anchor.y - n.lift - n.age + 5, 2, -3407617, 0);
					break;

				case 7:
				case 8:
				case 9:
				case 10:
				case 12: {
					// screen-centred text: drop the current offset while drawing
					final int xs = graphics.originX;
					final int ys = graphics.originY;
					// Clearing the origin places the text in screen coordinates: centred
					// horizontally, 90 above the bottom. The saved origin is restored after
					// drawing.
					applyOffset(graphics, 0, 0);

					if (n.kind == 7 || n.kind == 8) {
						TextStyle.drawText(FrameGraphics.fontById(28), graphics, n.text, AppController.getInstance().screenWidth / 2,
							AppController.getInstance().height - 90 - n.age, 2, -1, 0);
						applyOffset(graphics, xs, ys);
						break;
					}

					int color;
					if (n.kind == 9 || n.kind == 10) {
						color = -2560;
					} else if (n.kind == 12) {
						color = -16711681;
					} else {
						color = 0;
					}

					TextStyle.drawText(FrameGraphics.fontById(25), graphics, n.text, AppController.getInstance().screenWidth / 2,
						AppController.getInstance().height - 90 - n.age, 2, color, 0);
					applyOffset(graphics, xs, ys);
				} break;

				case 11: {
					graphics.setTint(-268370181);
					TextStyle.drawText(FrameGraphics.fontById(24), graphics, n.text, n.anchor.x, n.anchor.y - n.lift - n.age,
						2, -65536, 0);
					graphics.resetTint();
				} break;

				case 13:
					TextStyle.drawText(FrameGraphics.fontById(24), graphics, n.text, n.anchor.x, n.anchor.y - n.lift - n.age + 5,
						2, -16742145, 0);
					break;

				case 14:
					TextStyle.drawText(FrameGraphics.fontById(24), graphics, n.text, n.anchor.x, n.anchor.y - n.lift - n.age + 5,
						2, -7812062, 0);
					break;
			}
		}
	}

	private static void applyOffset(final FrameGraphics graphics, final int xs, final int ys) {
		// The first translate cancels the current origin and the second sets it to exactly (xs,
		// ys), so passing 0, 0 clears it.
		graphics.translate(-graphics.originX, -graphics.originY);
		graphics.translate(xs, ys);
	}

	public static void add(final String text, final Placeable anchor, int lift, final int kind) {
		lift -= Log.scale(10);

		final int distance = Log.distance(anchor.x,
				anchor.y, PlayerUnit.getInstance().x, PlayerUnit.getInstance().y);

		// Text farther than 300 from PlayerUnit's position is silently dropped.
		if (distance <= 300) {
			final Vector cappedEntries = new Vector();

			for (int i = 0; i < entries.size(); i++) {
				final FloatingText entry = (FloatingText) entries.elementAt(i);
				if ((entry.kind == 0) || (entry.kind == 3)) {
					cappedEntries.add(entry);
				}
			}

			// keep at most ten entries of kinds 0 and 3
			final int excess = cappedEntries.size() - 10;

			if (excess > 0) {
				for (int i = 0; i < excess; i++) {
					// cappedEntries keeps list order, so the oldest are removed first. For
					// example, 12 such entries give an excess of 2, which removes the first two.
					entries.remove(cappedEntries.elementAt(i));
				}
			}

			// This check runs after the cap and removes only one entry, so an append leaves at
			// most 81 entries, assuming the list already held no more than that.
			if (entries.size() > 80) {
				entries.remove(0);
			}

			entries.addElement(new FloatingText(text, anchor, lift, kind));
		}
	}

	public static void tick() {
		// Backwards, so removing an entry does not skip the next one.
		for (int i = entries.size() - 1; i >= 0; i--) {
			final FloatingText entry = (FloatingText) entries.elementAt(i);
			entry.age++;
			if (entry.age > 20) {
				entries.removeElement(entry);
			}
		}
	}

	public static void clear() {
		entries.clear();
	}

	/**
	 * A text that follows its unit: it rises from y (the point over the unit's head) on. True once
	 * the text is gone.
	 */
	public boolean update(final int x, final int y) {
		if (this.anchor != null) {
			// Chooses lift so that anchor.y minus lift equals y. For example, anchor.y 200 and y
			// 150 give lift 50, so the text is drawn at 150 minus age.
			this.lift = this.anchor.y - y;
		}
		// The entry leaves the list through tick, clear, or the trimming in add.
		return !entries.contains(this);
	}

}
