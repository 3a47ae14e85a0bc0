package com.elberex.core.view.results_widget

/** The "test" widget: the tests of the first level not yet passed. */
class TestData(val tests: Array<Test>) : WidgetData
