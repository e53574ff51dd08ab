/*
 * Runs the consent flow for analytics and crash reporting. A dialog built from a layout offers
 * agree and disagree buttons, and both close it and pass the choice to onPrivacyConsent. That
 * method stores the answer in the default shared preferences and switches Firebase Analytics and
 * Crashlytics collection to match. tryToStartDataCollection applies an answer that is already
 * stored; when there is none, it shows the dialog with no close button and with cancelling turned
 * off, so the user has to choose.
 */
package ru.zaltanix.breviary.util

import android.app.Activity
import android.app.AlertDialog
import android.preference.PreferenceManager
import android.widget.Button
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ru.zaltanix.breviary.R

class PrivacyManager(private val activity: Activity) {
	/**
	 * Preference key for the consent answer; whether the key exists tells "never asked" apart from
	 * a stored false.
	 */
	private val dataCollectionKey = "enableDataCollection"

	fun showPrivacyDialog(showCancel: Boolean) {
		val inflater = activity.layoutInflater
		val view = inflater.inflate(activity.resources.getLayout(R.layout.view_privacy) , null)

		val dialogBuilder = AlertDialog.Builder(activity)
		dialogBuilder.setView(view)
		// With showCancel false, back press and outside taps cannot dismiss the dialog, so only
		// the two consent buttons close it.
		dialogBuilder.setCancelable(showCancel)

		// set Cancel button if needed
		if (showCancel) {
			// A null listener makes this button just close the dialog and leave the stored consent
			// as it is.
			dialogBuilder.setPositiveButton(R.string.txt_close, null)
		}

		// create dialog
		val dialog = dialogBuilder.create()

		// set click listeners
		val agree = view.findViewById<Button>(R.id.btn_consent_agree)
		val disagree = view.findViewById<Button>(R.id.btn_consent_disgree)

		agree.setOnClickListener {
			dialog.cancel()
			onPrivacyConsent(true)
		}
		disagree.setOnClickListener {
			dialog.cancel()
			onPrivacyConsent(false)
		}

		// show dialog
		dialog.show()
	}

	fun tryToStartDataCollection() {
		val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
		// getBoolean alone would return false both for a stored refusal and for a missing answer,
		// so contains decides whether the dialog is needed.
		if (prefs.contains(dataCollectionKey)) {
			val enabled = prefs.getBoolean(dataCollectionKey, false)
			FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(enabled)
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
		} else {
			showPrivacyDialog(false)
		}
	}

	private fun onPrivacyConsent(agree: Boolean) {
		// store preference
		val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
		val dataCollectionWasEnabled = prefs.getBoolean(dataCollectionKey, false)
		// On a first answer of "disagree", dataCollectionWasEnabled reads the default false and
		// equals agree, so only the contains check makes the refusal get stored.
		if (dataCollectionWasEnabled != agree || !prefs.contains(dataCollectionKey)) {
			val edit = prefs.edit()
			edit.putBoolean(dataCollectionKey, agree)
			edit.apply()

			FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(agree)
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(agree)

			// warn about need to restart
			if (!agree && dataCollectionWasEnabled) {
				val dialogBuilder = AlertDialog.Builder(activity)
				dialogBuilder.setTitle(R.string.privacy_restart_needed)
				dialogBuilder.setMessage(R.string.privacy_restart_needed)
				dialogBuilder.setNegativeButton(R.string.txt_close, null)
				dialogBuilder.setIcon(R.drawable.ic_error)
				dialogBuilder.show()
			}
		}
	}
}
