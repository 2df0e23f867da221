/*
 * Resolves numeric manual-section types into LocalizedLink objects pointing at pages of the online
 * manual. getLink appends a page path to the base url, which is read fresh from the current API
 * session on every access, then chains the language helpers. withDe runs first and withCsSk
 * second; both change the same link in place and return it, so a single object collects all
 * language prefixes. Types without a case yield null, so callers must handle a missing page.
 */
package o

/**
 * Link manager for manual links, which depend on selected language
 * of the app and its API url.
 */
class ManualLinks : LinkManager() {

    /**
     * Base url of the manual.
     */
    private val baseUrl: String
        get() = LcsSession.getApi().getValue()

    /**
     * Get link for specific manual part.
     */
    override fun getLink(type: Int): LocalizedLink? {
        // Each branch builds a new link, so no state is shared between calls. For example, type 2
        // yields baseUrl plus "manual:user_guide:maps_mmanager", with "de" registered as "de:" and
        // "cs" and "sk" as "cz:".
        when (type) {
            1 -> {
                // The same pattern as the other branches, written with a temporary url: "main" is
                // the manual's entry page.
                val url = baseUrl + "main"
                return withCsSk(withDe(LocalizedLink(url)))
            }
            2 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:maps_mmanager")))
            6 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:maps_download")))
            7 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:tools:gps")))
            // Types 7 and 8 resolve to the same GPS tools page.
            8 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:tools:gps")))
            11 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:functions:search")))
            18 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:tools:altitude")))
            23 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:tools:backup")))
            // This is the only case with no language prefixes at all, so every language gets the
            // unprefixed page.
            103 -> return LocalizedLink(baseUrl + "manual:advanced:customization:icons")
            29 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:tools:bluetooth")))
            30 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:tools:ant")))
            200 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:faq:problems_points_tracks_database")))
            13 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:tracks:recording")))
            203 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:faq:gps_lost_fix_android6")))
            205 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:faq:disappearing_data")))
            14 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:tracks:planning")))

            35 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:functions:weather")))
            34 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:functions:data_import")))

            204 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:about:permissions")))

            60 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:settings")))
            70 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:settings:gps")))
            72 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:settings:sensors")))
            61 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:settings:display")))
            74 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:settings:lang_units")))
            62 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:maps_settings")))
            // Types 62, 64 and 65 all share the maps settings page.
            64 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:maps_settings")))
            65 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:maps_settings")))
            75 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:settings:misc")))
            // The fragment after '#' targets a section within the GPS settings page, not a
            // separate page.
            71 -> return withCsSk(withDe(LocalizedLink(
                    baseUrl + "manual:user_guide:settings:gps#internal_gps_auto-off")))
            // From here on only Czech and Slovak prefixes are added; German users get the
            // unprefixed page for these types.
            63 -> return withCsSk(LocalizedLink(baseUrl + "manual:user_guide:functions:panel"))

            66 -> return withCsSk(LocalizedLink(
                    baseUrl + "manual:user_guide:tracks:recording:settings"))
            67 -> return withCsSk(LocalizedLink(
                    baseUrl + "manual:user_guide:tracks:recording:profiles_settings"))

            68 -> return withCsSk(LocalizedLink(
                    baseUrl + "manual:user_guide:functions:navigation:settings"))
            69 -> return withCsSk(LocalizedLink(
                    baseUrl + "manual:user_guide:functions:guidance#guidance_settings"))
        }

        // no manual page for other types
        return null
    }

    /**
     * Use Czech version of manual for Czech and Slovak languages.
     */
    private fun withCsSk(url: LocalizedLink): LocalizedLink {
        // Slovak reuses the Czech prefix, so both languages open the same "cz:" pages.
        url.addLanguage("cs", "cz:")
        url.addLanguage("sk", "cz:")
        return url
    }

    /**
     * Use German version of manual for German language.
     */
    private fun withDe(url: LocalizedLink): LocalizedLink {
        // Only the "de" language code is registered here; other German variants get nothing from
        // this helper.
        url.addLanguage("de", "de:")
        return url
    }
}
