package app.listing

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.load.state.RequestState

/**
 * Data class that is necessary for a UI to show a listing and interact w/ the rest of the system
 */
data class Listing<T>(
    // the LiveData of paged lists for the UI to observe
    val pagedList: LiveData<PagedList<T>>,
    // expose network request state so that the UI can deal w/ network errors
    val networkState: LiveData<RequestState<Boolean>>,
    // expose refresh state
    val refreshState: LiveData<RequestState<Boolean>>,
    // triggers a refresh
    val refresh: () -> Unit,
    // retry any failed requests.
    val retry: () -> Unit
)
