/*
 * Holds a post that points to a piece of content by id and title, adding both to the base JSON on
 * write and requiring both on read. GroupPostData.createFromJSONObject builds it through the
 * protected constructor and then fills it with fromJSONObject.
 */
package com.solveren.wlc.groups.model.post;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleGroupPostData extends GroupPostData {

    // Serialized fields.
    private String contentId;
    private String title;

    // See GroupPostData.fromJSONObject documentation.
    protected ArticleGroupPostData() {
        super(GroupPostData.Type.ARTICLE);
    }

    public ArticleGroupPostData(String contentId, String title) {
        // Message and image URL are null here, so the base toJSONObject leaves those keys out.
        super(null, null, GroupPostData.Type.ARTICLE);
        this.contentId = contentId;
        this.title = title;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = super.toJSONObject();
        result.putOpt("contentId", contentId);
        result.putOpt("title", title);

        return result;
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        super.fromJSONObject(jsonObject);
        // getString throws JSONException when either key is absent, which stops the whole post
        // from parsing.
        contentId = jsonObject.getString("contentId");
        title = jsonObject.getString("title");
    }

    public static GroupPostData createArticlePostData(String contentId, String title) {
        return new ArticleGroupPostData(contentId, title);
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }
}
