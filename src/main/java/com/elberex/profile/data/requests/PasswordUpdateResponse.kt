package com.elberex.profile.data.requests

/** The success part of the server's answer to a password change; the app reads nothing of it. */
class PasswordUpdateResponse
