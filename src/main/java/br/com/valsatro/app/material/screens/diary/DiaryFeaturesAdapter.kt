/*
 * Lists diary features in a RecyclerView as title rows or tappable button rows. setListView
 * replaces the list and redraws everything. getItemViewType maps each entry's featureType to a
 * view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder calls the
 * holder's bind. Every bind logs a render event for the item's key before filling the views.
 * Button rows send "valsatro" action URLs to RouTN and other URLs to an external ACTION_VIEW
 * intent, both through the activity passed to the constructor.
 */
package br.com.valsatro.app.material.screens.diary

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.mvp.extensions.load
import br.com.valsatro.app.mvp.extensions.visible

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_feature_title.*
import kotlinx.android.synthetic.main.item_features_button.*

class DiaryFeaturesAdapter(val activity: AppCompatActivity) : RecyclerView.Adapter<DiaryFeaturesAdapter.FeatureViewHolder>() {

    // addAll copies the entries into the adapter's own list, so later changes to the caller's list
    // have no effect until setListView is called again.
    private val featureList: MutableList<DiaryFeature> = mutableListOf()

    companion object {
        private const val TITLE = 0
        private const val BUTTON = 1

    }

    override fun getItemCount() = featureList.size

    override fun getItemViewType(position: Int): Int {
        // Any featureType other than "button", including null or an unknown value such as
        // "banner", is shown as a title row.
        return when (featureList[position].featureType) {
            "title" -> TITLE
            "button" -> BUTTON
            else -> TITLE
        }
    }

    fun setListView(featureList: List<DiaryFeature>) {

        this.featureList.clear()
        this.featureList.addAll(featureList)

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.bind(featureList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        return when (viewType) {
            TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_feature_title, parent, false)
                FeatureTitleViewHolder(view)
            }
            BUTTON -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_features_button, parent, false)
                FeatureButtonViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_feature_title, parent, false)
                FeatureViewHolder(view)
            }
        }
    }

    open class FeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View = itemView

        /**
         * Runs on every bind, including rebinds while scrolling, so one item can log several
         * render events.
         */
        open fun bind(item: DiaryFeature) {
            Analytics.logDiaryFeatureRender(item.key)
        }
    }

    class FeatureTitleViewHolder(itemView: View) : FeatureViewHolder(itemView) {
        override fun bind(item: DiaryFeature) {
            super.bind(item)
            featureTextTitle.text = item.title
        }
    }

    // Inner, so the click handler can reach the adapter's activity for routing and starting
    // intents.
    inner class FeatureButtonViewHolder(itemView: View) : FeatureViewHolder(itemView) {


        override fun bind(item: DiaryFeature) {
            super.bind(item)
            // The listener is set again on each bind, so a recycled holder always acts on its
            // current item.
            rootFeatureButton.setOnClickListener {
                Analytics.logDiaryFeatureClick(item.key)
                val actionUrl = item.actionUrl

                // URLs starting with "valsatro" go to the in-app router. Other URLs open in an
                // external app, and a null URL makes the click do nothing.
                if (actionUrl != null && actionUrl.startsWith("valsatro")) {
                    RouTN.route(activity, actionUrl)
                } else if (actionUrl != null) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(actionUrl)
                    try {
                        // When no installed app handles the URL, the exception is caught and the
                        // tap does nothing.
                        activity.startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            }
            // load is called even for a null or empty imageUrl; in that case the image view is
            // hidden below.
            imgButtonFeature.load(item.imageUrl)
            titleButtonFeature.text = item.title
            subtitleButtonFeature.text = item.subtitle
            subtitleButtonFeature.visible(!item.subtitle.isNullOrEmpty())
            imgButtonFeature.visible(!item.imageUrl.isNullOrEmpty())
        }
    }

}
