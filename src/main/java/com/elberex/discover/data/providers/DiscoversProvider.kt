package com.elberex.discover.data.providers

import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The discover materials kept on the device. */
@Singleton
class DiscoversProvider @Inject constructor(daoProvider: DiscoversDaoProvider) :
    DaoExtender<Int, DiscoverBean>(daoProvider, DiscoverBean::class.java)
