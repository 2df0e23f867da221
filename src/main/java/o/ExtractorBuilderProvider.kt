/*
 * Each call builds a new ExtractorFactory.ExtractorBuilder, none is reused.
 */
package o

internal object ExtractorBuilderProvider : () -> ExtractorFactory.ExtractorBuilder {

    override fun invoke(): ExtractorFactory.ExtractorBuilder {
        return ExtractorFactory.ExtractorBuilder()
    }
}
