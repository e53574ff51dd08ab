/*
 * Shows a dialog asking what kind of bug to report and opens an email for the choice. A text
 * problem sends the current debug text from RootViewModel as the body. A UI problem sends a
 * message with no body to a different address resource. Each option closes the dialog before
 * starting the mail app.
 */
package ru.zaltanix.breviary.util

import android.app.Activity
import android.app.AlertDialog
import android.widget.Button

import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.viewmodel.RootViewModel

class BugReporter(private val activity: Activity) {
    fun showReportDialog() {
        val view = activity.layoutInflater.inflate(activity.resources.getLayout(R.layout.view_bug_report), null)
        val dlg = AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_menu_bug)
                .setTitle(R.string.bug_report_type)
                .setView(view)
                .setPositiveButton(R.string.txt_cancel, null)
                .create()

        val inTextBtn = view.findViewById<Button>(R.id.btn_bug_in_text)
        val inUiBtn = view.findViewById<Button>(R.id.btn_bug_in_ui)

        inTextBtn.setOnClickListener {
            dlg.cancel()
            val model = RootViewModel.get(activity)
            val text = model.getDebugText() + "\n"
            val composer = EmailComposer(activity)
            composer.sendEmail(R.string.typo_email, R.string.email_bug_report, text)
        }

        inUiBtn.setOnClickListener {
            dlg.cancel()
            val composer = EmailComposer(activity)
            composer.sendEmail(R.string.my_email, R.string.email_bug_report)
        }
        dlg.show()
    }
}
