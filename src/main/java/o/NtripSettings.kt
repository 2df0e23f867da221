package o

/**
 * Settings of the NTRIP client, under the name its screens use.
 */
internal typealias NtripSettings = ObjectFactory
