package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * Configures the ANT chip Channel Event Buffering.
 */
public final class ConfigureEventBufferMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.CONFIGURE_EVENT_BUFFER;
    
    /**
     * Used on the wire in place of NONE, so NONE is never encoded as its own value.
     */
    private static final BufferEvents defaultEvents = BufferEvents.LOW_PRIORITY;
    
    /**
     * Configuration with the default events and a buffer size and time of zero.
     */
    public static final ConfigureEventBufferMessage DISABLED = new ConfigureEventBufferMessage(defaultEvents, 0, 0);
    
    private final BufferEvents events;
    /**
     * Buffer flush size in bytes; 0xFFFF means the maximum.
     */
    private final int bufferSize;
    
    /**
     * Buffer flush time in increments of 10 ms; 0 disables the timer and
     * 0xFFFF means the maximum.
     */
    private final int bufferTime;

    /**
     * NONE's 0xFFFF is never sent; encode substitutes defaultEvents instead.
     */
    public enum BufferEvents 
    {
        /**
         * Only buffer the 'low priority' events.
         */
        LOW_PRIORITY(0x00),
        /**
         * Buffer all events.
         */
        ALL(0x01),
        /**
         * No event buffering
         */
        NONE(0xFFFF);
        
        private static final BufferEvents AT_URANGE_VALUES[] = values();
        private final int value;

        private BufferEvents(int value)
        {
            this.value = value;
        }
        
        public int getValue() { return value; }
    }
    
    /**
     * Buffer configuration options.
     * <p>
     * @param events Events to buffer. With {@link BufferEvents#NONE} the size
     *               and time are not checked
     * @param bufferSize Buffer flush size in bytes, 0 to 0xFFFF
     * @param bufferTime Buffer flush time in increments of 10 ms, 0 to 0xFFFF
     */
    public ConfigureEventBufferMessage(BufferEvents events, int bufferSize, int bufferTime)
    {
        // Range checks run only for LOW_PRIORITY and ALL. With NONE any size or time is accepted,
        // because encode replaces both with zero.
        if (BufferEvents.NONE != events)
        {
            if (!MessageUtils.inRange(bufferSize, 0, 0xFFFF))
            {
                throw new IllegalArgumentException("Buffer size out of range");
            }
            if (!MessageUtils.inRange(bufferTime, 0, 0xFFFF))
            {
                throw new IllegalArgumentException("Buffer time out of range");
            }
        }
        
        this.events = events;
        this.bufferSize = bufferSize;
        this.bufferTime = bufferTime;
    }
    
    /**
     * Buffer flush time in increments of 10 ms.
     */
    public int getBufferTime()
    {
        return bufferTime;
    }
    
    /**
     * @return Buffer flush time in milliseconds.
     */
    public int getTimeoutMs()
    {
        // Example: a buffer time of 50 gives 500 ms.
        return getBufferTime() * 10;
    } 

    @Override
    public byte[] encode(int value1, int value2)
    {
        // Layout: one byte always 0, the events byte, the flush size in 2 bytes, then the flush
        // time in 2 bytes.
        byte[] returnBytes = new byte[6];
        
        int posLocal = 0;
        // channel number is ignored for config event buffer message
        MessageUtils.putByte(0, returnBytes, posLocal);
        posLocal += 1; // 1
        
        // NONE produces the same bytes as DISABLED: default events with size and time of zero.
        if(events == BufferEvents.NONE) {
            MessageUtils.putByte(defaultEvents.getValue(), returnBytes, posLocal);
            posLocal += 1; // 2

            MessageUtils.putNumber(0L, returnBytes, 2, posLocal);
            posLocal += 2; // 4

            MessageUtils.putNumber(0L, returnBytes, 2, posLocal);
        }
        else 
        {
            MessageUtils.putByte(events.getValue(), returnBytes, posLocal);
            posLocal += 1; // 2

            MessageUtils.putNumber(bufferSize, returnBytes, 2, posLocal);
            posLocal += 2; // 4

            MessageUtils.putNumber(bufferTime, returnBytes, 2, posLocal);
        }

        return returnBytes;
        
    }

    @Override
    public MessageFromHostType getMessageType()
    {
        return messageType;
    }

    @Override
    public String toString()
    {
        StringBuilder dataString = new StringBuilder(getHeader());
        
        dataString.append("\n  ");
        // A buffer size of 0 also reads as disabled, even when events is not NONE.
        if (BufferEvents.NONE == events || bufferSize == 0) 
        {
            dataString.append("Disable Event Buffering");
        }
        else
        {

            dataString.append("Buffered events=");
            dataString.append(events);
            
            dataString.append("\n  ");
            dataString.append("Buffer flush size=");
            if(0xFFFF == bufferSize)
            {
                dataString.append("Max");
            }
            else
            {
                dataString.append(bufferSize);
                dataString.append("bytes");
            }
            
            dataString.append("\n  ");
            dataString.append("Buffer flush time=");
            // A time of 0 disables the flush timer rather than meaning an immediate flush.
            if(bufferTime == 0)
            {
                dataString.append("[Disable timer]");
            }
            else if(0xFFFF == bufferTime)
            {
                dataString.append("Max");
            }
            else
            {
                dataString.append(getTimeoutMs());
                dataString.append("ms");
                dataString.append(" (");
                dataString.append(bufferTime);
                dataString.append(")");
            }
        }
        
        return dataString.toString();
    }
}
