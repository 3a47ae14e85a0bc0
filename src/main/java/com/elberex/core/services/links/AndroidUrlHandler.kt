/*
 * Implements UrlHandler, the handler of links the app is opened with, and adds no members of its
 * own.
 */
package com.elberex.core.services.links

class AndroidUrlHandler : UrlHandler
