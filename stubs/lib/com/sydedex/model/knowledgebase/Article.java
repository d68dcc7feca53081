package com.sydedex.model.knowledgebase;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the support SDK's help article: its title, its body (HTML) or a link to open.
 */
public class Article {

    @SerializedName("article_id")
    private Integer articleId;
    @SerializedName("title")
    private String title;
    @SerializedName("open_link")
    private String openLink;
    @SerializedName("article_content")
    private String articleContent;

    public Integer getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getOpenLink() {
        return openLink;
    }

    public String getArticleContent() {
        return articleContent;
    }
}
