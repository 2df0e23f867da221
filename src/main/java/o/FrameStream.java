/*
 * Declares the operations of a frame source that works with a Decoder and DecoderConfig: creating
 * or attaching a decoder, seek, skip, start and stop, decoding frames into a ByteBuffer and
 * Texture, and keyed load, open and save.
 */
package o;

import java.nio.Buffer;
import java.nio.ByteBuffer;

interface FrameStream {
    public Decoder createDecoder(DecoderConfig config);
    public int getSize();
    public void attach(DecoderConfig config, Decoder founder);
    public void setBuffer(Buffer buffer);

    public void seek(int seek);
    public void start();
    public void stop();
    public void skip(int skip);

    public void push(Texture vframe);

    public boolean decodeFrame(int bufferIdx,int size, int pos, int cnt, boolean seekKey,final ByteBuffer dstBuf, Texture vframe);
    public void reset();
    public void flush();

    public void load(String key, int seedKey,Buffer output);
    public void open(String key, int seedKey,int min);
    public void save(String key, int seedKey,Buffer src);
    public void save(String key, int seedKey,int max);
}
