package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ExtendedData;
import com.dsi.ant.message.MessageUtils;

/**
 * The base data message sent from the ANT chip.
 * The data payload is either an acknowledged (ACKNOWLEDGED_DATA) or a broadcast message (BROADCAST_DATA).
 * The 8 byte payload starts after the first byte of the message data.
 */
public abstract class DataMessage extends AntMessageFromAnt {
    
    
    private byte []payload;
    
    public byte[] getPayload() {

        // The payload is copied once on first call and cached, so later changes to data are not
        // reflected.
        if (payload == null) {
            payload = new byte[8];
            // Byte 0 of data precedes the payload, so data must hold at least nine bytes or
            // arraycopy throws.
            System.arraycopy(data, 1, payload, 0, 8);
        }
        return payload;
    }
            
    public boolean hasExtendedData() {
        return ExtendedData.hasExtendedData(this);
    }
    
    public ExtendedData getExtendedData() {
        return new ExtendedData(this);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(describeHeader());
        sb.append("\n  ");
        sb.append("Payload=");
        sb.append(MessageUtils.arrayToHexString(getPayload()));
        if (hasExtendedData()) {
            sb.append("\n  ");
            sb.append(getExtendedData().toString());
        }
        return sb.toString();
        
        
    }
}
