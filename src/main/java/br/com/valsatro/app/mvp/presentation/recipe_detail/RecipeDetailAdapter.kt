/*
 * Shows recipe gallery steps as rows made of an image and a caption. setListView adds steps and
 * stores a single click listener. For each row, the adapter passes the step, the listener and the
 * row position to the holder, which loads the image with Glide and sets the caption. A click
 * reports only the position, so the receiver has to look up the step itself.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.util.TNtextUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_recipe_step_gallery.view.*

class RecipeDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Holds the steps behind both the item count and binding. It is never cleared here.
    private var messagesList: MutableList<RecipeGalleryStep> = mutableListOf()
    private var onImageClick: OnImageClick? = null

    override fun getItemCount(): Int = messagesList.size

    // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(messagesList[position], onImageClick, position, this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recipe_step_gallery, parent, false)

        return ItemViewHolder(view)
    }

    // Appends instead of replacing, so calling this twice shows both batches. It also replaces any
    // earlier listener and redraws every row.
    fun setListView(modelTest: List<RecipeGalleryStep>, onImageClick: OnImageClick?) {
        messagesList.addAll(modelTest)
        this.onImageClick = onImageClick

        notifyDataSetChanged()
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View = itemView

        private lateinit var viewModel: RecipeGalleryStep

        fun bind(
            items: RecipeGalleryStep,
            onImageClick: OnImageClick?,
            position: Int,
            recipeDetailAdapter: RecipeDetailAdapter
        ) {
            viewModel = items

            // Captures the position at bind time. A null listener makes clicks do nothing.
            containerView.imgRecipeGallery.setOnClickListener {
                onImageClick?.onImageClickListener(position)
            }

            // Uses the application context and throws if it is null. The placeholder is shown
            // while the image loads.
            Glide.with(ValsaTroApplication.context!!)
                .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.placeholder_recipe))
                .load(viewModel.image)
                .into(containerView.imgRecipeGallery)

            // Throws if text is null. For empty text the caption is cleared, so a recycled row
            // does not keep the previous step's text.
            if (viewModel.text!!.isNotEmpty()) {
                containerView.txtRecipeGallery.text = TNtextUtil.setTNText(viewModel.text)
            } else {
                containerView.txtRecipeGallery.text = ""
            }
        }
    }

    interface OnImageClick {
        fun onImageClickListener(position: Int)
    }
}
