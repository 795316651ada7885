/*
 * Mutable record tied to a MessageBuilder, carrying a kind, timestamp, flags, integer coordinates,
 * a level, a weight and a heading; the constructor zeroes all of them.
 */
package unnamed;

public final class Record
{
	final MessageBuilder owner;
    public short kind;
    public long timestamp;
    public short flags;
    public int x;
    public int y;
    public short level;
    public float weight;
    public float heading;

    public Record(MessageBuilder messagebuilder)
    {
        owner = messagebuilder;
        kind = 0;
        timestamp = 0L;
        flags = 0;
        x = 0;
        y = 0;
        level = 0;
        weight = 0.0F;
        heading = 0.0F;
    }
}
