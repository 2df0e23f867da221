package o

import java.util.Locale

/**
 * Loader of the generator of spoken commands of a language ([GeneratorFactory]). The program holds
 * no language's generator, so none loads and [GeneratorFactory] takes its built-in one
 * ([GeneratorReverted]).
 */
object GeneratorLoader {

    fun load(locale: Locale): GeneratorFactory? = null
}
