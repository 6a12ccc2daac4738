package com.branerix.android.commonui.serversettings

/**
 * How the server settings screens behave.
 *
 * @property requireHttps when true, a server URL is accepted only with the https protocol
 */
data class CUIServerSettingsConfiguration(val requireHttps: Boolean)
