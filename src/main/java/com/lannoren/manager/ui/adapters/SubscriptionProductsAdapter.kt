package com.lannoren.manager.ui.adapters

import android.content.Context
import com.lannoren.manager.models.ProductItem

/**
 * The products of a subscription order, shown as ProductsAdapter shows an order's products.
 */
class SubscriptionProductsAdapter(context: Context?, resource: Int, objects: List<ProductItem>, currencySymbol: String?)
    : ProductsAdapter(context!!, resource, objects, currencySymbol ?: "")
