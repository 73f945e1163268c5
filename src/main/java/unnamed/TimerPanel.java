/*
 * Shows a fixed-size panel at the right screen edge with the remaining wait and aim times from the
 * game, plus three info lines. prepare removes the panel five seconds after it opened or after the
 * last event, because drawPart resets the start time for any event id.
 */
package unnamed;

import java.util.Vector;

public class TimerPanel extends WidgetBatch {

	private long startTime;

	@Override
	public Vector getChildren() {
		return null;
	}

	public TimerPanel(int x, int y, Display p) {
		this.parent = p;
		setSize(190, 90);
		// The x argument is ignored and the panel is right-aligned.
		setPosition((Game.getInstance().screenWidth) - (width), y);
		startTime = Log.currentTimeMillis();
	}

	@Override
	public void drawBody(FrameGraphics g) {
		fillArea(g, 0, 0, width, height, 314, -11657441, -9490898);
		Graphics.drawImage(g, 366, 0, (width) - (50), 0, 36);
		long _overdueMs = 0;
		long _waitingTimeMs = ((Game.getInstance().waitDuration) - ((Log.currentTimeMillis()) - (Game
				.getInstance().waitStartTime)));
		// time past the wait is taken off the aim time
		if (_waitingTimeMs < 0) {
			// For example, a 10000 ms wait with 12500 ms elapsed gives 2500 ms overdue, so an 8000
			// ms aim shows 5500 ms, printed as 5 seconds.
			_overdueMs = 0 - _waitingTimeMs;
			_waitingTimeMs = 0;
		}
		long _aimMs = ((Game.getInstance().aimDuration) - (_overdueMs));
		// Aim time is clamped at zero once the overdue time exceeds it.
		if (_aimMs < 0)
			_aimMs = 0;
		TextStyle.drawAndMeasure(TextStyle.modeNormal, g,
				Strings.waitTime
						+ Log.formatSeconds((int) (_waitingTimeMs / 1000)), 6,
				15, 0, -1, -16777216);
		TextStyle.drawAndMeasure(TextStyle.modeNormal, g,
				Strings.aimTime
						+ Log.formatSeconds((int) (_aimMs / 1000)), 6,
				30, 0, -1, -16777216);
		TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.timerInfoLine1, 6, 45,
				0, -1, -16777216);
		TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.timerInfoLine2, 6, 60,
				0, -1, -16777216);
		TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.timerInfoLine3, 6, 75,
				0, -1, -16777216);
	}

	@Override
	public void prepare() {
		if (((Log.currentTimeMillis()) - (startTime)) >= (5 * 1000)) {
			parent.popLayer(this);
		}
	}

	@Override
	public void drawPart(Event c, int x, int y) {
		switch (c.id) {
		default:
			startTime = Log.currentTimeMillis();
			break;
		}
	}

}
