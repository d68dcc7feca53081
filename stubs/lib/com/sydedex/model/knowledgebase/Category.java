package com.sydedex.model.knowledgebase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Stand-in for the support SDK's help category and its articles.
 */
public class Category {

    @SerializedName("category_id")
    private Integer categoryId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("article_count")
    private Integer articleCount;
    @SerializedName("articles")
    private ArrayList<Article> articles;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getArticleCount() {
        return articleCount;
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }
}
