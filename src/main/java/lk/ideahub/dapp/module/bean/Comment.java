/*
 * Read-only holder for a comment's author and text, filled by Gson from the author and commentText
 * keys; it has no setters.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class Comment {

    @SerializedName("author")
    private String author;

    @SerializedName("commentText")
    private String commentText;

    public String getAuthor() {
        return author;
    }

    public String getCommentText() {
        return commentText;
    }
}
