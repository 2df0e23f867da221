/*
 * Groups plain holder types that bundle a StreamReader alone, with a style, or with a style and
 * index. It also holds providers in a DataState and wraps an AtomicLongTransform.
 */
package o

class StreamTypes {
    class ReaderHolder(
        val reader: StreamReader
    )

    class ReaderStyle(
        val reader: StreamReader,
        val style: Style
    )

    class ReaderStyleIndex(
        private val reader: StreamReader,
        private val style: Style,
        private val index: Int
    )

    class ProviderList(
        val providers: DataState<List<StreamProvider>>
    )

    class TransformHolder(
        private val transform: AtomicLongTransform
    )
}
