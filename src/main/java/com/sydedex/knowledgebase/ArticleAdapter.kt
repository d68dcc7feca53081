/*
 * Shows a list of article titles in a RecyclerView and reports taps to the OnArticleClick callback
 * given at construction. setArticles replaces the backing list and redraws every row,
 * onCreateViewHolder inflates each row, and onBindViewHolder fills the title and sets up the tap.
 * Each tap passes the article id and a flag that is true only when the article's openLink is
 * non-empty, plus that link or an empty string.
 */
package com.sydedex.knowledgebase

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydedex.R
import com.sydedex.model.knowledgebase.Article

class ArticleAdapter(private val onArticleClick: OnArticleClick) :
    RecyclerView.Adapter<ArticleAdapter.ViewHolder>() {
    /**
     * Set only in onCreateViewHolder; reading it before the first row is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    private var articles = ArrayList<Article>()

    fun setArticles(articlesData: ArrayList<Article>) {
        // Stores the caller's list by reference, so later edits to that same list reach the screen
        // only after another notify call.
        articles = articlesData
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.adapter_article, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvArticle).text = articles[position].title

        holder.itemView.findViewById<LinearLayout>(R.id.llArticle).setOnClickListener {
            // Tapping a row whose openLink or articleId is null throws a NullPointerException. For
            // example, a link "abc" sends (id, true, "abc"), and an empty link sends (id, false,
            // "").
            if (articles[position].openLink!!.isNotEmpty()) {
                onArticleClick.onArticleClicked(
                    articles[position].articleId!!,
                    true,
                    articles[position].openLink!!
                )
            } else {
                onArticleClick.onArticleClicked(
                    articles[position].articleId!!,
                    false,
                    ""
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return articles.size
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    interface OnArticleClick {
        fun onArticleClicked(id: Int, isOpenLink: Boolean, openLink: String)
    }
}
