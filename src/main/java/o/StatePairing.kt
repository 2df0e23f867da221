package o

/** Pairs an item state with the text it was combined with. */
public suspend fun pairStateWithText(state: ItemState, text: String): Pair<ItemState, String> {
    // Suspending but never suspends, so it can serve as a suspend combine function.
    return Pair(state, text)
}
