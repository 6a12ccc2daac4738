package com.branerix.android.commonui.serversettings.data

/**
 * The name and URL entered for a server, before they are validated and saved.
 */
data class CUIServerData(val name: String, val url: String)
