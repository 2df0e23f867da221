/*
 * Enum of three states: crossed, not crossed and collapsed.
 */
package o

enum class CrossState {
	CROSSED,
	NOT_CROSSED,
	COLLAPSED,
}
