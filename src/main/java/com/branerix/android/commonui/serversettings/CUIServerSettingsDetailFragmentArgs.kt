package com.branerix.android.commonui.serversettings

import com.branerix.android.commonui.serversettings.data.CUIIServer

/**
 * What the server detail screen edits: an existing [server] (null for a basic one to be added),
 * whether it is a [newServer] to be added, and the [serverSettingsConfiguration] to validate with.
 */
data class CUIServerSettingsDetailFragmentArgs(
    val serverSettingsConfiguration: CUIServerSettingsConfiguration,
    val server: CUIIServer? = null,
    val newServer: Boolean = false
)
