/*
 * An injectable ElberexApiService that adds no members of its own.
 */
package com.elberex.services

import com.elberex.core.services.ElberexApiService
import javax.inject.Inject

class ElberexService @Inject constructor() : ElberexApiService
