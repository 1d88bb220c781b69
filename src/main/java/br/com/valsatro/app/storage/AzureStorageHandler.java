/*
 * Stores and fetches files in an Azure blob container. The account name and container name come
 * from string resources read through getSetting, while the key and SAS token come from
 * InstanceHelper. Downloads go through the Azure storage SDK, using a connection string built once
 * in the constructor. Uploads skip the SDK and send a plain HTTP PUT to the blob URL with the SAS
 * token appended. Both operations report only a boolean and print any exception instead of passing
 * it on.
 */
package br.com.valsatro.app.storage;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import br.com.valsatro.app.model.InstanceHelper;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;

/**
 * Azure implementation of the StorageHandler abstract class.
 */
public class AzureStorageHandler extends StorageHandler {

    String accountKey;
    String accountName;
    String containerName;
    String connectionString;
    String sasToken;

    protected AzureStorageHandler(Context context, String prefix) {
        super(context, prefix);
        sasToken = InstanceHelper.INSTANCE.getAdrS28();
        accountKey = InstanceHelper.INSTANCE.getAdrK41();
        accountName = getSetting("azure_account_name");
        containerName = getSetting("azure_container");
        // Built once here, but parsed on every downloadFile call, so a malformed account name or
        // key shows up later as a failed download rather than as an error at construction.
        connectionString = "DefaultEndpointsProtocol=https;AccountName=" + accountName + ";AccountKey=" + accountKey;
    }

    @Override
    protected boolean downloadFile(String fileName, File file) {
        CloudStorageAccount account = null;
        try {
            account = CloudStorageAccount.parse(connectionString);
            CloudBlobClient cloudBlobClient = account.createCloudBlobClient();
            CloudBlobContainer container = cloudBlobClient.getContainerReference(containerName);
            CloudBlockBlob blockBlob = container.getBlockBlobReference(fileName);
            // Writes to the given file's path, creating or overwriting the file there; any SDK or
            // I/O error makes the method return false.
            blockBlob.downloadToFile(file.getPath());
        } catch (IOException | StorageException | URISyntaxException | InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected String buildUrl(String newName) {
        return "https://" + accountName + ".blob.core.windows.net/" + containerName + "/" + newName;
    }

    @Override
    protected boolean uploadFile(String newName, File file) {
        int status;
        try {
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("exampleapp");
            String url = buildUrl(newName) + sasToken;
            HttpPut httpPut = new HttpPut(url);
            // Azure's Put Blob operation needs this header to know which kind of blob to create;
            // the body is always labeled image/jpeg, whatever the file holds.
            httpPut.addHeader("x-ms-blob-type", "BlockBlob");
            httpPut.setEntity(new FileEntity(file, "image/jpeg"));
            status = httpClient.execute(httpPut).getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Any status below 400 counts as success, for example 201 Created; 403 or 404 return
        // false, as do exceptions thrown before a status arrives.
        return status < 400;
    }

}
