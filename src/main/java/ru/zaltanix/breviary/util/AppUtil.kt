/*
 * Static helpers: one opens another app or its store page, the other returns the path of the app's
 * private data directory.
 */
package ru.zaltanix.breviary.util

import android.content.Context
import android.content.Intent
import android.net.Uri

class AppUtil {
    companion object {

        /**
         * Uses the package's launch intent when the app is installed, otherwise a market: store
         * link. If anything in that path throws, it retries with the https store page. NEW_TASK
         * lets this start from a context that is not an activity.
         */
        fun startApp(ctx: Context, appPackageName: String) {
            try {
                var intent = ctx.packageManager.getLaunchIntentForPackage(appPackageName)
                if (intent == null) {
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=$appPackageName")
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            } catch (e: Exception) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            }

        }

        fun dataDir(ctx: Context): String {
            return ctx.getDir("data", Context.MODE_PRIVATE).absolutePath
        }

    }
}
