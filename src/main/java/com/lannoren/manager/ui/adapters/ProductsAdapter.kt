/*
 * Builds list rows for products, each showing name, quantity, price with a currency symbol, an
 * optional size, and one generated line per subproduct. getView stores the current item in
 * mProduct, inflates a new row, collects its views into a ViewHolder through findViews, then calls
 * fillRow. fillRow reads mProduct, so it relies on getView having set that field first. Subclasses
 * can override fillRow to change how a row is filled.
 */
package com.lannoren.manager.ui.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.lannoren.manager.R
import com.lannoren.manager.models.ProductItem
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * An adapter for product rows with their subproducts.
 */
open class ProductsAdapter : ArrayAdapter<ProductItem> {

    protected var mInflater: LayoutInflater? = null
    /**
     * Item for the row being built. getView sets it and fillRow reads it, so it holds only the
     * most recent position.
     */
    protected var mProduct: ProductItem? = null
    /**
     * Prefix for every price shown, both for the product and for each of its subproducts.
     */
    protected var mCurrencySymbol: String? = null

    constructor(context: Context, textViewResourceId: Int) : super(context, textViewResourceId)

    constructor(context: Context, resource: Int, objects: List<ProductItem>, currencySymbol: String)
            : super(context, resource, objects) {
        mCurrencySymbol = currencySymbol

        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        mProduct = getItem(position)
        // convertView is not reused, and each call inflates a fresh row. Subproduct lines added in
        // fillRow therefore never pile up on a recycled row.
        val viewHolder = ViewHolder()
        // inflate the row view
        val view = mInflater?.inflate(R.layout.row_product, null)
        findViews(viewHolder, view)
        // The holder is kept as the row's tag.
        view?.tag = viewHolder
        fillRow(position, viewHolder)
        return view
    }

    protected fun findViews(holder: ViewHolder, convertView: View?) {

        // get the product name view
        holder.name = convertView?.findViewById<View>(R.id.text_product_name) as TextView

        // get the quantity view
        holder.quantity = convertView.findViewById<View>(R.id.text_product_quantity) as TextView

        // get the price view
        holder.priceLabel = convertView.findViewById<View>(R.id.text_product_price) as TextView

        // get the size name view
        holder.sizeName = convertView.findViewById<View>(R.id.text_product_size) as TextView
        // Cast as nullable so that a missing subproduct container leaves the field null and
        // fillRow adds no subproduct lines.
        holder.linearLayout = convertView.findViewById<View>(R.id.vertical_layout) as LinearLayout?
    }

    protected open fun fillRow(position: Int, viewHolder: ViewHolder) {
        // fill info in the product row
        viewHolder.name?.text = mProduct?.productName
        viewHolder.quantity?.text = mProduct?.quantity.toString()
        // Prices use two decimals. For example, a symbol "$" and a price of 3.5 give "$3.50".
        // String.format uses the default locale, so the decimal separator follows the device.
        viewHolder.priceLabel?.text = mCurrencySymbol + String.format("%.2f", mProduct?.price)

        // A null or empty size hides the size view with GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(mProduct?.sizeName)) {
            viewHolder.sizeName?.visibility = View.VISIBLE
            viewHolder.sizeName?.text = "Size: ${mProduct?.sizeName}"
        } else {
            viewHolder.sizeName?.visibility = View.GONE
        }

        // For each subproduct, a frame holding one horizontal line is added to the container:
        // name, quantity badge, then price. With no subproducts, nothing is added.
        viewHolder.linearLayout?.apply {
            mProduct?.subproducts?.let {
                for (item in it) {
                    frameLayout {
                        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL

                            textView("+ ${item.productName}") {
                                textSize = 20f
                                setTypeface(typeface, Typeface.BOLD_ITALIC)
                            }.lparams(width = wrapContent, height = wrapContent, weight = 1f) {
                                width = wrapContent
                                height = wrapContent
                                margin = 4
                            }

                            textView {
                                setPadding(8, 8, 8, 8)
                                // When resources cannot be reached, the color falls back to 0.
                                backgroundColor = context?.resources?.getColor(R.color.red) ?: 0
                                textColor = context?.resources?.getColor(R.color.white) ?: 0
                                text = item.quantity.toString()
                                textSize = 20f
                                setTypeface(typeface, Typeface.BOLD)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                // The larger right margin separates the quantity badge from the
                                // price that follows it.
                                setMargins(4, 4, 24, 4)
                            }

                            textView("$mCurrencySymbol${String.format("%.2f", item.price)}") {
                                setTypeface(typeface, Typeface.BOLD_ITALIC)
                                textSize = 20f
                            }.lparams(width = wrapContent, height = wrapContent) {
                                margin = 4
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the views that findViews looks up for one row, and is stored as that row's tag.
     */
    protected class ViewHolder {
        var name: TextView? = null
        var quantity: TextView? = null
        var priceLabel: TextView? = null
        var sizeName: TextView? = null
        var linearLayout: LinearLayout? = null
    }
}
