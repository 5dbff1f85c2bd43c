/*
 * Reads a PDF417 barcode from a bitmap with ML Kit and, when the barcode decodes as a driver
 * license, turns the license into a map of string fields. captureBarcodeInImage checks the
 * activity and creates the scanner client once, caching it in a field. It then posts recognition
 * to the activity's main looper and returns, and the ML Kit task's success or failure listener
 * reports the outcome later through barcodeInterfaceDelegate. That delegate must be assigned
 * before any capture, because every reported outcome calls it.
 */
package com.milaren.aar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PAMBarcodeScannerControl {

    private static final String LOG_TAG = "BarcodeControl";

    /**
     * Listeners added to a Play Services Task without an executor run on the main thread, so these
     * callbacks arrive there.
     */
    public interface BarcodeScannerControlInterface {
        void didFinishBarcodeRecognization(Map<String,String> scannedRecogFields, Bitmap image, String type, String side);
        void didFailBarcodeRecognization(String errorTitle, Bitmap image);
        void didFailWithError(String errTitle, String errMessage, String type);
    }

    /**
     * Must be set before captureBarcodeInImage. Even the null-activity check calls it.
     */
    public BarcodeScannerControlInterface                   barcodeInterfaceDelegate;

    private PASystem                                        parentSystemInstance;
    /**
     * Holds the activity from the latest capture, and its main looper is where recognition is
     * posted.
     */
    private Activity                                        parentActivity;
    /**
     * Created lazily on the first capture and reused by every later one.
     */
    private BarcodeScanner                                  barcodeScanner;

    public PAMBarcodeScannerControl(PASystem parentInstance)
    {
        parentSystemInstance = parentInstance;
    }

    /**
     * Returns before recognition finishes, and the result comes only through the delegate. The
     * type and side arguments are not read here; they are passed unchanged to
     * didFinishBarcodeRecognization, while the failure callback receives only the image.
     */
    void captureBarcodeInImage(Activity activity, final Bitmap dlImage, final String type, final String side) {
        Log.d(LOG_TAG, "captureBarcodeInImage: IN");
        try {
            // Without an activity there is no looper to post to, so the capture fails right away
            // and no scanner is created.
            if (activity == null) {
                barcodeInterfaceDelegate.didFailBarcodeRecognization("Parent activity not set", dlImage);
                return;
            }
            parentActivity = activity;

            // Only PDF417 is decoded, so barcodes in any other format in the image are not
            // reported.
            BarcodeScannerOptions options =
                    new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(
                                    Barcode.FORMAT_PDF417)
                            .build();

            // The options never change, so one client serves every capture.
            if (barcodeScanner == null)
                barcodeScanner = BarcodeScanning.getClient(options);

            if (barcodeScanner == null)
                Log.d(LOG_TAG, "captureBarcodeInImage - FAILED TO INITIALIZE: BarcodeScanning!");

            // The runnable runs later on the main thread, outside this try block, so an exception
            // thrown inside it is not caught by the catch below.
            Handler mainHandler = new Handler(parentActivity.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The second argument is the rotation in degrees that ML Kit applies to the
                    // bitmap, so every image is treated as a quarter turn off upright.
                    InputImage inputImage = InputImage.fromBitmap(dlImage, 90);

                    barcodeScanner.process(inputImage)
                            .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                @Override
                                public void onSuccess(List<Barcode> barcodes) {
                                    PASystem.paLog(LOG_TAG, "captureBarcodeInImage barcodes found: " + barcodes);
                                    // Only the first driver license barcode is reported
                                    for (Barcode barcode: barcodes) {
                                        barcode.getRawValue();

                                        // Barcodes of any other value type are skipped. Returning
                                        // after the first match means the delegate is called
                                        // exactly once per capture.
                                        if (barcode.getValueType() == Barcode.TYPE_DRIVER_LICENSE) {
                                            Barcode.DriverLicense dl = barcode.getDriverLicense();
                                            Map<String, String> parsedMap = getScannedFields(dl);
                                            barcodeInterfaceDelegate.didFinishBarcodeRecognization(parsedMap, dlImage, type, side);
                                            return;
                                        }
                                    }
                                    // No barcode, or none that is a driver license.
                                    barcodeInterfaceDelegate.didFailBarcodeRecognization("Could not read barcode from provided image", dlImage);

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    PASystem.paLog(LOG_TAG, "captureBarcodeInImage - Exception: " + e.getMessage());
                                    // Gives the same title as when no license barcode is found, so
                                    // the delegate cannot tell a processing error from an empty
                                    // result; the exception text is only logged.
                                    barcodeInterfaceDelegate.didFailBarcodeRecognization("Could not read barcode from provided image", dlImage);
                                }
                            });
                }
            });

        } catch (Exception ex) {
            // Only failures in the synchronous setup land here. They are logged without calling
            // the delegate, so the caller gets no callback at all for that capture.
            Log.d(LOG_TAG, "captureBarcodeInImage - Exception: " + ex.getMessage());
        }
    }

    /**
     * Builds a map with fixed keys, where a null getter becomes "". Names, street and city are
     * camel-cased by PASystem.paToCamelCase when they are non-empty, and the other values are kept
     * raw. A null license yields an empty map.
     */
    private Map<String, String> getScannedFields(Barcode.DriverLicense dl) {

        Map<String, String> scannedFields = new HashMap<String, String>();

        try {
            if (dl != null) {
                PASystem.paLog(LOG_TAG, "getScannedFields - In");

                String strFirstName = dl.getFirstName() != null ? dl.getFirstName() : "";
                scannedFields.put("first-name", strFirstName.length() > 0 ? PASystem.paToCamelCase(strFirstName) : strFirstName);

                String strMiddleName = dl.getMiddleName() != null ? dl.getMiddleName() : "";
                // A literal "none" in any case, such as "NONE", is treated as having no middle
                // name.
                if (strMiddleName.equalsIgnoreCase("none"))
                    strMiddleName = "";

                scannedFields.put("middle-name", strMiddleName.length() > 0 ? PASystem.paToCamelCase(strMiddleName) : strMiddleName);

                String strLastName = dl.getLastName() != null ? dl.getLastName() : "";
                scannedFields.put("last-name", strLastName.length() > 0 ? PASystem.paToCamelCase(strLastName) : strLastName);

                String strDOB = dl.getBirthDate() != null ? dl.getBirthDate() : "";
                scannedFields.put("date-of-birth", strDOB);

                String strStreetAddress = dl.getAddressStreet() != null ? dl.getAddressStreet() : "";
                scannedFields.put("street-address", strStreetAddress.length() > 0 ? PASystem.paToCamelCase(strStreetAddress) : strStreetAddress);

                String strCity = dl.getAddressCity() != null ? dl.getAddressCity() : "";
                scannedFields.put("city", strCity.length() > 0 ? PASystem.paToCamelCase(strCity) : strCity);

                String strState = dl.getAddressState() != null ? dl.getAddressState() : "";
                scannedFields.put("state", strState);

                String strZip = dl.getAddressZip() != null ? dl.getAddressZip() : "";
                scannedFields.put("zip", strZip);

                String strCountry = dl.getIssuingCountry() != null ? dl.getIssuingCountry() : "";
                scannedFields.put("country", strCountry);

                String strDocumentType = (dl.getDocumentType() != null ? dl.getDocumentType() : "");
                scannedFields.put("document-type", strDocumentType);

                String strDocumentNumber = (dl.getLicenseNumber() != null ? dl.getLicenseNumber() : "");
                scannedFields.put("document-number", strDocumentNumber);

                String strIssuanceDate = (dl.getIssueDate() != null ? dl.getIssueDate() : "");
                scannedFields.put("issuance-date", strIssuanceDate);

                String strExpirationDate = (dl.getExpiryDate() != null ? dl.getExpiryDate() : "");
                scannedFields.put("expiration-date", strExpirationDate);

                // Splits the birth date into parts only when it has at least 8 characters. For
                // example, "01151990" gives month "01", day "15" and year "1990", and "01/15/1990"
                // splits on "/" into the same three parts. A slashed value with fewer than three
                // parts, such as "01/151990", makes dobItems[2] throw; the catch below then
                // returns the map with every key put so far.
                if (!TextUtils.isEmpty(strDOB) && strDOB.length() >= 8) {
                    String birthMonth = "";
                    String birthDay = "";
                    String birthYear = "";
                    //certain drivers license have different format
                    if (!strDOB.contains("/")){
                        // Without slashes, the first two characters are taken as the month, the
                        // next two as the day and the rest as the year.
                        birthMonth = strDOB.substring(0,2);
                        birthDay = strDOB.substring(2,4);
                        birthYear = strDOB.substring(4);
                    }else{
                        String[] dobItems = strDOB.split("/");
                        birthMonth = dobItems[0];
                        birthDay = dobItems[1];
                        birthYear = dobItems[2];
                    }

                    // Empty parts are left out. For example, "01//1990" splits into "01", "" and
                    // "1990", so no birthDay key is added.
                    if (!TextUtils.isEmpty(birthMonth)) {
                        scannedFields.put("birthMonth", birthMonth);
                    }
                    if (!TextUtils.isEmpty(birthDay)) {
                        scannedFields.put("birthDay", birthDay);
                    }
                    if (!TextUtils.isEmpty(birthYear)) {
                        scannedFields.put("birthYear", birthYear);
                    }


                }
            }
            PASystem.paLog(LOG_TAG, "getScannedFields: " + scannedFields);
        } catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "getScannedFields - Exception: " + ex.getMessage());
        }

        // The result is never null, but after a caught exception it may hold only some of the
        // keys.
        return scannedFields;
    }
}
