/*
 * Builds and starts a plain-text ACTION_SEND intent addressed to one recipient taken from a string
 * resource.
 */
package ru.zaltanix.breviary.util

import android.content.Context
import android.content.Intent

import ru.zaltanix.breviary.R

class EmailComposer(private val context: Context)  {


    fun sendEmail(emailId: Int, subjectId: Int? = null, body: String? = null) {
        val emails = arrayOf(context.resources.getString(emailId))
        var subject = context.resources.getString(R.string.email_subject)
        // A given subject resource is appended after a space to the common email_subject text;
        // without one, the common text stands alone.
        if (subjectId != null) subject += " " + context.resources.getString(subjectId)
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        if (body != null) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, body)
        }
        emailIntent.type = "text/plain"
        context.startActivity(emailIntent)
    }


}
