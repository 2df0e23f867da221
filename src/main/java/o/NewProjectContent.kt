/*
 * Holds one shared wrapped instance for each piece of new-project screen content: a templates
 * header, four item rows and a pin icon. Each wraps its singleton lambda through
 * composableLambdaInstance under a fixed key and casts it to the function type its callers expect.
 */
package o

object NewProjectContent {

    val templates = ComposableLambdas.composableLambdaInstance(-2035798334, false, TemplatesLambda)
            as Function3<HeaderScope, Composer, Int, Unit>

    val newEmptyProject = ComposableLambdas.composableLambdaInstance(-1462163572, false, NewEmptyProjectLambda)
            as Function3<ItemScope, Composer, Int, Unit>

    val newProjectFromTemplate = ComposableLambdas.composableLambdaInstance(1978042736, false, NewProjectFromTemplateLambda)
            as Function3<ItemScope, Composer, Int, Unit>

    val projectImport = ComposableLambdas.composableLambdaInstance(-629452985, false, ProjectImportLambda)
            as Function3<ItemScope, Composer, Int, Unit>

    val importTemplate = ComposableLambdas.composableLambdaInstance(1207422194, false, ImportTemplateLambda)
            as Function3<ItemScope, Composer, Int, Unit>

    /**
     * The pin lambda takes no scope, so it is cast to a two-argument function, unlike the header
     * and item entries above.
     */
    val pin = ComposableLambdas.composableLambdaInstance(-1376603765, false, PinLambda)
            as Function2<Composer, Int, Unit>
}
