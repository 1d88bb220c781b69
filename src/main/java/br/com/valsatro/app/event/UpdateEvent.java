package br.com.valsatro.app.event;

/**
 * EventBus payload telling open lists that an item changed, e.g. ("profile", "follow", profileId).
 */
public class UpdateEvent {

    public final String category;
    public final String event;
    public final int id;

    public UpdateEvent(String category, String event, int id) {
        this.category = category;
        this.event = event;
        this.id = id;
    }
}
