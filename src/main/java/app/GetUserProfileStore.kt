/*
 * Wraps the store repository's user-profile lookup as a suspend use case that takes no parameters.
 */
package app

import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import o.RepositoryProvider
import o.StoreRepository
import o.StoreResult
import o.SuspendUseCase

/**
 * Takes no input and returns the repository's StoreResult unchanged.
 */
public class GetUserProfileStore : SuspendUseCase<Unit, StoreResult<UserProfileStore>>() {

    /**
     * Fetched once when the use case is constructed, so every execute call on an instance goes
     * through the same repository.
     */
    private val repository: StoreRepository = RepositoryProvider.storeRepository()

    public override suspend fun execute(params: Unit): StoreResult<UserProfileStore> {
        return repository.getUserProfile()
    }
}
