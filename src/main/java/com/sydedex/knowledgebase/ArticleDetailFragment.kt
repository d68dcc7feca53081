/*
 * Shows one knowledge-base article whose id arrives as the "article_id" string argument. Once the
 * view exists, onViewCreated reads that id, sends the back arrow to the activity's back handling,
 * and calls getApiData. getApiData posts the app key and article id through RestClient. On
 * success, the first returned article's title fills the toolbar, and its HTML content goes into
 * tvDescription only when that article has an empty openLink. On failure, the error message
 * appears as a short toast. The request starts after the view exists because both success steps
 * call requireView().
 */
package com.sydedex.knowledgebase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.sydedex.HippoConfig
import com.sydedex.R
import com.sydedex.model.knowledgebase.KnowledgeBaseResponse
import com.sydedex.retrofit.APIError
import com.sydedex.retrofit.CommonParams
import com.sydedex.retrofit.ResponseResolver
import com.sydedex.retrofit.RestClient
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class ArticleDetailFragment : Fragment() {

    /**
     * Stays empty until onViewCreated copies the argument in, which happens before getApiData
     * sends it.
     */
    private var articleId = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_article_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws IllegalStateException when no bundle was set, and the !! throws
        // when the "article_id" key is missing.
        articleId = requireArguments().getString("article_id")!!

        requireView().findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackClick()
        }

        getApiData()
    }

    private fun onBackClick() {
        requireActivity().onBackPressed()
    }

    private fun getApiData() {
        // Builds the request map with exactly two keys, app_secret_key from the HippoConfig
        // instance and article_id.
        val requestBody = CommonParams.Builder().add("app_secret_key", HippoConfig.getInstance().appKey)
            .add("article_id", articleId).build().map
        RestClient.getApiInterface().getKnowledgeBaseData(requestBody).enqueue(
            object : ResponseResolver<KnowledgeBaseResponse>(activity, true, true) {
                override fun success(knowledgeBaseResponse: KnowledgeBaseResponse) {
                    // Both data and articles must be non-null or this throws. When the list is
                    // empty, the toolbar keeps whatever text the layout gave it.
                    if (!knowledgeBaseResponse.data!!.articles!!.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_toolbar_name).text =
                            knowledgeBaseResponse.data!!.articles!![0].title
                    }

                    val articles = knowledgeBaseResponse.data!!.articles!!
                    // The && check reads articles[0] only when the list is non-empty. Content is
                    // rendered when the first article has no link to open instead; articleContent
                    // must then be non-null.
                    if (articles.isNotEmpty() && articles[0].openLink!!.isEmpty()) {
                            // The image getter is built on the same view, so images referenced
                            // inside the HTML load into that view as well.
                            requireView().findViewById<HtmlTextView>(R.id.tvDescription).setHtml(
                                articles[0].articleContent!!,
                                HtmlHttpImageGetter(requireView().findViewById<HtmlTextView>(R.id.tvDescription), null, true)
                            )
                    }
                }

                override fun failure(error: APIError) {
                    Toast.makeText(this@ArticleDetailFragment.activity, error.message, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        )
    }

}
