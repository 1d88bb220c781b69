/*
 * Maps one weighing to the weight_log table and reads logs back for charts and the current weight,
 * skipping any log whose deletedAt is set; as a ModelSyncApi it syncs through the weight_logs
 * route.
 */
package br.com.valsatro.app.model;

import br.com.valsatro.app.api.model.WeightLogApi;

import java.util.Date;
import java.util.List;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

@Entity(table = "weight_log")
public class WeightLog extends ModelSyncApi<WeightLog> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    public float weight;
    public Date date;
    /**
     * Set by forgetWeighing instead of removing the row, so getAll and lastWeightLog stop
     * returning the log.
     */
    public Date deletedAt;

    /**
     * Every stored log, oldest first.
     */
    public static List<WeightLog> getAll() {
        // Logs that were soft-deleted, where deleted_at is set, are left out; with no logs the
        // list is empty.
        return Model.fetchQuery(ModelQuery.select().from(WeightLog.class)
                .where("deleted_at IS NULL").orderBy("date").getQuery(), WeightLog.class);
    }

    /**
     * The log with the latest date, or null when there is none.
     */
    public static WeightLog lastWeightLog() {
        // Sorting by date descending and keeping one row yields the newest log.
        return Model.fetchSingle(ModelQuery.select().from(WeightLog.class)
                .where("deleted_at IS NULL").orderBy("date DESC").limit(1).getQuery(), WeightLog.class);
    }

    @Override
    public String getRoute() {
        return "weight_logs";
    }

    @Override
    public Object getObjectApi() {
        return new WeightLogApi(this);
    }
}
