/*
 * Drives one camera scan and turns its result into a single outcome for the host's
 * scannerInterfaceDelegate. startScan records the document type and position and then opens the
 * camera through CameraControl. The camera callback routes the photo by the stored type: card
 * scans go to CreditcardControl, back sides of documents go to the barcode scanner, and anything
 * else is returned directly. Most results from the three sub-controls are re-posted on
 * parentSystemInstance.threadHandlerRQ() before they reach the delegate. scannerInterfaceDelegate
 * must be set before a scan result arrives.
 */
package com.milaren.aar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief  ScannerControl deals with credit card scanner integration
 */
public class ScannerControl {
    /**
     * Host-facing outcomes of a scan: a raw photo for unrecognised types, parsed card fields,
     * document fields (possibly an empty map), an error, or a cancel. Each outcome carries the
     * document type and orientation.
     */
    public interface ScannerControlInterface {
        void didFinishCapturingPhoto(Bitmap capturedImage, String documentType,  String orientation);
        void didFinishScanCard(Map<String, String> mapObj, Bitmap capturedImage, String documentType, String orientation);
        void didFinishScanDocument(Map<String, String> mapObj, Bitmap capturedImage, String documentType, String orientation);
        void didFailWithError(String error,String documentType, String orientation);
        void didClickCancel(String documentType, String orientation);
    }

    private static final String LOG_TAG = "ScannerControl";
    /*instanciating controls*/
    private CameraControl cameraControlInstance;
    private CreditcardControl creditcardInstance;
    private PAMBarcodeScannerControl barcodeScannerInstance;
    private PASystem parentSystemInstance;
    private Activity parentActivity;

    /**
     * These fields are written by startScan and read later by the asynchronous camera callback to
     * decide routing. A second startScan before the first photo arrives therefore changes how that
     * pending photo is handled.
     */
    private String documentType = "";
    private String documentPosition = "";
    private boolean isCancelled = false;

    public ScannerControlInterface scannerInterfaceDelegate;


    /**
     * Every sub-control gets its delegate set here, so results must flow back through the adapter
     * methods below. Construction alone opens no camera.
     */
    public ScannerControl(PASystem instance) {
        this.parentSystemInstance = instance;
        //instancizing cameracontrol
        this.cameraControlInstance = new CameraControl(instance);
        this.cameraControlInstance.cameraInterfaceDelegate = onCamerControlCallback();

        //instancizing creditcard control
        this.creditcardInstance = new CreditcardControl();
        this.creditcardInstance.creditcardInterfaceDelegate = onCreditcardControlCallback();

        //instancizing PAMBarcodecontrol
        this.barcodeScannerInstance = new PAMBarcodeScannerControl(instance);
        this.barcodeScannerInstance.barcodeInterfaceDelegate = onBarcodeScannerControlCallback();
    }

    /**
     * @brief Starts scanning the creditcard/document. It is going to display camera, detects the document/creditcard and returns the scanned info using callback function
     *
     * @param documentType type of the document
     * @param documentPosition document orientation
     * @param activity host activity
     */
    void startScan(String documentType,String documentPosition,Activity activity) {
        try {
            this.isCancelled = false;

            // When the activity is null, the method returns before the type, position and activity
            // are updated, so earlier values stay in place and no callback is sent.
            if (activity == null){
                Log.d(LOG_TAG, "Parent activity - not set");
                return;
            }
            this.parentActivity = activity;
            this.documentType = documentType;
            this.documentPosition = documentPosition;
            //open camera
            this.cameraControlInstance.capturePhoto(documentType,documentPosition,activity);
        } catch(Exception e) {
            Log.d(LOG_TAG, "startScan - Exception: " +e.getMessage());
        }
    }

