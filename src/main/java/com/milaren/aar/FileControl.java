package com.milaren.aar;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a base64 PDF from a JSON message into Downloads/Milaren/<folderName>/<fileName>, working
 * on parentSystemInstance's handler.
 */
public class FileControl {

    private static final String LOG_TAG = "FileControl";

    public static final int PERMISSION_FILE_STORAGE_RQ = 600;

    private Activity parentActivity;
    private PASystem parentSystemInstance;
    private JSONObject fileDetailsMessageObj;

    public FileControl(Activity activity, PASystem systemInstance) {
        this.parentActivity = activity;
        this.parentSystemInstance = systemInstance;
    }

    public interface FileControlInterface{
        void didFinishSavingFile(String status);
        void didFailWithError(String error);
    }

    public FileControlInterface delegate;

    public void SaveBase64File() {
        if (fileDetailsMessageObj != null) {
            SaveBase64File(fileDetailsMessageObj);
        }
        else {
            Log.d(LOG_TAG,"File details message is empty");
            // The delegate must be set before this call.
            delegate.didFailWithError("File details message is empty");
        }
    }

    public void SaveBase64File(JSONObject messageObj) {

        try {
            parentSystemInstance.threadHandlerRQ().post(new Runnable() {
                @Override
                public void run() {

                    try {

                        // A missing key throws JSONException, which the delegate hears as a
                        // failure.
                        JSONObject detailObject = messageObj.getJSONObject("detail");
                        String fileName = detailObject.getString("fileName");
                        // Empty names fall back to defaults, and spaces become hyphens, so "my
                        // file.pdf" is saved as "my-file.pdf".
                        fileName = (fileName.isEmpty()) ? "pam" : fileName;
                        fileName = fileName.replaceAll(" ", "-");

                        String folderName = detailObject.getString("folderName");
                        folderName = (folderName.isEmpty()) ? "pam_sdk" : folderName;

                        String pdfStr = detailObject.getString("pdf");
                        // An empty payload returns without calling the delegate.
                        if (pdfStr.isEmpty()) {
                            return;
                        }

                        //If android is below version 10 (level 29); ask if the user has granted storage permission
                        if (!checkForPermissions()) {
                            // The message is kept so SaveBase64File() with no argument can retry
                            // once the user answers the request.
                            fileDetailsMessageObj = messageObj;
                            return;
                        }

                        byte[] pdfAsBytes = Base64.decode(pdfStr, Base64.DEFAULT);

                        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                        File baseFolder = new File(downloadsFolder, "/Milaren/");
                        File dirPath = new File(downloadsFolder, "/Milaren/" + folderName);
                        File file = new File(dirPath,fileName); // the File to save to

                        // Canonical paths resolve ".." and symbolic links. A folderName such as
                        // "../x" that would land outside Downloads/Milaren, or a fileName that
                        // leaves its folder, is refused before anything is created.
                        if (!isInsideFolder(baseFolder, dirPath) || !isInsideFolder(dirPath, file)) {
                            PASystem.paLog(LOG_TAG, "Invalid file or folder name");
                            delegate.didFailWithError("Invalid file or folder name");
                            return;
                        }

                        if (!dirPath.exists()){
                            dirPath.mkdirs();
                        }

                        // An existing file of the same name is replaced.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();

                        try (FileOutputStream os = new FileOutputStream(file)) {
                            os.write(pdfAsBytes);
                        }

                        String folderPath = "File saved successfully in Folder: " + dirPath.toString() + "/" + fileName;
                        delegate.didFinishSavingFile(folderPath);
                        PASystem.paLog(LOG_TAG, folderPath);
                    }
                    catch(IOException ex) {
                        PASystem.paLog(LOG_TAG, "FileWriter Exception: " + ex.getMessage());
                        delegate.didFailWithError("FileWriter Exception: " + ex.getMessage());
                    }
                    catch(JSONException jsonEx) {
                        PASystem.paLog(LOG_TAG, "Json parsing Exception: " + jsonEx.getMessage());
                        delegate.didFailWithError("Json parsing Exception: " + jsonEx.getMessage());
                    }
                    catch(IllegalArgumentException base64Ex) {
                        // Base64.decode throws this for a pdf field that is not valid base64.
                        PASystem.paLog(LOG_TAG, "Base64 decoding Exception: " + base64Ex.getMessage());
                        delegate.didFailWithError("Base64 decoding Exception: " + base64Ex.getMessage());
                    }
                }
            });
        }
        catch(Exception ex) {
            PASystem.paLog(LOG_TAG, "Exception: " + ex.getMessage());
        }
    }

    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator stops a sibling that merely shares the prefix, such as "Milaren2" for
        // "Milaren", from passing. A folder also never counts as inside itself.
        return targetPath.startsWith(folderPath + File.separator);
    }

    public boolean checkForPermissions() {

        // From API level 29 on, no storage permission is requested
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        else if (ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(parentActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Log.d(LOG_TAG,"Permission denied earlier - Ask again");
            }

            // SaveBase64File calls this from its handler thread, so the request is posted to the
            // main looper.
            Handler mainHandlerRQ = new Handler(parentActivity.getMainLooper());
            mainHandlerRQ.post(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_FILE_STORAGE_RQ);
                }
            });

            return false;
        }
        else {
            PASystem.paLog("Storage Permission","Permission is granted");
            return true;
        }
    }
}
