/*
 * Plain holder for one feed comment, filled through setters and read through getters. data keeps
 * the parsed JSON map beside the extracted fields. name and photo can be set but have no getters
 * here, and profileFeed carries the author for reading.
 */
package br.com.valsatro.app.activity.feed;

import com.google.gson.internal.LinkedTreeMap;

/**
 * One comment of a feed post as CommentFragment shows it: its id, text, formatted time, author and
 * the raw JSON it came from.
 */
public class Comment {

    /**
     * Gson's LinkedTreeMap, held as a raw type, so values read from it need a cast.
     */
    private LinkedTreeMap data;
    private int id;
    private String name;
    private String photo;
    private ProfileFeed profileFeed;
    private String comment;
    private String time;

    public LinkedTreeMap getData() {
        return data;
    }

    public void setData(LinkedTreeMap data) {
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public ProfileFeed getProfileFeed() {
        return profileFeed;
    }

    public void setProfileFeed(ProfileFeed profileFeed) {
        this.profileFeed = profileFeed;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
