package br.com.valsatro.app.activity.feed;

/**
 * The author of a feed comment: id, name and picture.
 */
public class ProfileFeed {

    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
