package o

interface LocationSource : SourceContract.Base {

    /**
     * The non-null return type means implementations must always supply a location.
     */
    fun location(): LocationInfo
}