    /*********************** ScannerControl internal delegate methods are implemented. *********************************************/
    public CameraControl.CameraControlInterface onCamerControlCallback() {
        return new CameraControl.CameraControlInterface() {
            @Override
            public void didFinishTakingPhoto(final Bitmap capturedImage,final String docType,final String orientation) {
                /*Need to capture the barcode info along with bitmap image*/
                parentSystemInstance.threadHandlerRQ().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Routing compares the stored documentType with the PACommands names,
                            // ignoring case. For example, "scancard" matches ScanCard, while a
                            // type matching neither command falls through to
                            // didFinishCapturingPhoto with the bare image.
                            if(documentType.equalsIgnoreCase(PACommands.ScanCard.toString())) {
                                creditcardInstance.getCreditcardFields(documentType, documentPosition, capturedImage);
                            } else if(documentType.equalsIgnoreCase(PACommands.ScanDocument.toString())) {
                                // Only a back side ("back", any case) goes through barcode
                                // recognition. Any other orientation of a ScanDocument completes
                                // at once with an empty field map.
                                if(orientation.equalsIgnoreCase("back")) {
                                    barcodeScannerInstance.captureBarcodeInImage(parentActivity,capturedImage,docType,orientation);
                                } else {
                                    HashMap<String, String> out = new HashMap<String, String>();
                                    scannerInterfaceDelegate.didFinishScanDocument(out,capturedImage,docType,orientation);
                                }
                            } else {
                                scannerInterfaceDelegate.didFinishCapturingPhoto(capturedImage,docType,orientation);
                            }
                        } catch(Exception e) {
                            Log.d(LOG_TAG, "onCamerControlCallback - Exception: " +e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void didClickCancel(final String docType,final String orientation) {
                /*User clicked cancel scanning the scan-card/document*/
                parentSystemInstance.threadHandlerRQ().post(new Runnable() {
                    @Override
                    public void run() {
                        // The camera view is removed before the host is told of the cancel, so the
                        // host regains the screen when it handles the event.
                        cameraControlInstance.removeCameraView();
                        scannerInterfaceDelegate.didClickCancel(docType,orientation);
                    }
                });
            }

            @Override
            public void didFailWithError(final String error,final String docType,final String orientation) {
                /*received error upon camera opening or scanning*/
                parentSystemInstance.threadHandlerRQ().post(new Runnable() {
                    @Override
                    public void run() {
                        scannerInterfaceDelegate.didFailWithError(error,docType,orientation);
                    }
                });
            }
        };
    }

    /**
     * Both card outcomes are re-posted on the handler unchanged. The fields map from recognition
     * is passed straight through as the card result.
     */
    public CreditcardControl.CreditcardControlInterface onCreditcardControlCallback() {
        return new CreditcardControl.CreditcardControlInterface() {
            @Override
            public void didFinishRecognization(final Map<String, String> infoObj,final Bitmap capturedImage,final String docType,final String orientation) {
                /*scanned the creditcard successfully*/
                parentSystemInstance.threadHandlerRQ().post(new Runnable() {
                    @Override
                    public void run() {
                        scannerInterfaceDelegate.didFinishScanCard(infoObj,capturedImage,docType,orientation);
                    }
                });
            }

            @Override
            public void didFailWithError(final String error,final String docType,final String orientation) {
                /* Failed to scan creditcard */
                parentSystemInstance.threadHandlerRQ().post(new Runnable() {
                    @Override
                    public void run() {
                        scannerInterfaceDelegate.didFailWithError(error,docType,orientation);
                    }
                });
            }
        };
    }

    public PAMBarcodeScannerControl.BarcodeScannerControlInterface onBarcodeScannerControlCallback() {
        return new PAMBarcodeScannerControl.BarcodeScannerControlInterface() {
            @Override
            public void didFinishBarcodeRecognization(final Map<String, String> infoObj, final Bitmap capturedImage, final String docType, final String orientation) {
                /* Sucessfully able to scan the barcode */
                parentSystemInstance.threadHandlerRQ().post(new Runnable() {
                    @Override
                    public void run() {
                        scannerInterfaceDelegate.didFinishScanDocument(infoObj,capturedImage,docType,orientation);
                    }
                });
            }

            // An unreadable barcode still counts as a finished document scan with an empty map.
            // Since this callback carries no type or orientation, the values stored by the last
            // startScan are reported instead.
            @Override
            public void didFailBarcodeRecognization(final String inputbarcode, final Bitmap capturedImage) {
                /*failed to get barcode information. given input barcode string is something invalid.
                * So we would like to consider this calss as success but without barcode information.
                * */
                Log.d(LOG_TAG, "didFailBarcodeRecognization: "+inputbarcode);
                parentSystemInstance.threadHandlerRQ().post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String,String> out = new HashMap<String, String>();
                        scannerInterfaceDelegate.didFinishScanDocument(out,capturedImage,documentType,documentPosition);
                    }
                });
            }

            // Unlike the other adapters, this error is not posted to the handler. It reaches the
            // delegate on whichever thread the barcode control calls it from.
            @Override
            public void didFailWithError(final String error, String docType, String orientation) {
                /* Unable to scan the barcode document */
                scannerInterfaceDelegate.didFailWithError(error, docType, orientation);
            }
        };
    }

    /*getters for some variables*/
    public String getDocumentOrientation() {
        // Both getters return the values from the last startScan call that had a non-null
        // activity, or empty strings before any such call.
        return documentPosition;
    }
    public String getDocumentScanType() {
        return documentType;
    }
}
