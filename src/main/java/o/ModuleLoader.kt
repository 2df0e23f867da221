package o

import android.content.pm.PackageManager
import app.Logger4

/**
 * Helper utility object to create instances of modules added to the application.
 */
object ModuleLoader {

    /** List of loaded modules. */
    private lateinit var modules: MutableList<Module2>

    /** List of known modules that should be loaded. */
    private val moduleClasses = arrayOf(
            // LoPoints handler
            "com.dradenia.locus.feature.loPoints.LopInit",

            // OptimizationDetector handler
            "com.dradenia.android.library.optimizationDetector.OptimizationDetectorImpl",

            // sensors module
            "com.dradenia.android.sensors.SensorModule",

            // dev-usage modules
            "com.dradenia.android.library.devBenchmark.DevToolsInit",
            "com.dradenia.android.library.devToolsUi.DevToolsInit",
            "com.dradenia.android.library.devToolsVarious.DevToolsInit"
    )

    /** Loaded specific module to handle POIs. */
    var loPointsHandler: LoPointsModule? = null
        /**
         * Set only by addModule; stays null when no loaded module implements LoPointsModule.
         */
        private set

    /** Loaded OptimizationDetector module. */
    private var optimizationDetectorModule: OptimizationDetectorModule? = null

    /**
     * Called directly from application when started to let all available modules get started.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun onAppStart(timeModifier: AppHost) {
        // start all modules
        val logConfig = LogCategory.default
        // The level check comes first so the message string is only built when DEBUG output would
        // be written.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                    "onAppStart($timeModifier), initialized: ${::modules.isInitialized}")
        }
        // Loading runs once. onAppStop clears the list but leaves it initialized, so a later
        // onAppStart starts no modules.
        if (!::modules.isInitialized) {
            // init modules
            loadModules()
            val modulesLogConfig = LogCategory.default
            if (modulesLogConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(modulesLogConfig, null),
                        "onAppStart($timeModifier), modules: ${modules.size}")
            }

            // start modules
            modules.forEach { module ->
                module.onAppStart(timeModifier)
            }
        }
    }

    /**
     * Called directly from application when stopped to let all available modules get stopped.
     */
    fun onAppStop(timeModifier: AppHost) {
        // check presence of modules
        if (!::modules.isInitialized) {
            // we should not be in this state, but report if yes
            val warnLogConfig = LogCategory.default
            if (warnLogConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(warnLogConfig, null),
                        "onAppStop($timeModifier), stop un-initialized modules, should not happen!")
            }
            // Nothing was loaded, so there is nothing to stop or unregister.
            return
        }

        // stop all available modules
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                    "onAppStop($timeModifier), modules: ${modules.size}")
        }
        // Modules stop in the same order they were started.
        modules.forEach { module ->
            module.onAppStop(timeModifier)
        }

        // clear modules
        modules.clear()
    }

    /**
     * Helper method to load available modules.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun loadModules() {
        // get application meta-data
        modules = ArrayList()
        // Throws NameNotFoundException if the package lookup fails; onAppStart passes it on to the
        // caller.
        val appInfo = AppHolder.getInstance().packageManager
                .getApplicationInfo(AppHolder.getInstance().packageName, PackageManager.GET_META_DATA)
        val bundle = appInfo.metaData
        val keys = bundle?.keySet() ?: emptySet<String>()
        // Every meta-data key is logged, not only the keys that name modules.
        keys.forEach {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                        "loadModules(), meta key: $it, value: ${bundle[it]}, module: ${it.startsWith("com.dradenia.locus.feature")}")
            }
        }

        // get modules list
        val modules = keys.filter {
            // A meta-data key with one of these prefixes marks a module entry, and its value is
            // the class path. Bundle.getString gives null for values that are not strings, and
            // mapNotNull drops them.
            it.startsWith("com.dradenia.locus.feature") || it.startsWith("com.dradenia.android.library")
        }.mapNotNull {
            bundle.getString(it)
        }.toMutableList()

        // add default modules
        moduleClasses.forEach {
            // A default class already named in meta-data is not added again, so each class path is
            // created once. Meta-data entries load before the defaults.
            if (!modules.contains(it)) {
                modules.add(it)
            }
        }
        modules.forEach {
            loadModule(it)
        }
    }

    /**
     * Helper method to attempt to load module at given class path.
     *
     * @param path path to specific class that should be module
     */
    private fun loadModule(path: String) {
        try {
            // try to init module first
            val moduleCls = Class.forName(path)
            // Needs a public no-argument constructor; a failure here is caught by the generic
            // handler below.
            val moduleObj = moduleCls.newInstance()
            // A class that does not extend Module2 is created but then dropped without a log
            // entry.
            if (moduleObj is Module2) {
                // module is in the application, load it
                addModule(moduleObj)
            }

        } catch (ex: ClassNotFoundException) {
            // report and continue
            val logConfig = LogCategory.default
            // An expected case when a module is not built into this app; loading goes on with the
            // next path.
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                        "loadModule($path), class not in the app path")
            }

        } catch (ex: Exception) {
            // report error
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                // Any other failure is logged and skipped, so one broken module does not stop the
                // rest from loading.
                Logger4.w(ex, LogFormatter.format(logConfig, null), "loadModule($path)")
            }
        }
    }

    /**
     * Helper method to add module to internal list.
     *
     * @param module module to add
     */
    private fun addModule(module: Module2) {
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                    "addModule($module), LoPointsModule: ${module is LoPointsModule}")
        }
        // The module is in the list before the checks below. A duplicate still stays in the list,
        // because loadModule catches the IllegalStateException and the first handler is kept.
        modules.add(module)

        // check for specific modules
        when (module) {
            is LoPointsModule -> {
                // Only one LoPoints handler may exist.
                if (loPointsHandler != null) {
                    throw IllegalStateException("LoPoints handler already exists: $loPointsHandler")
                }
                loPointsHandler = module
            }

            is OptimizationDetectorModule -> {
                // Only one OptimizationDetector module may exist.
                if (optimizationDetectorModule != null) {
                    throw IllegalStateException("OptimizationDetector handler already exists: $optimizationDetectorModule")
                }
                optimizationDetectorModule = module
            }
        }
    }
}
