package com.sydedex.retrofit;

import com.sydedex.model.knowledgebase.KnowledgeBaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Stand-in for the support SDK's server calls used by its help centre.
 */
public interface ApiInterface {

    /** The help centre's categories, or the one article asked for by article_id. */
    @FormUrlEncoded
    @POST("knowledge_base/get_data")
    Call<KnowledgeBaseResponse> getKnowledgeBaseData(@FieldMap Map<String, Object> params);
}
