package com.branerix.android.commonui.serversettings.viewmodels

/**
 * The steps of testing the connection to a server.
 */
enum class CUITestingConnectionState {
    READY,
    TESTING,
    SUCCEEDED,
    FAILED
}
