package com.sydedex.knowledgebase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydedex.HippoConfig;
import com.sydedex.R;
import com.sydedex.model.knowledgebase.Article;
import com.sydedex.model.knowledgebase.Category;
import com.sydedex.model.knowledgebase.KnowledgeBaseResponse;
import com.sydedex.retrofit.APIError;
import com.sydedex.retrofit.CommonParams;
import com.sydedex.retrofit.ResponseResolver;
import com.sydedex.retrofit.RestClient;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the support SDK's help centre screen: the knowledge base's categories; a category
 * lists its articles, and an article opens its link or its page (ArticleDetailFragment).
 */
public class KnowledgeBaseActivity extends AppCompatActivity implements CollectionAdapter.OnItemClick {

    private CollectionAdapter adapter;
    private ArrayList<Category> categories = new ArrayList<>();
    private Category openCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_base);
        findViewById(R.id.ivKnowledgeBaseBack).setOnClickListener(v -> onBackPressed());
        RecyclerView list = findViewById(R.id.rvCollections);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollectionAdapter(this);
        list.setAdapter(adapter);
        CommonParams params = new CommonParams.Builder()
                .add("app_secret_key", HippoConfig.getInstance().getAppKey()).build();
        RestClient.getApiInterface().getKnowledgeBaseData(params.getMap()).enqueue(
                new ResponseResolver<KnowledgeBaseResponse>(this, true, true) {
                    @Override
                    public void success(KnowledgeBaseResponse response) {
                        if (response.getData() != null && response.getData().getCategories() != null) {
                            categories = response.getData().getCategories();
                        }
                        showCategories();
                    }

                    @Override
                    public void failure(APIError error) {
                        Toast.makeText(KnowledgeBaseActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showCategories() {
        openCategory = null;
        ((TextView) findViewById(R.id.tvKnowledgeBaseTitle)).setText(R.string.knowledge_base_screen_tv_help);
        adapter.setCollectionData(categories, false);
    }

    @Override
    public void onItemClicked(int id, boolean isOpenLink, String openLink) {
        if (openCategory == null) {
            for (Category category : categories) {
                if (category.getCategoryId() != null && category.getCategoryId() == id) {
                    openCategory = category;
                    ((TextView) findViewById(R.id.tvKnowledgeBaseTitle)).setText(category.getTitle());
                    adapter.setCollectionData(new ArrayList<>(Collections.singletonList(category)), true);
                }
            }
            return;
        }
        if (openCategory.getArticles() == null) {
            return;
        }
        for (Article article : openCategory.getArticles()) {
            if (article.getArticleId() != null && article.getArticleId() == id) {
                if (isOpenLink) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(openLink)));
                } else {
                    ArticleDetailFragment fragment = new ArticleDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("article_id", String.valueOf(id));
                    fragment.setArguments(args);
                    findViewById(R.id.flArticle).setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.flArticle, fragment, ArticleDetailFragment.class.getName())
                            .addToBackStack(ArticleDetailFragment.class.getName())
                            .commit();
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                findViewById(R.id.flArticle).setVisibility(View.GONE);
            }
        } else if (openCategory != null) {
            showCategories();
        } else {
            super.onBackPressed();
        }
    }
}
