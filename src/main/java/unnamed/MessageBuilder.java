/*
 * Keeps events in call order: each addRecord call builds one Record tied to this builder, copies
 * all eight arguments into it and appends it.
 */
package unnamed;

import java.util.ArrayList;

// The game's event log: one Record per event.
public final class MessageBuilder
{
    public ArrayList<Record> records = new ArrayList<>();

    public final void addRecord(short kind, long timestamp, short flags, int x, int y, short level, float weight, float heading)
    {
        Record record = new Record(this);
        record.kind = kind;
        record.timestamp = timestamp;
        record.flags = flags;
        record.x = x;
        record.y = y;
        record.level = level;
        record.weight = weight;
        record.heading = heading;
        // Repeated events are kept as separate entries, and nothing in this class removes any.
        records.add(record);
    }
}
