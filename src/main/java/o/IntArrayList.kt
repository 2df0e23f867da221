package o

/**
 * Growable list of int values, under the name its callers use: [ColorList] holds the values.
 */
class IntArrayList : ColorList {

    constructor(initialCapacity: Int) : super(initialCapacity)

    constructor(initialContents: IntArray) : super(initialContents)

    constructor() : super()
}
