/*
 * Wraps one inflated item_streaming bar that serves as a segment of the streaming screen's
 * progress row; each method returns the holder, so calls chain as in
 * ItemProgressViewHolder(context).addTo(row).updateProgress(40).
 */
package br.com.quarenex.workout.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import br.com.quarenex.app_components.extensions.convertDpToPixel
import br.com.quarenex.app_components.extensions.delimit
import br.com.quarenex.workout.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_streaming.*

class ItemProgressViewHolder(private val context: Context) : LayoutContainer {
    override val containerView: View = LayoutInflater.from(context).inflate(R.layout.item_streaming, null)

    fun addTo(container: ViewGroup): ItemProgressViewHolder {
        // Width 0 with weight 1 and a 6 dp height, so inside a horizontal LinearLayout every
        // segment gets an equal share of the width.
        containerView.layoutParams = LinearLayout.LayoutParams(0, 6.convertDpToPixel(containerView.context), 1.0F)
        container.addView(containerView)
        return this
    }

    fun updateProgress(progress: Int): ItemProgressViewHolder {
        itemStreaming.progress = progress.delimit(0, 100)
        return this
    }

    fun setCompleted(): ItemProgressViewHolder {
        // Completion is shown on the secondary progress, leaving the primary progress as
        // updateProgress last set it.
        itemStreaming.secondaryProgress = 100
        return this
    }
}
