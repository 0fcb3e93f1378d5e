/*
 * STAND-IN for the Anko layout DSL (org.jetbrains.anko), which no registry serves here: only the
 * calls that ProductsAdapter makes, each building and adding real views.
 */
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * Reading this property gives the color of a plain ColorDrawable background, or 0 otherwise, in
 * this stub. Anko's own getter throws, since Anko offers the property for setting only.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** The same margin on all four sides. */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(value) = setMargins(value, value, value, value)

open class _FrameLayout(context: Context) : FrameLayout(context)

open class _LinearLayout(context: Context) : LinearLayout(context) {

    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, weight: Float = 0f,
                             init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height, weight).apply(init)
        return this
    }
}

private fun <T : View> ViewGroup.addChild(view: T, init: T.() -> Unit): T {
    view.init()
    addView(view, view.layoutParams ?: ViewGroup.LayoutParams(wrapContent, wrapContent))
    return view
}

fun ViewGroup.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout = addChild(_FrameLayout(context), init)

fun ViewGroup.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = addChild(_LinearLayout(context), init)

fun ViewGroup.textView(text: CharSequence? = null, init: TextView.() -> Unit = {}): TextView =
        addChild(TextView(context).apply { setText(text) }, init)
