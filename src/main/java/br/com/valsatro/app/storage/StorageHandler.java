package br.com.valsatro.app.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.File;

/**
 * The base storage handler class. Its get method receives a prefix and returns the storage
 * handler for the service configured under that prefix.
 */
public abstract class StorageHandler {

    Context context;
    String prefix;

    protected StorageHandler(Context context, String prefix) {
        this.context = context;
        this.prefix = prefix;
    }

    /**
     * Picks the implementation named by the "<prefix>_storage_service" string resource. Any value
     * other than "azure" returns null, so callers must check.
     */
    public static StorageHandler get(Context context, String prefix) {
        String service = getString(context, prefix, "service");
        switch (service) {
            case "azure":
                return new AzureStorageHandler(context, prefix);
            default:
                return null;
        }
    }

    private static String getString(Context context, String prefix, String setting) {
        // For example, prefix "photo" with setting "service" looks up the resource
        // "photo_storage_service".
        String settingName = prefix + "_storage_" + setting;
        String packageName = context.getApplicationContext().getPackageName();
        // getIdentifier returns 0 when no such resource exists, and getString(0) then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier(settingName, "string", packageName);
        return context.getString(id);
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Called by every subclass through extension (ex.: AzureStorageHandler) to get the account
     * settings specific to that subclass
     *
     * @param setting The name of the setting to be received
     * @return The string with the setting value
     */
    protected String getSetting(String setting) {
        return getString(context, prefix, setting);
    }

    public interface OnUploadCompleteListener {
        void onComplete(boolean success);
    }

    /**
     * Downloads every kind of file
     *
     * @param fileName The name of file to be downloaded
     * @param file     The File that will receive the downloaded file
     */
    public void download(final String fileName, final File file, final
    OnUploadCompleteListener uploadCompleteListener) {
        // When offline this returns without calling the listener, so the caller gets no callback
        // at all.
        if (!isOnline()) return;
        new AsyncTask<Void, Void, Void>() {

            boolean result;

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background thread. onPostExecute later hands the result to the
                // listener on the main thread.
                result = downloadFile(fileName, file);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (uploadCompleteListener != null) uploadCompleteListener.onComplete(result);
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Gets the public URL of the file to be downloaded.
     *
     * @param fileName The name (and path) of the file
     * @return The public url
     */
    public String getUrl(String fileName) {
        return buildUrl(fileName);
    }

    protected abstract boolean downloadFile(String fileName, File file);

    protected abstract String buildUrl(String newName);

    /**
     * Uploads every kind of file
     *
     * @param fileName The name to be used to save the file (should be unique)
     * @param file     The File to be uploaded
     */
    public void upload(final String fileName, final File file, final
    OnUploadCompleteListener uploadCompleteListener) {
        // As with download, being offline means the listener is never called.
        if (!isOnline()) return;
        new AsyncTask<Void, Void, Void>() {

            boolean result;

            @Override
            protected Void doInBackground(Void... params) {
                result = uploadFile(fileName, file);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (uploadCompleteListener != null) uploadCompleteListener.onComplete(result);
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Called off the main thread, so implementations may block on network I/O.
     */
    protected abstract boolean uploadFile(String newName, File file);
}
