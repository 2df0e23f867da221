/*
 * Abstract base for messages that load or store an encryption key. Its Operation enum maps LOAD to
 * 0, STORE to 1 and UNKNOWN to 0xFFFF.
 */
package com.dsi.ant.message.fromhost;

/**
 * Message for loading or storing an encryption key.
 */
public abstract class LoadOrStoreEncryptionKeyMessage extends AntMessageFromHost
{
    public enum Operation
    {
        LOAD (0),
        STORE (1),
        UNKNOWN (0xFFFF);
        
        private static final Operation AT_URANGE_VALUES[] = values();
        private final int value;

        private Operation(int value)
        {
            this.value = value;
        }
    }
}
