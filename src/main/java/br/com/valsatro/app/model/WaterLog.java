/*
 * Maps one water intake entry, with its amount in ml and date, to the water_log table; as a
 * ModelSyncApi it names its server route and wraps itself in WaterLogApi to be sent.
 */
package br.com.valsatro.app.model;

import br.com.valsatro.app.api.model.WaterLogApi;

import java.util.Date;

import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

@Entity(table = "water_log")
public class WaterLog extends ModelSyncApi<WaterLog> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    /**
     * In ml.
     */
    public int amount;
    public Date date;
    public Date deletedAt;

    @Override
    public String getRoute() {
        return "water_logs";
    }

    @Override
    public Object getObjectApi() {
        return new WaterLogApi(this);
    }
}
