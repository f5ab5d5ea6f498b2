/*
 * An open generic ViewModel that adds no members of its own.
 */
package com.fennevex.valreto.base.paging

import androidx.lifecycle.ViewModel

open class BasePagingViewModel<T> : ViewModel() {

}
