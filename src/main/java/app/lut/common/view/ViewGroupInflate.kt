/*
 * Extension that inflates a layout resource using the group's context, with this group as the
 * parent.
 */
package app.lut.common.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate2( @LayoutRes layoutRes :Int, attachToRoot :Boolean = false ) :View = LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
