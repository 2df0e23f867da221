/*
 * Runs as a use case by passing nullable request params straight to a handler from
 * HandlerRegistry.
 */
package o

class Copier public constructor()
    : UseCase<RequestParams?, Outcome<Unit>>() {
        /**
         * Fetched once per Copier, when it is constructed.
         */
        private val delegate: RequestHandler = HandlerRegistry.factory()
        public override suspend fun execute(e: RequestParams?): Outcome<Unit> = delegate.handle(e)
}
