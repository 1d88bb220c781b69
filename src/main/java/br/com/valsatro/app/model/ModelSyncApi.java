package br.com.valsatro.app.model;

import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.util.JsonUtil;

import com.google.gson.internal.LinkedTreeMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * An entity the backend keeps too. insertDB() and updateDB() only save the row; insert() and
 * update() save it and then send getObjectApi() to getRoute() (POST while idApi is 0, PUT after).
 * The answer's "id" becomes idApi and syncAt is set. A row whose send failed keeps syncAt null.
 */
public abstract class ModelSyncApi<T> extends Model<T> {

    public int idApi;
    public Date syncAt;
    public Date updatedAt;

    /**
     * The stored entity with this server id, or null.
     */
    public static <T extends Model<T>> T find(Class<T> type, int idApi) {
        return Model.fetchSingle(ModelQuery.select().from(type)
                .where("id_api = ?", String.valueOf(idApi)).limit(1).getQuery(), type);
    }

    /**
     * The day of date as SQLite's date() gives it for a stored date.
     */
    static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public abstract String getRoute();

    public abstract Object getObjectApi();

    public void insertDB() {
        super.insert();
    }

    public void updateDB() {
        super.update();
    }

    @Override
    public void insert() {
        insertWithCallback(null);
    }

    @Override
    public void update() {
        updateWithCallback(null);
    }

    /**
     * afterCallback runs once the backend answered, whether or not the send succeeded; the row is
     * saved either way.
     */
    public void insertWithCallback(ClientAPI.AfterCallback afterCallback) {
        setUpdateAt(new Date());
        insertDB();
        send(afterCallback);
    }

    public void updateWithCallback(ClientAPI.AfterCallback afterCallback) {
        setUpdateAt(new Date());
        updateDB();
        send(afterCallback);
    }

    public void setSyncAt(Date syncAt) {
        this.syncAt = syncAt;
    }

    public void setUpdateAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    private void send(final ClientAPI.AfterCallback afterCallback) {
        Callback<LinkedTreeMap> callback = new Callback<LinkedTreeMap>() {
            @Override
            public void success(LinkedTreeMap result, Response response) {
                idApi = JsonUtil.getInt(result, "id", idApi);
                setSyncAt(new Date());
                updateDB();
                if (afterCallback != null) {
                    afterCallback.onAfterCallback();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (afterCallback != null) {
                    afterCallback.onAfterCallback();
                }
            }
        };

        if (idApi > 0) {
            ClientAPI.getProtocol().putModel(getRoute(), idApi, getObjectApi(), callback);
        } else {
            ClientAPI.getProtocol().postModel(getRoute(), getObjectApi(), callback);
        }
    }
}
