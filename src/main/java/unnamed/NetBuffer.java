/*
 * Pairs a name and a content string with position, limit and count bookkeeping for a ByteBuffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class NetBuffer
{
	
	public String name;
    public String content;
    private ByteBuffer buffer;
    private final int capacity;
    private int position;
    private int limit;
    private int count;
	
	public NetBuffer()
    {
        super();
        name = "";
        content = "";
        // No buffer is allocated here, and the capacity is final at 10000.
        buffer = null;
        capacity = 10000;
        position = 0;
        limit = 0;
        count = 0;
    }
}
