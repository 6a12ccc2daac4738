/*
 * Only the contract is declared here: the screens observe the servers LiveData and change the list
 * through the calls below, passing servers, indexes and CUIServerData values.
 */
package com.branerix.android.commonui.serversettings.data

import androidx.lifecycle.LiveData

/**
 * The app's store of servers, which the server settings screens read and change.
 */
interface CUIIServerSettingsRepository {

    val servers: LiveData<out List<CUIIServer>>

    fun setCurrentServer(server: CUIIServer)

    fun deleteServers(vararg servers: CUIIServer)

    fun undoServerDeletion(server: CUIIServer, deletePosition: Int)

    /**
     * Each pair joins a server with an index, in the same way undoServerDeletion takes a server
     * and a deletePosition.
     */
    fun undoServerDeletions(vararg serverToInsertVsIndex: Pair<CUIIServer, Int>)

    fun updateServer(server: CUIIServer, data: CUIServerData)

    fun addCloudServer(server: CUIIServer, data: CUIServerData)

    fun addBasicServer(data: CUIServerData)

    fun reorderServer(server: CUIIServer, originalIndex: Int, finalIndex: Int)
}
