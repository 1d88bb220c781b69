/*
 * Shows a terms-acceptance screen. It builds one request body from PoliticalAgreement's settings.
 * It then either renders a response handed in through the activity intent or fetches one with
 * getTerms, and updateScreen fills the title, description, checkbox list, colors, button and cover
 * image from it. The accept button goes on only when the adapter reports every item checked; it
 * then copies the shown terms into the shared request body and calls saveAcceptedTerms. Both
 * network methods retry through the shared retryCount, and their final outcomes finish the host
 * activity, most of them after reporting to PoliticalAgreement.shouldOpenPoliticalAgreement.
 */
package br.com.peldatec.politicalagreement

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.peldatec.politicalagreement.api.PoliticalAgreementAPI
import br.com.peldatec.politicalagreement.api.PoliticalAgreementService
import br.com.peldatec.politicalagreement.model.PoliticalAgreementRequest
import br.com.peldatec.politicalagreement.model.PoliticalAgreementResponse
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Retries after the first attempt, so each request is tried up to three times in all (1 + 2). The
 * counter is shared by getTerms and saveAcceptedTerms, and the accept button resets it before
 * saving.
 */
const val MAX_RETRY_COUNT = 2

class PoliticalAgreementFragment : Fragment() {

    /**
     * Counts the attempts made after the first one. It is raised before each recursive retry and
     * compared with MAX_RETRY_COUNT.
     */
    private var retryCount: Int = 0

    /**
     * Built in onViewCreated. While it is null, the enqueue chains in getTerms and
     * saveAcceptedTerms do nothing.
     */
    private var request: PoliticalAgreementService? = null

    /**
     * Stays null if there is no context at onViewCreated. In that case the list, the onCheckItem
     * hook and the button check all skip it, and the button always shows the error.
     */
    private var adapter: PoliticalAgreementAdapter? = null

    /**
     * A single mutable body reused by both calls. Its terms are null while fetching and are filled
     * with the shown terms just before saving.
     */
    private var requestBody: PoliticalAgreementRequest? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_political_agreement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader is hidden only at the end of updateScreen, so it stays visible while getTerms
        // is in flight or retrying.
        requireView().findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE
        adapter = context?.let { PoliticalAgreementAdapter(it) }

        // Serviços
        request = PoliticalAgreementAPI.buildService(PoliticalAgreementService::class.java)

