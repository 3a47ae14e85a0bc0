/*
 * Builds a support-contact text by filling a string resource with the app version, company id, OS
 * release with SDK level, a readable device name and the stored user's login. Company id and app
 * version are read once from the application's assembly when the object is constructed. The device
 * name and login are read again on every get call. Any error while formatting is printed and
 * returned as an empty string.
 */
package com.elberex.message_chat.data

import android.content.Context
import android.os.Build
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.message_chat.R
import com.elberex.screens.android.di.AppContext
import java.util.Locale
import javax.inject.Inject

class DeviceInfoProvider @Inject constructor(@AppContext private val context: Context , private val userStorage: UserStorage) {

    private val companyId: Int = BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java).get()
    private val appVersion: String = BaseApp.getApplication().assembly.getNamedInstance(String::class.java, AppVersion::class.java)

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // When the model already starts with the manufacturer, only the model is shown, so the
        // name is not doubled. Otherwise both are joined, e.g. "samsung" and "SM-X" give "Samsung
        // SM-X".
        return if (model.startsWith(manufacturer)) {
            model.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        } else {
            manufacturer.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } + " " + model
        }
    }

    fun get(): String {
        return try {
            context.resources.getString(
                R.string.messages_system_info_contact_us,
                appVersion,
                companyId.toString(),
                "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})",
                getDeviceName(),
                userStorage.user.login
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            ""
        }
    }
}
