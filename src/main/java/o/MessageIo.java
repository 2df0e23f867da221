/*
 * Moves MessageHolder content between a source and a sink. parse builds a holder from the source's
 * content, and write hands a holder's content to the sink.
 */
package o;

import java.io.CharConversionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;

public final class MessageIo {
    public static MessageHolder parse(MessageSource messageSource) throws CharConversionException, FileNotFoundException, GeneralSecurityException {
        return MessageHolder.create(messageSource.readContent());
    }

    public static void write(MessageHolder messageHolder, OutputSink outputSink) throws IOException {
        outputSink.write(messageHolder.getContent());
    }
}
