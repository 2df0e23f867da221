/*
 * Passes the update to the repository from WslModule and returns the repository's Outcome
 * unchanged.
 */
package app

class UpdateUserDataUseCase : UseCase<WslUpdateUserData, Outcome<UpdateResponse>>() {

    /**
     * The repository is fetched once, when the use case is constructed.
     */
    private val repository = WslModule.instance.getRepository()

    override suspend fun execute(params: WslUpdateUserData): Outcome<UpdateResponse> {
        return repository.updateUserData(params)
    }
}
