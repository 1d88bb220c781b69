package br.com.valsatro.app.api.model;

import br.com.valsatro.app.model.WaterLog;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Wire form of a water log (amount in ml).
 */
public class WaterLogApi {

    public int id;

    @SerializedName("app_id")
    public int idDevice;

    public int amount;
    public Date date;

    public WaterLogApi() {
    }

    public WaterLogApi(WaterLog waterLog) {
        this.idDevice = waterLog.id;
        this.id = waterLog.idApi;
        this.amount = waterLog.amount;
        this.date = waterLog.date;
    }

    /**
     * Copies the server fields onto a local water log; a null date keeps the local one.
     */
    public void clone(WaterLog waterLog) {
        waterLog.idApi = this.id;
        waterLog.amount = this.amount;
        if (this.date != null) {
            waterLog.date = TNUtil.INSTANCE.utcEquivalentDate(this.date);
        }
    }
}
