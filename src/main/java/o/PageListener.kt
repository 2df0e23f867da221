/*
 * Declares a callback that receives a PagingEntity page, extending ParentReferenceEntity.
 */
package o

import com.dradenia.android.wsLibrary.data.network.model.PagingEntity

interface PageListener : ParentReferenceEntity {
  fun onPage(page: PagingEntity)
}
