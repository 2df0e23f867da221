package o;

/**
 * Class holding a TaskOwner.
 */
final class OwnerHolder {
    /**
     * The held owner.
     */
    final TaskOwner owner;

    /**
     * Construct a new OwnerHolder.
     *
	 * @param taskOwner the owner to hold.
     */
    OwnerHolder(TaskOwner taskOwner) {
        // The owner is stored as given, and null is not rejected.
        owner = taskOwner;
    }
}
