/*
 * Exposes the network manager's API through a global accessor that is read again on each access.
 */
package com.lannoren.manager.network

import com.lannoren.manager.ManagerApplication

object ApiProvider {

    val api: ManagerApi
        get() = ManagerApplication.app.networkManager.api


}
