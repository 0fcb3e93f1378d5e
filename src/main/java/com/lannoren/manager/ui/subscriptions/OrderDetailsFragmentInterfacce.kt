package com.lannoren.manager.ui.subscriptions

import com.lannoren.manager.models.Order

/**
 * A details screen of one order, as the status dialog finds it in the frame container.
 */
interface OrderDetailsFragmentInterfacce {

    /**
     * This is nullable here, yet the status dialog relies on it being set.
     */
    fun getOrder(): Order?

    fun updateOrderStatus(newStatus: String)
}
