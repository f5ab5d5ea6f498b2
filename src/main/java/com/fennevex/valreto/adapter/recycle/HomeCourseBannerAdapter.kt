/*
 * Banner adapter base for a list of String data. It inflates adapter_home_course_banner for every
 * page and keeps the page's image view in BannerViewHolder, leaving subclasses to bind each
 * String.
 */
package com.fennevex.valreto.adapter.recycle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fennevex.valreto.R
import com.youth.banner.adapter.BannerAdapter

abstract class HomeCourseBannerAdapter(data: List<String>) :
    BannerAdapter<String, HomeCourseBannerAdapter.BannerViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_home_course_banner, parent, false)
        return BannerViewHolder(view)
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once when the holder is created, so each bind can reuse it without searching
         * the view again.
         */
        var imageView: ImageView = view.findViewById(R.id.image)

    }

}
