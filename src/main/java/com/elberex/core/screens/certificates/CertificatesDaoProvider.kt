/*
 * Names the database "certificates", takes its version from DatabaseVersions.Certificates and
 * gives Certificate as its only table; as a singleton, one provider serves the whole app.
 */
package com.elberex.core.screens.certificates

import android.content.Context
import com.elberex.core.DatabaseVersions
import com.elberex.core.data.Certificate
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/** The "certificates" database. */
@Singleton
class CertificatesDaoProvider @Inject constructor(@AppContext context: Context) :
    BaseDaoProvider(context, "certificates", null, DatabaseVersions.Certificates) {

    override fun getTables(): Array<Class<out Any>> = arrayOf(Certificate::class.java)
}
