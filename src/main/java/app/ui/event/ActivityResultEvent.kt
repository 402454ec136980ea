package app.ui.event

import android.content.Intent

/** An activity result handed on to the fragments, which each check their own request codes. */
class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)
