/*
 * Holds one rating record, which the xUtils ORM stores in the "Comment" table and `create` builds
 * from a server JSON object. All six values are kept as strings. Two read-side helpers turn them
 * into usable forms: `getStarNum` turns the star text into a float, and `getTagList` splits the
 * tag text into a list.
 */
package com.lanrinex.express.model.entity;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Comment")
public class Comment {
    @Column(name = "id", isId = true)
    private String id;
    /**
     * Foreign key back to the pickup record; `create` fills it from the JSON key of the same name.
     */
    @Column(name = "pickup_id")
    private String pickup_id;//  申请领取返回的包裹id
    @Column(name = "star")
    private String star;
    @Column(name = "content")
    private String content;
    @Column(name = "tag")
    private String tag;
    @Column(name = "add_time")
    private String add_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPickup_id() {
        return pickup_id;
    }

    public void setPickup_id(String pickup_id) {
        this.pickup_id = pickup_id;
    }

    public String getStar() {
        return star;
    }

    /**
     * Parses star with `Float.valueOf`. For example, "4.5" gives 4.5f. A null star throws
     * NullPointerException and "abc" throws NumberFormatException; both are caught, so the result
     * is 0.
     */
    public float getStarNum() {
        float starNum = 0;
        try {
            starNum = Float.valueOf(star);

        } catch (Exception e) {
            // missing or malformed star value counts as 0
        }
        return starNum;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    /**
     * Returns null, not an empty list, when tag is null or "", so callers must null-check. The
     * pipe is escaped because `split` takes a regex. "a|b" gives [a, b]; "a|" gives [a], since
     * `split` drops trailing empty strings. The list comes from `Arrays.asList`, so it is
     * fixed-size and add/remove throw.
     */
    public List<String> getTagList() {
        List<String> tagList = null;
        if (!TextUtils.isEmpty(tag)) {
            String[] tags = tag.split("\\|");
            tagList = Arrays.asList(tags);
        }
        return tagList;
    }

    /**
     * Uses `getString`, so a missing key throws JSONException and no Comment is returned. Numeric
     * JSON values such as star are coerced to their string form.
     */
    public static Comment create(JSONObject jsonObject) throws JSONException {
        Comment comment = new Comment();
        comment.id = jsonObject.getString("id");
        comment.pickup_id = jsonObject.getString("pickup_id");
        comment.star = jsonObject.getString("star");
        comment.content = jsonObject.getString("content");
        comment.tag = jsonObject.getString("tag");
        comment.add_time = jsonObject.getString("add_time");

        return comment;
    }
}
