package com.elberex.certification.data.answers

/**
 * A row of a test question's answer list: an answer option, a picture, a free-text answer, a
 * result or an attached file. The answers adapter picks the row's layout by the item's class.
 */
interface Item
