package com.elberex.core.data

/** The kind of materials a results list holds (the dashboard's and profile's "tests", "interviews"...). */
enum class ResultType { Test, Survey, Events, LearningItems, None }
