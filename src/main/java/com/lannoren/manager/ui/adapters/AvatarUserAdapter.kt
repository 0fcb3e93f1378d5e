/*
 * Adapter for avatar rows that binds each row's "title" value to a text view and its "caption"
 * value to an image view. For the image view, SimpleAdapter calls setViewImage, which loads the
 * value with Glide and crops it to a circle.
 */
package com.lannoren.manager.ui.adapters

import android.content.Context
import android.widget.ImageView
import android.widget.SimpleAdapter
import com.lannoren.manager.GlideApp
import com.lannoren.manager.R
import com.lannoren.manager.helpers.UiUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class AvatarUserAdapter(context: Context, data: List<MutableMap<String, String>>)
    : SimpleAdapter(context, data, R.layout.row_avatar,
        arrayOf("title", "caption"),
        intArrayOf(R.id.row_title, R.id.row_image)) {

    /** {@inheritDoc}  */
    override fun setViewImage(v: ImageView?, value: String?) {
        UiUtils.logIfDebugging(value)
        // A null view is skipped. The string value is passed to Glide unchanged.
        v?.let {
            GlideApp.with(it)
                    .load(value)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(it)
        }
    }
}
