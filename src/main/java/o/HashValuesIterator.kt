/*
 * Iterates a hash structure's values through eight preallocated node iterators.
 */
package o

class HashValuesIterator<K, V>(listener: HashNode<K, V>) :
    HashIteratorBase<K, V, V>(listener, Array<NodeIterator<K, V, V>>(8) { NodeValuesIterator<K, V>() })
