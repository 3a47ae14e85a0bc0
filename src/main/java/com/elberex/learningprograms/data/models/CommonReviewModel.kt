package com.elberex.learningprograms.data.models

/** A row of a review list: its head ([ReviewHeadModel]) or a review ([ReviewModel]). */
interface CommonReviewModel
