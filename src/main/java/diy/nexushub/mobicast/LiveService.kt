package diy.nexushub.mobicast

import android.content.Context
import android.content.SharedPreferences

/** App-wide shared preferences. */
fun Context.prefs(): SharedPreferences = getSharedPreferences("mc", Context.MODE_PRIVATE)
