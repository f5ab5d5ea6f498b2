/*
 * LiveData observer that inserts the standard word list from a successful request through the DAO;
 * non-success states and null data are ignored.
 */
package com.fennevex.valreto.ui.activity

import androidx.lifecycle.Observer
import app.load.state.RequestState
import com.fennevex.valreto.model.StandardListBean
import com.fennevex.valreto.room.dao.StandardWordDao

class StandardWordInserter(val dao: StandardWordDao) : Observer<RequestState<StandardListBean>> {
    override fun onChanged(value: RequestState<StandardListBean>) {
        if (!value.isSuccess) {
            return
        }
        (value.data as StandardListBean?)?.let { dao.insert(it.standardList) }
    }

    }
