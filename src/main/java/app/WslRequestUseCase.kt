/*
 * Sends the request parameters through the repository from WslModule and returns the repository's
 * Outcome unchanged.
 */
package app

class WslRequestUseCase : UseCase<WslRequest.Params, Outcome<WslResponse.Data>>() {

    /**
     * Fetched once, when this use case is constructed.
     */
    private val repository = WslModule.instance.getRepository()

    override suspend fun execute(params: WslRequest.Params): Outcome<WslResponse.Data> {
        return repository.send(params)
    }
}
