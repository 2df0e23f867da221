/*
 * Empty base class with only a package-private no-argument constructor.
 */
package o;

class BaseUtils
{

	BaseUtils() {}

}
