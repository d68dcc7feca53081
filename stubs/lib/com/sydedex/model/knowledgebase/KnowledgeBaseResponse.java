package com.sydedex.model.knowledgebase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Stand-in for the support SDK's help centre answer: the categories, or the articles asked for.
 */
public class KnowledgeBaseResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("categories")
        private ArrayList<Category> categories;
        @SerializedName("articles")
        private ArrayList<Article> articles;

        public ArrayList<Category> getCategories() {
            return categories;
        }

        public ArrayList<Article> getArticles() {
            return articles;
        }
    }
}
