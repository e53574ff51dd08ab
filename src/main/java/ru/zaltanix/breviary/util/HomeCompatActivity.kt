/*
 * Base activity that applies the theme from RootViewModel before the superclass creates its views,
 * shows a white-tinted close icon as the action bar's up button, and closes the activity when that
 * button is tapped.
 */
package ru.zaltanix.breviary.util

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.viewmodel.RootViewModel

abstract class HomeCompatActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val ctx = this
        // The theme has to be applied before super.onCreate
        RootViewModel.get(ctx).also {
            it.setContextTheme(ctx)
        }
        super.onCreate(savedInstanceState)

        supportActionBar?.apply {
            setHomeAsUpIndicator(IconUtil.tintDrawable(R.drawable.ic_menu_close, Color.WHITE, ctx))
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Returns true to mark the home press as handled; any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == android.R.id.home) {
            finish(); true
        } else {
            super.onOptionsItemSelected(item)
        }
}
