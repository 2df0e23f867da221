package o

/**
 * Receives paged results through onPage, and implementers are also ParentReferenceEntity.
 */
interface PageListener : ParentReferenceEntity {
  fun onPage(page: PagingEntity)
}