        requireView().findViewById<RecyclerView>(R.id.termsPoliticalRecyclerView).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.termsPoliticalRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.termsPoliticalRecyclerView)
            .setHasFixedSize(true)

        // Capturar propriedades do request
        val app = PoliticalAgreement.app ?: "error"
        val devicekey = PoliticalAgreement.devicekey ?: ""
        val email = PoliticalAgreement.email
        val platform = PoliticalAgreement.platform ?: ""

        requestBody = PoliticalAgreementRequest(
            app = app,
            devicekey = devicekey,
            email = email,
            platform = platform,
            terms = null
        )

        // Features de onboarding - (passagem de model para os termos de uso)
        val response =
            this.activity?.intent?.extras?.getSerializable("response") as? PoliticalAgreementResponse
        // A PoliticalAgreementResponse passed as the "response" serializable extra skips the
        // fetch. A missing extra, or one of another type, falls through to getTerms.
        if (response != null) {
            updateScreen(response)
        } else {
            getTerms() // comportamento padrão - fluxo padrão.
        }

        //clear error message
        this.adapter?.let { adapter ->
            adapter.onCheckItem = {
                requireView().findViewById<TextView>(R.id.errorMessagePoliticalTextView).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Fetches the terms with requestBody. A successful body with an empty or null description
     * finishes the activity without calling termsCallback. Otherwise the body is rendered, but
     * only if the view still exists, because the fragment may be torn down while the call is in
     * flight. Transport failures and non-2xx responses call getTerms again. Starting from 0, the
     * third failure in a row reports onFailure and finishes.
     */
    private fun getTerms() {
        val termsCallback = PoliticalAgreement.shouldOpenPoliticalAgreement
        requestBody?.let { body -> request?.getPoliticalAgreement(body) }
            ?.enqueue(object : Callback<PoliticalAgreementResponse> {
                override fun onFailure(call: Call<PoliticalAgreementResponse>, t: Throwable) {
                    Timber.e("Error to get Political Agreement")

                    // Retry count.
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++
                        getTerms()
                    } else {
                        termsCallback?.onFailure("IOException")
                        activity?.finish()
                    }
                }

                override fun onResponse(
                    call: Call<PoliticalAgreementResponse>,
                    response: Response<PoliticalAgreementResponse>
                ) {
                    if (response.isSuccessful) {
                        // A successful response is taken to carry a body here.
                        val body = response.body()!!

                        when {
                            body.description.isNullOrEmpty() -> {
                                activity?.finish()
                            }
                            else -> {
                                if (view != null) {
                                    updateScreen(body)
                                }
                            }
                        }
                    } else {
                        // Retry count.
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++
                            getTerms()
                        } else {
                            // A final HTTP 500, for example, is reported as "api_500".
                            termsCallback?.onFailure("api_${response.code()}")
                            activity?.finish()
                        }
                    }
                }

            })
    }

    /**
     * Sends requestBody after the button has put the accepted terms into it. Success stores the
     * acceptance time, so PoliticalAgreementPreferences reports no need to reopen until the
     * calendar day changes. It then calls onComplete and finishes. The retry and failure reporting
     * match getTerms.
     */
    private fun saveAcceptedTerms() {
        val termsCallback = PoliticalAgreement.shouldOpenPoliticalAgreement
        requestBody?.let { body -> request?.getPoliticalAgreement(body) }
            ?.enqueue(object : Callback<PoliticalAgreementResponse> {
                override fun onFailure(call: Call<PoliticalAgreementResponse>, t: Throwable) {
                    // Retry count.
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++
                        saveAcceptedTerms()
                    } else {
                        termsCallback?.onFailure("IOException")
                        activity?.finish()
                    }
                }

                override fun onResponse(
                    call: Call<PoliticalAgreementResponse>,
                    response: Response<PoliticalAgreementResponse>
                ) {
                    if (response.isSuccessful) {
                        // Salvar a escolha no storage
                        PoliticalAgreementPreferences.setTermsAccepted()
                        termsCallback?.onComplete()
                        activity?.finish()
                    } else {
                        // Retry count.
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++
                            saveAcceptedTerms()
                        } else {
                            termsCallback?.onFailure("api_${response.code()}")
                            activity?.finish()
                        }
                    }
                }
            })
    }

    /**
     * Uses requireView throughout, so it must run while the view exists. onViewCreated calls it
     * directly, and getTerms checks view first.
     */
    private fun updateScreen(response: PoliticalAgreementResponse) {
        response.terms?.let { terms ->
            this.adapter?.updateItems(terms, response.accentColor)
        }
        // Applied only when the response supplies a color. If the container is missing or the
        // fragment is not added, it reports "render_frag" and finishes, but the rest of this
        // method still runs.
        response.backgroundColor?.let { backgroundColor ->
            if (requireView().findViewById<FrameLayout>(R.id.fragmentPoliticalContainer) != null && isAdded) {
                requireView().findViewById<FrameLayout>(R.id.fragmentPoliticalContainer)
                    .setBackgroundColor(Color.parseColor(backgroundColor))
            } else {
                Timber.e("Error to render fragment")
                PoliticalAgreement.shouldOpenPoliticalAgreement?.onFailure("render_frag")
                activity?.finish()
            }
        }

        requireView().findViewById<TextView>(R.id.titlePoliticalTextView).text = response.title
        requireView().findViewById<TextView>(R.id.descriptionPoliticalTextView).text = response.description
        requireView().findViewById<TextView>(R.id.errorMessagePoliticalTextView).visibility =
            View.GONE

        // The selector drawable is tinted with the response's accent color below.
        val buttonBg = context?.let {
            AppCompatResources.getDrawable(
                it,
                R.drawable.selector_primary_button_political
            )
        }

        // If accentColor cannot be parsed, the catch still installs the untinted drawable, so the
        // button keeps its selector background.
        try {
            buttonBg?.setTint(Color.parseColor(response.accentColor))
            requireView().findViewById<Button>(R.id.ctaPoliticalButton).background = buttonBg
        } catch (e: Exception) {

            requireView().findViewById<Button>(R.id.ctaPoliticalButton).background = buttonBg
        }
        requireView().findViewById<Button>(R.id.ctaPoliticalButton).text = response.cta
        requireView().findViewById<Button>(R.id.ctaPoliticalButton).setOnClickListener {
            // Saving is allowed only when every item in the adapter is checked.
            if (adapter != null && adapter!!.isAllChecked()) {
                requireView().findViewById<TextView>(R.id.errorMessagePoliticalTextView).visibility =
                    View.GONE
                // The terms shown on screen become part of the body that saveAcceptedTerms sends.
                requestBody?.terms = response.terms
                // The reset gives saving a fresh budget of three attempts, whatever getTerms used
                // up.
                retryCount = 0
                saveAcceptedTerms()
            } else {
                requireView().findViewById<TextView>(R.id.errorMessagePoliticalTextView).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.errorMessagePoliticalTextView).text =
                    response.errorMessage
                Timber.e("All checkbox should be marked!")
            }
        }

        //Setup image owners com 25% da altura.
        val size = resources.displayMetrics.heightPixels * 0.25
        requireView().findViewById<AppCompatImageView>(R.id.politicalAgreementImageView).layoutParams.height =
            size.toInt()

        Picasso.get()
            .load(response.coverImage)
            .into(requireView().findViewById<AppCompatImageView>(R.id.politicalAgreementImageView))
        // Hidden last, after every view has been filled and the image load started.
        requireView().findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
    }

}
