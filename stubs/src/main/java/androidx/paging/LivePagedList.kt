// Stand-in for paging-runtime-ktx 2.1.2 (androidx.paging), which no registry here serves: a
// LiveData<PagedList> from a DataSource.Factory through the served LivePagedListBuilder.
package androidx.paging

import androidx.lifecycle.LiveData

fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(config: PagedList.Config): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, config).build()
