/*
 * A point sent with an answer: latitude and longitude, both required.
 */
package com.elberex.tasks.data.api.response

class LocationPostDto(val lat: Double, val lng: Double)
