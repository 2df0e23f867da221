/*
 * Sorts the entries a StreamReader yields into four zone buckets, turning each entry's polarity
 * into a vote. route fills only the refreshments, children-friendly and public-transport buckets
 * and drops entries of any other kind.
 */
package o

class EntryRouter {

    private val drinkingWater = Bucket(Zone.DRINKING_WATER)
    private val refreshments = Bucket(Zone.REFRESHMENTS)
    private val childrenFriendly = Bucket(Zone.CHILDREN_FRIENDLY)
    private val publicTransport = Bucket(Zone.PUBLIC_TRANSPORT)

    /**
     * Returns a new array on each call, always in the same zone order.
     */
    fun buckets(): Array<Bucket> {
        return arrayOf(
                drinkingWater,
                refreshments,
                childrenFriendly,
                publicTransport
        )
    }

    fun route(reader: StreamReader) {
        for (matcher in reader.entries()) {
            when (matcher.kind()) {
                ArrayMatcher.Kind.REFRESHMENTS -> refreshments.add(matcher.toVote())
                ArrayMatcher.Kind.WITH_CHILDREN -> childrenFriendly.add(matcher.toVote())
                ArrayMatcher.Kind.PBL_TRANSPORT -> publicTransport.add(matcher.toVote())
                else -> {
                    // skip
                }
            }
        }
    }

    /**
     * Maps each polarity one-to-one onto the matching Vote.
     */
    private fun ArrayMatcher.toVote() =
            when (polarity()) {
                ArrayMatcher.Polarity.POSITIVE -> Vote.POSITIVE
                ArrayMatcher.Polarity.NEGATIVE -> Vote.NEGATIVE
                ArrayMatcher.Polarity.UNDEFINED -> Vote.UNDEFINED
            }
}
