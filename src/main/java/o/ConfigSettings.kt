package o

/**
 * Settings of the remote configuration.
 *
 * @param minimumFetchIntervalInSeconds shortest time between two fetches
 */
class ConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

    class Builder {

        private var minimumFetchInterval = 0L

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder {
            minimumFetchInterval = seconds
            return this
        }

        fun build(): ConfigSettings = ConfigSettings(minimumFetchInterval)
    }
}
