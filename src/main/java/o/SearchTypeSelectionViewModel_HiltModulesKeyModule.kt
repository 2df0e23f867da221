/*
 * Interface extending ParentReferenceEntity with a single refresh operation.
 */
package o

interface SearchTypeSelectionViewModel_HiltModulesKeyModule : ParentReferenceEntity {
  fun refresh()
}
