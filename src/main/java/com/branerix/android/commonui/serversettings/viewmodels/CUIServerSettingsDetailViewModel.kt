/*
 * Backs the server detail screen. It validates the name and URL, exposes per-field errors and
 * connection-test state as LiveData, saves through the repository, and draws the server's QR code.
 * The text watchers clear a field's error as the user types, and the URL watcher enables the test
 * button only while the URL passes validation. A test moves from READY to TESTING through
 * testingConnectionStarted, then to SUCCEEDED or FAILED through onTestingResult, and
 * testingConnectionReset returns it to READY.
 */
package com.branerix.android.commonui.serversettings.viewmodels

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import android.webkit.URLUtil

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeGeneratorConfiguration
import com.branerix.android.commonui.core.utilities.getColorBackwardCompatible
import com.branerix.android.commonui.serversettings.CUIServerSettingsDetailFragmentArgs
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository
import com.branerix.android.commonui.serversettings.data.CUIServerData
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import com.branerix.android.commonui.serversettings.utilities.CUITextWatcher

import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL

/**
 * A [ViewModel] class to be used in [CUIServerSettingsDetailFragment].
 */
class CUIServerSettingsDetailViewModel(application: Application,
                                       val fragmentArgs: CUIServerSettingsDetailFragmentArgs,
                                       private val repository: CUIIServerSettingsRepository) : AndroidViewModel(application) {

    val testingConnectionState = MutableLiveData(CUITestingConnectionState.READY)
    private val serverNameErrorInternal = MutableLiveData<String?>()
    private val serverURLErrorInternal = MutableLiveData<String?>()
    /**
     * The button starts enabled only when editing an existing server whose stored URL already
     * validates, so a new server starts with it disabled.
     */
    private val testButtonEnabledInternal = MutableLiveData<Boolean>(fragmentArgs.server != null && validateServerURL(fragmentArgs.server?.url) == null)
    private val testErrorMessageInternal = MutableLiveData<String?>()

    val serverNameError: LiveData<String?> = serverNameErrorInternal
    val serverURLError: LiveData<String?> = serverURLErrorInternal
    val testButtonEnabled: LiveData<Boolean> = testButtonEnabledInternal
    val testErrorMessage: LiveData<String?> = testErrorMessageInternal

    val urlTextWatcher = CUITextWatcher {
        // Any validation error disables the button, for example an http URL when HTTPS is
        // required.
        testButtonEnabledInternal.value = validateServerURL(it) == null
        serverURLErrorInternal.value = null
    }
    val serverNameTextWatcher = CUITextWatcher {
        serverNameErrorInternal.value = null
    }

    /**
     * Validates [CUIServerData] needed to make changes to server and only if validation succeeds it updates server.
     * @return True if the provided data was successfully validated. False otherwise.
     */
    fun validateAndMaybeSaveServer(serverData: CUIServerData, args: CUIServerSettingsDetailFragmentArgs): Boolean {
        // The server comes from the stored fragmentArgs, but the newServer flag comes from the
        // args parameter.
        val server = fragmentArgs.server
        val verified = validateServer(serverData)
        if (verified) {
            // With a server, newServer calls addCloudServer, and otherwise a non-MDM server is
            // updated. An MDM server is not saved, yet the method still returns true. Without a
            // server, a basic server is added.
            if (server != null) {
                if (args.newServer) {
                    repository.addCloudServer(server, serverData)
                } else if (!server.isMDMServer) {
                    repository.updateServer(server, serverData)
                }
            } else {
                repository.addBasicServer(serverData)
            }
        }
        return verified
    }

    fun testingConnectionStarted() {
        testingConnectionState.value = CUITestingConnectionState.TESTING
    }

    private fun testingConnectionSucceeded() {
        testingConnectionState.value = CUITestingConnectionState.SUCCEEDED
    }

    private fun testingConnectionFailed(errorMessage: String) {
        testingConnectionState.value = CUITestingConnectionState.FAILED
        // A blank message such as "" or "  " is replaced by the unknown-error string.
        testErrorMessageInternal.value = errorMessage.ifBlank { getString(R.string.unknown_error) }
    }

    fun onTestingResult(error: String?) {
        if (error == null) {
            testingConnectionSucceeded()
        } else {
            testingConnectionFailed(error)
        }
    }

    fun testingConnectionReset() {
        testingConnectionState.value = CUITestingConnectionState.READY
    }

    fun getServerURL(): String {
        return fragmentArgs.server?.url ?: "https://"
    }

    /**
     * Validates provided server data.
     * @return True if data is verified successfully.
     */
    private fun validateServer(serverData: CUIServerData): Boolean {
        var result = validate(serverData.name, this::validateServerName, serverNameErrorInternal)
        // validate runs before &&, so both fields are always checked and both errors can show at
        // the same time.
        result = validate(serverData.url, this::validateServerURL, serverURLErrorInternal) && result
        return result
    }

    private fun <T> validate(what: T, validator: (T) -> String?, errorData: MutableLiveData<String?>): Boolean {
        val error = validator(what)
        // A null value here clears any earlier error on that field.
        errorData.value = error
        return error == null
    }

    private fun validateServerName(serverName: CharSequence?) = if (serverName.isNullOrBlank()) getString(R.string.error_field_cannot_be_empty) else null

    /**
     * Checks run in this order: empty, then parsing, then URI syntax, then the HTTPS rule, then
     * URLUtil. Input without a scheme, such as "example.com", fails parsing with
     * MalformedURLException, and a space in the host fails the URI check.
     */
    private fun validateServerURL(serverURL: CharSequence?): String? {
        if (serverURL.isNullOrBlank()) {
            return getString(R.string.error_field_cannot_be_empty)
        }
        try {
            val url = URL(serverURL.toString())
            url.toURI() // This line does the actual URL validation
            if (fragmentArgs.serverSettingsConfiguration.requireHttps && url.protocol != "https") {
                return getString(R.string.security_protocol_not_allowed)
            }
            if (!URLUtil.isValidUrl(serverURL.toString())) {
                return getString(R.string.url_not_valid)
            }
        } catch (exception: MalformedURLException) {
            return exception.localizedMessage
        } catch (exception: URISyntaxException) {
            return exception.localizedMessage
        }
        return null
    }

    @Suppress("SameParameterValue")
    private fun getString(resId: Int) = getApplication<Application>().getString(resId)

    fun generateQRCode(width: Int, height: Int): Bitmap? {
        // Returns null when there is no server or no QR string, and also when the generator
        // produces no bitmap.
        val serverString = fragmentArgs.server?.qrCodeString ?: return null
        val barcodeGenerator = CUIServerSettingsInjectorUtils.provideBarcodeGenerator()
        // Draws black modules on the app's light window background colour.
        val generatorConfiguration = CUIBarcodeGeneratorConfiguration(
                colorForeground = Color.BLACK,
                colorBackground = getApplication<Application>().resources.getColorBackwardCompatible(R.color.inforWindowBackgroundLight, null)
        )
        return barcodeGenerator.generateBarcode(
                context = getApplication(),
                barcode = serverString,
                barcodeFormat = CUIBarcodeFormat.QR_CODE,
                configuration = generatorConfiguration,
                size = Size(width, height)
        ).data
    }

}
