/*
 * Holds one carousel entry as read-only values, with data-class equality and copy.
 */
package com.fennevex.valreto.model

data class CarouselBean(val id: String, val name: String, val location: String, val url: String, val image: String, val sort: Int, val status: Int, val createTime: String) {


}
