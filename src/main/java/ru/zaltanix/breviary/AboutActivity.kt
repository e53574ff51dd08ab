/*
 * Shows an about screen whose body is one HTML string built from string resources and version
 * data, which is read from the shared RootViewModel's data model and set into a text view once in
 * onCreate. The donate button depends on the build flavor: the "side" flavor opens a web page, and
 * any other flavor opens DonateActivity. The social button prefers the installed native app and
 * falls back to a browser, and the email button hands a string resource to EmailComposer.
 */
package ru.zaltanix.breviary

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import ru.zaltanix.breviary.databinding.ActivityAboutBinding
import ru.zaltanix.breviary.util.EmailComposer
import ru.zaltanix.breviary.util.HomeCompatActivity
import ru.zaltanix.breviary.viewmodel.RootViewModel

class AboutActivity : HomeCompatActivity() {
    private lateinit var binding: ActivityAboutBinding

    private val rootViewModel = RootViewModel.get(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The getter rebuilds the whole text on each read, so it is read once here.
        binding.textAbout.text = aboutText

        binding.buttonDonate.setOnClickListener {
            if (BuildConfig.FLAVOR == "side") {
                onDonateWeb()
            } else {
                val intent = Intent(this, DonateActivity::class.java)
                startActivity(intent)
            }
        }

        binding.buttonFacebook.setOnClickListener { onFacebook() }
        binding.buttonEmail.setOnClickListener { EmailComposer(this).sendEmail(R.string.my_email) }
    }

    private val aboutText: Spanned
        get() {

            // The values are destructured as year, month, day, but the sync line below formats
            // them in day, month, year order.
            val (year, month, day) = rootViewModel.dataModel.getDataVersionDate()
            val patchId = rootViewModel.dataModel.getPatchVersion()
            var appVersion = rootViewModel.dataModel.getAppVersion() ?: "?"
            // With app version 1.2 and patch 7 the heading reads "1.2 (патч 7)"; a missing app
            // version shows as "?".
            if (patchId != null) appVersion = String.format("%s (патч %s)", appVersion, patchId)
            val builder = StringBuilder()
                .append("<p><big><b>").append(txt(R.string.about_version))
                .append(" ").append(appVersion)
                .append("</b></big></p>")
                .append("<p>").append(txt(R.string.about_disclaimer))
                .append("</p>")
                .append("<p>")
            val news = resources.getStringArray(R.array.txt_whats_new)
            // An empty what's-new array drops both the heading and the list, so the paragraph
            // opened above starts directly with the ads text.
            if (news.isNotEmpty()) {
                builder.append(txt(R.string.txt_in_this_version)).append("<br>")
                for (line in news) {
                    builder.append("● <i>").append(line).append(".</i><br>")
                }
                builder.append("<br>")
            }
                // Html.fromHtml treats raw newlines as whitespace, so they are replaced with <br>
                // to keep the resource's line breaks.
                builder.append(txt(R.string.about_ads).replace("\n", "<br>"))
                .append("</p><p>")
                .append(String.format(txt(R.string.txtSync), day, month, year))
                .append("</p><p>")
                .append(txt(R.string.txtDisclaimer))
                .append("</p><p>")
                .append(txt(R.string.about_privacy_policy))
                .append("</p><p>")
                .append(txt(R.string.about_icons8))
                .append("</p><p>")
                .append(txt(R.string.about_copyright))
                .append("</p><i>")
                .append(txt(R.string.about_copyrightCont))
                .append("</i>")
            return Html.fromHtml(builder.toString())
        }

    private fun txt(id: Int): String {
        return resources.getString(id)
    }

    private fun onDonateWeb() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/donate")))
    }

    private fun onFacebook() {
        val facebookPageId = "app-page"
        val facebookUrl = "https://social-page.example/$facebookPageId"

        val facebookFeedUrl = "fb://facewebmodal/f?href=$facebookUrl"
        // getApplicationInfo throws when the app is not installed, and the exception is swallowed
        // so control reaches the browser fallback.
        try {
            val applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0)
            if (applicationInfo.enabled) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookFeedUrl))
                // Even when the app is enabled, the app link is started only if some activity
                // resolves it; otherwise the web URL opens.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                    return
                }
            }
        } catch (ex: Exception) {
        }

        //this shall be a web URL
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)))
    }
}
