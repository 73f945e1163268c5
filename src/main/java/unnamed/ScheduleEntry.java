package unnamed;

import java.util.Comparator;

/**
 * One event of the weekly schedule: its day (Monday 0), name, start and end as seconds of the day,
 * the map it is held on (-1 for none) and the place or feature that joining it goes to (target; -2
 * for an event that cannot be joined). lines holds the name wrapped for the schedule's cell.
 */
public class ScheduleEntry {
    // by day, then by start time
    public static final Comparator comparator = new Comparator() {
        public int compare(Object a, Object b) {
            ScheduleEntry x = (ScheduleEntry) a;
            ScheduleEntry y = (ScheduleEntry) b;
            return x.day != y.day ? x.day - y.day : x.startTime - y.startTime;
        }
    };
    public int day;
    public String name;
    public int startTime;
    public int endTime;
    public int mapId;
    public int target;
    public String[] lines = new String[0];

    public ScheduleEntry(int day, String name, int startTime, int endTime, int mapId, int target) {
        this.day = day;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.mapId = mapId;
        this.target = target;
    }

    /** True while the clock is between start and end. The day is tested by the callers. */
    public boolean isActive() {
        int now = java.time.LocalTime.now().toSecondOfDay();
        return now >= this.startTime && now < this.endTime;
    }
}
