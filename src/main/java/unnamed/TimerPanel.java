package unnamed;

import java.util.Vector;

public class TimerPanel extends Menu2 {

	private long startTime;

	@Override
	public Vector getHitAreas() {
		return null;
	}

	public TimerPanel(int x, int y, Display p) {
		this.display = p;
		setSize(190, 90);
		// The x argument is ignored: the panel is pinned to the right screen edge.
		setPosition((Game.getInstance().screenWidth) - (width), y);
		startTime = StringUtil.currentTimeMillis();
	}

	@Override
	public void draw(Graphics2 g) {
		drawBox(g, 0, 0, width, height, 314, -11657441, -9490898);
		Painter.drawSprite(g, 366, 0, (width) - (50), 0, 36);
		long _overdueMs = 0;
		long _waitingTimeMs = ((Client.getInstance().waitDuration) - ((StringUtil.currentTimeMillis()) - (Client
				.getInstance().waitStartTime)));
		// time past the wait is taken off the aim time
		if (_waitingTimeMs < 0) {
			_overdueMs = 0 - _waitingTimeMs;
			_waitingTimeMs = 0;
		}
		long _aimMs = ((Client.getInstance().aimDuration) - (_overdueMs));
		if (_aimMs < 0)
			_aimMs = 0;
		TextRenderer.drawAndMeasure(TextRenderer.modeNormal, g,
				Strings.waitTime
						+ StringUtil.formatTime((int) (_waitingTimeMs / 1000)), 6,
				15, 0, -1, -16777216);
		TextRenderer.drawAndMeasure(TextRenderer.modeNormal, g,
				Strings.aimTime
						+ StringUtil.formatTime((int) (_aimMs / 1000)), 6,
				30, 0, -1, -16777216);
		TextRenderer.drawAndMeasure(TextRenderer.modeNormal, g, Strings.timerInfoLine1, 6, 45,
				0, -1, -16777216);
		TextRenderer.drawAndMeasure(TextRenderer.modeNormal, g, Strings.timerInfoLine2, 6, 60,
				0, -1, -16777216);
		TextRenderer.drawAndMeasure(TextRenderer.modeNormal, g, Strings.timerInfoLine3, 6, 75,
				0, -1, -16777216);
	}

	@Override
	public void update() {
		// Closes 5 s after opening or after the last hit. Any hit restarts the count.
		if (((StringUtil.currentTimeMillis()) - (startTime)) >= (5 * 1000)) {
			display.close(this);
		}
	}

	@Override
	public void onHit(HitArea c, int x, int y) {
		switch (c.id) {
		default:
			startTime = StringUtil.currentTimeMillis();
			break;
		}
	}

}
