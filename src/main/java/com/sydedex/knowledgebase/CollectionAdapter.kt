/*
 * Lists knowledge-base categories and, in segment mode, nests each category's articles inside its
 * row. setCollectionData swaps the list and the mode and then rebinds all rows. In normal mode a
 * row shows the title, the description and an article count. In segment mode the description is
 * hidden and a new ArticleAdapter is built on each bind and filled with that category's articles.
 * Article taps and whole-row taps both reach the single OnItemClick callback: article taps pass
 * their id, flag and link through unchanged, and row taps send the categoryId with false and "".
 */
package com.sydedex.knowledgebase

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydedex.R
import com.sydedex.model.knowledgebase.Category

class CollectionAdapter(val onItemClick: OnItemClick) :
    RecyclerView.Adapter<CollectionAdapter.ViewHolder>() {
    private var categories = ArrayList<Category>()
    private var allCategories = ArrayList<Category>()
    lateinit var mContext: Context
    /**
     * One flag for the whole adapter, so every row uses the same layout branch.
     */
    private var isSegment = false

    /**
     * Reassigned on every segment-mode bind, so it always refers to the adapter of the most
     * recently bound row.
     */
    private lateinit var articleAdapter: ArticleAdapter

    /**
     * Keeps the caller's list by reference.
     */
    fun setCollectionData(collectionData: ArrayList<Category>, isSegment: Boolean) {
        categories = collectionData
        this@CollectionAdapter.isSegment = isSegment
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.adapter_knowledge_base, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = categories[position].title
        // In normal mode, articleCount must be non-null. For example, 5 becomes "5 " followed by
        // the articles string resource.
        if (!isSegment) {
            // Made visible again because a recycled row may have been bound with it GONE after the
            // mode was switched.
            holder.itemView.findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvDescription).text =
                categories[position].description
            holder.itemView.findViewById<TextView>(R.id.tvArticleCount).text =
                categories[position].articleCount!!.toString() + " " + mContext.getString(R.string.articles)
        } else {
            holder.itemView.findViewById<RecyclerView>(R.id.rvArticles).layoutManager =
                LinearLayoutManager(mContext)
            articleAdapter = ArticleAdapter(object : ArticleAdapter.OnArticleClick{
                override fun onArticleClicked(id: Int, isOpenLink: Boolean, openLink: String) {
                    onItemClick.onItemClicked(id, isOpenLink, openLink)
                }

            })
            holder.itemView.findViewById<TextView>(R.id.tvDescription).visibility = View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvArticles).adapter = articleAdapter
            // The category's articles list must be non-null or this throws during binding.
            articleAdapter.setArticles(categories[position].articles!!)
        }
        // A row tap reports the categoryId with false and "", the same form ArticleAdapter uses
        // for an article without a link.
        holder.itemView.findViewById<LinearLayout>(R.id.llCollection).setOnClickListener {
            onItemClick.onItemClicked(
                categories[position].categoryId!!,
                false,
                ""
            )
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClick {
        fun onItemClicked(id: Int, isOpenLink: Boolean, openLink: String)
    }
}
