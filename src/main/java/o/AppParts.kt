package o

/*
 * Parts an [AppDefinition] is built of. Each variant gives its own subclass.
 */

/** Services of the application. */
open class AppServices

/** Services of the GIS application. */
class GisAppServices : AppServices()

/** Manager of the application. */
open class AppManager

/** Manager of the GIS application. */
class GisAppManager : AppManager()

/** Handlers of the application. */
open class AppHandlers

/** Handlers of the GIS application. */
class GisAppHandlers : AppHandlers()

/** Features of the application. */
open class AppFeatures

/** Features of the GIS application. */
class GisAppFeatures : AppFeatures()

/** Utilities of the application. */
open class AppUtilities

/** Utilities of the GIS application. */
class GisAppUtilities : AppUtilities()

/** State model of the application. */
open class StateModel

/** State model of the GIS application. */
class GisStateModel : StateModel()

/** Data of an entry, handled by an [EntryHandler]. */
open class EntryData

/** Handler of an [EntryData]. */
interface EntryHandler

/** Panel shown on the track screen. */
interface TrackPanel
