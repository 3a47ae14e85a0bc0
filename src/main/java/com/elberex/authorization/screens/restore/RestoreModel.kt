package com.elberex.authorization.screens.restore

/**
 * A recovery code was asked for: another may be asked for after [resendTime] seconds;
 * [isNewCode] is false when the code sent before is still valid and was not sent again.
 */
class RestoreModel(val resendTime: Long, val isNewCode: Boolean)
