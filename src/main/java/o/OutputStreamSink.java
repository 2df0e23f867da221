/*
 * Adapts an OutputStream to OutputSink. write lets a ByteSink fill the stream and then closes it.
 */
package o;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamSink
implements OutputSink {
    private final OutputStream stream;

    @Override
    public final void write(ByteSink byteSink) throws IOException {
        try {
            byteSink.writeTo(this.stream);
            return;
        }
        finally {
            // The close runs in finally, so the wrapped stream is closed even when writeTo throws,
            // and it cannot be written after this call.
            this.stream.close();
        }
    }

    private OutputStreamSink(OutputStream outputStream) {
        this.stream = outputStream;
    }

    public static OutputSink create(OutputStream outputStream) {
        return new OutputStreamSink(outputStream);
    }

    @Override
    public final void writeMessage(BytesMessage bytesMessage) {
        throw null;
    }
}
