package app

/**
 * Holder for a [ReceiverProvider]. Falls back to [EmptyReceiver] when no provider is set or the
 * provider has no [Receiver].
 */
public class ReceiverHolder {

  /**
   * Stays null until setProvider is called, and getReceiver returns EmptyReceiver until then.
   */
  private var provider: ReceiverProvider? = null

  /**
   * Injects instance of [ReceiverProvider] to have access to [Receiver] instances.
   */
  public fun setProvider(provider: ReceiverProvider) {
    // Replaces any earlier provider; later getReceiver calls use this one.
    this.provider = provider
  }

  /**
   * Request specific [Receiver] instance for the specified values.
   * Will return [EmptyReceiver] instance as default.
   * @return instance of [Receiver]
   */
  public fun getReceiver(content: Int, output: Long): Receiver =
      provider?.getReceiver(content, output) ?: EmptyReceiver

  /**
   * Provider which returns instances of [Receiver].
   */
  public fun interface ReceiverProvider {

    /**
     * Return instance of [Receiver].
     * May return null value.
     */
    public fun getReceiver(content: Int, output: Long): Receiver?
  }

  /**
   * A fun interface, so callers can pass a lambda.
   */
  public fun interface Receiver {

    public fun onReceive()
  }
}
