package br.com.valsatro.app.api.model;

import br.com.valsatro.app.model.WeightLog;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Wire form of a weight log.
 */
public class WeightLogApi {

    public int id;

    @SerializedName("app_id")
    public int idDevice;

    public float weight;
    public Date date;

    public WeightLogApi() {
    }

    public WeightLogApi(WeightLog weightLog) {
        this.idDevice = weightLog.id;
        this.id = weightLog.idApi;
        this.weight = weightLog.weight;
        this.date = weightLog.date;
    }

    /**
     * Copies the server fields onto a local weight log; a null date keeps the local one.
     */
    public void clone(WeightLog weightLog) {
        weightLog.idApi = this.id;
        weightLog.weight = this.weight;
        if (this.date != null) {
            weightLog.date = TNUtil.INSTANCE.utcEquivalentDate(this.date);
        }
    }
}
