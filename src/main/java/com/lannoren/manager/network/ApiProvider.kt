package com.lannoren.manager.network

import com.lannoren.manager.ManagerApplication

object ApiProvider {

    /**
     * Read on every access and never cached here, so it reflects networkManager's current api.
     */
    val api: ManagerApi
        get() {
            val app = ManagerApplication.app
            val networkManager = app.networkManager
            return networkManager.api
        }


}
