/*
 * Gives subclasses a read-only Instance that is set when they are constructed.
 */
package app

import o.Instance

abstract class InstanceHolder(val instance: Instance<*>)
