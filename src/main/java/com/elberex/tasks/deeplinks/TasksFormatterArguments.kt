/*
 * Input to TasksFormatter.formatWebUrl, which builds the link from taskId.
 */
package com.elberex.tasks.deeplinks

class TasksFormatterArguments(val moduleId: Int, val tab: WebUrlConsts.Tab, val taskId: Int)
