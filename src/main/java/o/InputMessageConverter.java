/*
 * Casts the input to InputMessage and wraps the bytes of its value in a ConvertedValue.
 */
package o;

final class InputMessageConverter extends ConverterBase {
    InputMessageConverter(java.lang.Class cls) {
        super(cls);
    }

    @Override
    public final java.lang.Object convert(ConverterInput converterInput) {
        InputMessage inputMessage = (InputMessage) converterInput;
        return new ConvertedValue(inputMessage.getValue().getBytes());
    }
}
