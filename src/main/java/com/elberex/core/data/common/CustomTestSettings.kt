package com.elberex.core.data.common

/** A test's settings as the learning programs name them: the same settings as the other tests'. */
typealias CustomTestSettings = TestSettings
