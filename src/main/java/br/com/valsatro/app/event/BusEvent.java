package br.com.valsatro.app.event;

/**
 * EventBus payload: a value (an error code, an entity name...) and the name of what happened, e.g.
 * (errorCode, ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME) or ("user", "fetch").
 */
public class BusEvent<T> {

    public final T id;
    public final String event;

    public BusEvent(T id, String event) {
        this.id = id;
        this.event = event;
    }

    public T getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }
}
