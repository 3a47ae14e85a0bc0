package com.elberex.core.screens.material_list

import android.widget.TextView

/** Holds the text of a material list's empty state ([stubText]). */
class ChangeStubTextReceiver(val stubText: TextView?)
