/*
 * Picks the network-state LiveData out of a homework Listing, so a switchMap over Listings
 * re-subscribes to each new Listing's request state.
 */
package com.fennevex.valreto.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import app.listing.Listing
import app.load.state.RequestState
import com.fennevex.valreto.model.HomeWorkBean

object HomeWorkNetworkStateMapper : Function<Listing<HomeWorkBean>, LiveData<RequestState<Boolean>>> {
    override fun apply(listing: Listing<HomeWorkBean>): LiveData<RequestState<Boolean>> {
        return listing.networkState
    }
}
