package com.elberex.authorization.data.models

/**
 * A verification code was sent: it is valid until [expireTime]; another may be asked for after
 * [resendTime] seconds.
 */
class VerifyModel(val expireTime: Long, val resendTime: Long)
