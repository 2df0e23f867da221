package app

import com.dradenia.android.library.store.domain.model.profile.UserProfileStore

/**
 * Takes no input and returns the repository's Outcome unchanged.
 */
public class GetUserProfileStore : UseCase<Unit, Outcome<UserProfileStore>>() {

    /**
     * Resolved once for each instance.
     */
    private val repository: UserProfileRepository = StoreModule.userProfileRepository()

    public override suspend fun execute(params: Unit): Outcome<UserProfileStore> {
        return repository.loadProfileStore()
    }
}
