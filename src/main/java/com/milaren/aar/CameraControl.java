/*
 * Shows a full-screen camera overlay on the host activity, takes one photo of a document or card
 * with the back camera, and reports the cropped and rotated result. capturePhoto posts the work to
 * the main looper, checks the camera permission, then builds the views in setupCamera. It then
 * starts CameraX binding in setupCameraSession, which calls bindPreview once the provider is
 * ready, and schedules takePhoto. The capture fires 5 seconds later unless the cancel button has
 * set isCancelled. The image is processed on PASystem's handler, passed to cameraInterfaceDelegate
 * and followed by removeCameraView, which unbinds the camera and clears the shared fields.
 */
package com.milaren.aar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CameraControl {

    /**
     * Every callback hands back the documentType and documentPosition given to capturePhoto, so
     * the caller can tell which request a result or cancel belongs to.
     */
    public interface CameraControlInterface {
        void didFinishTakingPhoto(Bitmap outputImage, String documentType, String documentPosition);
        void didFailWithError(String error, String documentType, String documentPosition);
        void didClickCancel(String documentType, String documentPosition);
    }

    private static final String LOG_TAG = "CameraControl";

    /**
     * Both are overwritten by each capturePhoto call and read by the title, the caption and every
     * delegate call; a documentType equal to "scancard", ignoring case, selects card wording.
     */
    private String documentType = "";
    private String documentPosition = "";

    /**
     * TOOL_BAR_ID is also the anchor of the caption's BELOW rule, so the toolbar has to keep this
     * id for the caption to sit under it.
     */
    private int CAMERA_PREVIEW_ID = 500;
    private int TOOL_BAR_ID = 503;
    /**
     * Passed to requestPermissions, so the host activity can match the permission result it
     * receives against this code.
     */
    public static final int PERMISSION_SEND_CAMERA_RQ = 501;

    public static final int CAMERA_PREVIEW_IMAGE = 502;

    /**
     * Pixel sizes used by the branch for API levels below R, for both the preview and its white
     * backing.
     */
    public static final int CAMERA_PREVIEW_WIDTH_DROID12_ABOVE = 595;
    public static final int CAMERA_PREVIEW_HEIGHT_DROID12_ABOVE = 355;

    /**
     * Pixel sizes used when SDK_INT is TIRAMISU or higher.
     */
    public static final int CAMERA_PREVIEW_WIDTH_DROID13_ABOVE = 900;
    public static final int CAMERA_PREVIEW_HEIGHT_DROID13_ABOVE = 580;

    /**
     * Reset by capturePhoto and set by the cancel button; the delayed capture runnable reads it,
     * so a cancel inside the 5 second wait stops the photo from being taken.
     */
    private boolean isCancelled = false;

    /**
     * The error and success paths call this without a null check, so it is expected to be set
     * before capturePhoto; only the cancel button falls back to removing the view when it is null.
     */
    public CameraControlInterface cameraInterfaceDelegate;
    private Activity parentActivity;
    private PASystem parentSystemInstance;

    /**
     * takePicture delivers its in-memory callback on this single thread, so decoding runs off the
     * main looper.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private Executor imageAnalyzerExecutor = Executors.newSingleThreadExecutor();

    private RelativeLayout customView;
    private PreviewView previewView;
    /**
     * These four fields are filled during setup and binding, and removeCameraView sets each of
     * them back to null.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ImageCapture imageCapture;
    private ProcessCameraProvider cameraProvider;

    public CameraControl(PASystem parent) {
        this.parentSystemInstance = parent;
    }

    /**
     * Records the request and the activity, then posts everything else to the main looper. The
     * catch below only covers the posting, not the work inside the posted runnable.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    void capturePhoto(String documentType, String position, Activity activity) {
        try {

            // Clears a cancel left over from an earlier attempt, which would otherwise skip this
            // capture.
            this.isCancelled = false;

            // A null activity ends the call with only a debug log and no delegate callback.
            if (activity == null) {
                Log.d(LOG_TAG, "Parent activity - not set");
                return;
            }

            this.parentActivity = activity;
            this.documentType = documentType;
            this.documentPosition = position;

            Handler mainHandlerRQ = new Handler(parentActivity.getMainLooper());
            mainHandlerRQ.post(new Runnable() {
                @Override
                public void run() {

                    // checkForPermissions starts the system request and returns false while the
                    // permission is missing, so this attempt fails at once and the caller has to
                    // start again after the grant.
                    if (ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (checkForPermissions() != true) {
                            cameraInterfaceDelegate.didFailWithError("Camera permissions not granted", CameraControl.this.documentType, documentPosition);
                            return;
                        }
                    }

                    // Order matters: setupCameraSession returns early without previewView from
                    // this step. takePhoto only schedules the capture, and the capture reads
                    // imageCapture, which bindPreview sets later on the main executor.
                    setupCamera(); //phase1 - instantiate and place the preview, the custom toolbar and the caption

                    //phase2 - bind the camera to the preview
                    setupCameraSession(); //set the camera properties

                    takePhoto();
                }
            });
        }
        catch(RuntimeException oCamErr) {
            PASystem.paLog(LOG_TAG, "capturePhoto - Exception: " + oCamErr.getMessage());
        }
    }

    /**
     * Builds the overlay tree: a dark gray full-screen layout holding a container with a white
     * backing, the centered PreviewView, the toolbar and the caption. It is added with
     * addContentView, so it lies over the activity's existing content rather than replacing it.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private void setupCamera() {

        try {

            PASystem.paLog(LOG_TAG, "setupCamera - IN");

            Activity activity = this.parentActivity;

            // primary layout parent
            customView = new RelativeLayout(activity);
            customView.setBackgroundColor(Color.DKGRAY);
            RelativeLayout.LayoutParams customLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            customView.setLayoutParams(customLayoutParams);

            RelativeLayout previewContainer = new RelativeLayout(customView.getContext());
            RelativeLayout.LayoutParams previewContainerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            previewContainer.setLayoutParams(previewContainerParams);

            RelativeLayout.LayoutParams paWhiteBackgroundLayoutParams;

            TextView paWhiteBackground = new TextView(activity);
            paWhiteBackground.setBackgroundColor(Color.WHITE);
            // The backing is larger than the preview in each branch and both are centered, which
            // leaves a white frame; for example 910x590 against 900x580 gives 5 px per side, and
            // 600x360 against 595x355 gives 2.5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                paWhiteBackgroundLayoutParams = new RelativeLayout.LayoutParams(
                        CAMERA_PREVIEW_WIDTH_DROID13_ABOVE + 10,
                        CAMERA_PREVIEW_HEIGHT_DROID13_ABOVE + 10
                );
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                paWhiteBackgroundLayoutParams = new RelativeLayout.LayoutParams(
                        830 + 5,
                        530 + 5
                );
            } else {
                paWhiteBackgroundLayoutParams = new RelativeLayout.LayoutParams(
                        CAMERA_PREVIEW_WIDTH_DROID12_ABOVE + 5,
                        CAMERA_PREVIEW_HEIGHT_DROID12_ABOVE + 5
                );
            }
            paWhiteBackgroundLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            paWhiteBackground.setLayoutParams(paWhiteBackgroundLayoutParams);
            previewContainer.addView(paWhiteBackground);

            PASystem.paLog(LOG_TAG, "PreviewView - Instantiating - Now");
            previewView = new PreviewView(activity);
            // The same id is set on every call, which works because each overlay is removed before
            // a new one is built.
            previewView.setId(CAMERA_PREVIEW_ID);

            RelativeLayout.LayoutParams previewLayoutParams;

            //is Android 13 or above being used?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PASystem.paLog(LOG_TAG, "setupCamera - Preview rectangle set for Android 13");
                previewLayoutParams = new RelativeLayout.LayoutParams(
                        CAMERA_PREVIEW_WIDTH_DROID13_ABOVE,
                        CAMERA_PREVIEW_HEIGHT_DROID13_ABOVE
                );
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                previewLayoutParams = new RelativeLayout.LayoutParams(
                    825,
                    525
                );
            }
            else {
                PASystem.paLog(LOG_TAG, "setupCamera - Preview rectangle set for Android 12");
                previewLayoutParams = new RelativeLayout.LayoutParams(
                    CAMERA_PREVIEW_WIDTH_DROID12_ABOVE,
                    CAMERA_PREVIEW_HEIGHT_DROID12_ABOVE
                );
            }

            previewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            previewView.setLayoutParams(previewLayoutParams);
            previewView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            previewView.setVisibility(View.VISIBLE);
            previewContainer.addView(previewView);
            PASystem.paLog(LOG_TAG, "PreviewView - Instantiation - Complete");

            // The toolbar is added to the container before the caption, and the caption is placed
            // relative to its id.
            Toolbar customToolbar = createCustomToolbar(activity);
            previewContainer.addView(customToolbar);

            TextView captionText = createCaptionMessage(activity);
            previewContainer.addView(captionText);

            customView.addView(previewContainer);
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            // removeCameraView later detaches this view from whatever parent addContentView gave
            // it.
            parentActivity.addContentView(customView,overlayParams);
        }
        catch(RuntimeException oCamErr) {
            PASystem.paLog(LOG_TAG, "setupCamera - Exception: " + oCamErr.getMessage());
        }
    }

    /**
     * getInstance returns a future; the listener runs on the main executor after the future
     * completes and binds the use cases there.
     */
    private void setupCameraSession() {

        try {

            PASystem.paLog(LOG_TAG, "setupCameraSession - IN");

            if (previewView == null) {
                PASystem.paLog(LOG_TAG, "setupCameraSession - Preview not set");
                return;
            }

            cameraProviderFuture = ProcessCameraProvider.getInstance(parentActivity);

            cameraProviderFuture.addListener(new Runnable() {
                @SuppressLint("UnsafeOptInUsageError")
                @Override
                public void run() {
                    try {

                        // The future is already complete when the listener runs, so get returns
                        // without waiting.
                        cameraProvider = cameraProviderFuture.get();
                        bindPreview(cameraProvider);
                    }
                    catch(ExecutionException | InterruptedException ex) {
                        PASystem.paLog(LOG_TAG, "setupCameraSession1 - Exception: " + ex.getMessage());
                    }
                }
            }, ContextCompat.getMainExecutor(parentActivity));


        }
        catch(RuntimeException oCamErr) {
            PASystem.paLog(LOG_TAG, "setupCameraSession2 - Exception: " + oCamErr.getMessage());
        }
    }

    /**
     * Binds a 4:3 preview, a JPEG capture and an analysis use case to the back camera through one
     * UseCaseGroup, so all three share the view port's crop.
     */
    void bindPreview(ProcessCameraProvider cameraProvider) {

        try {
            // Drops use cases from any earlier session so the new group can bind to the camera.
            cameraProvider.unbindAll();

            Preview preview = new Preview.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .build();

            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build();

            // Quality 100 is the highest JPEG setting, and the rotation comes from the display
            // showing the preview.
            imageCapture = new ImageCapture.Builder()
                    .setJpegQuality(100)
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .setTargetRotation(previewView.getDisplay().getRotation())
                    .build();

            PASystem.paLog(LOG_TAG, "setSurfaceProvider - called!");
            if (previewView != null) {
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }

            ImageAnalysis analysis = new ImageAnalysis.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .setTargetRotation(previewView.getDisplay().getRotation())
                    .build();

            // The view port takes the preview's laid-out pixel size; for example 825x525 gives a
            // ratio of 825:525.
            Rational rational = new Rational(previewView.getWidth(),
                    previewView.getHeight());

            // FILL_START fills the view port and keeps the start edge when cropping.
            ViewPort viewPort = new ViewPort.Builder(rational, preview.getTargetRotation())
                    .setScaleType(ViewPort.FILL_START)
                    .build();

            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                    .setViewPort(viewPort)
                    .addUseCase(preview)
                    .addUseCase(imageCapture)
                    .addUseCase(analysis)
                    .build();

            // The activity must be a LifecycleOwner; otherwise the cast throws, and the catch
            // below reports it like any binding failure.
            cameraProvider.bindToLifecycle((LifecycleOwner) parentActivity, cameraSelector, useCaseGroup);
        }
        catch(Exception oCamError) {
            PASystem.paLog(LOG_TAG, "bindPreview - Exception: " + oCamError.getMessage());
            // Without a bound camera no capture can follow, so the attempt ends here.
            cameraInterfaceDelegate.didFailWithError(oCamError.getMessage(), documentType, documentPosition);
            // After reporting the failure, the overlay and any partial binding are torn down.
            removeCameraView();
        }
    }

    /**
     * The toolbar is black and as tall as the caption row. It holds the title and the cancel
     * button, whose listener sets isCancelled.
     */
    private Toolbar createCustomToolbar(Activity activity) {
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(TOOL_BAR_ID);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                PASystem.getActionBarHeight(activity)
        );

        layoutParams.addRule(RelativeLayout.ALIGN_TOP);
        toolbar.setBackgroundColor(Color.BLACK);

        TextView toolbarTitle = createToolbarTitle(activity);
        toolbar.addView(toolbarTitle);

        Button cancelButton = createCustomButton(activity);
        toolbar.addView(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PASystem.paLog(LOG_TAG, "Cancelled pressed by user!");

                // Set before the callback so a pending delayed capture sees it and skips the
                // photo.
                isCancelled = true;

                // With a delegate, closing the overlay is left to the delegate; without one, the
                // view removes itself here.
                if (cameraInterfaceDelegate != null) {
                    cameraInterfaceDelegate.didClickCancel(documentType, documentPosition);
                }
                else {
                    removeCameraView();
                }
            }
        });

        toolbar.setLayoutParams(layoutParams);
        toolbar.setVisibility(View.VISIBLE);
        return toolbar;
    }

    /**
     * For example, documentType "ScanCard" and position "front" give "Position front of your card
     * to scan it"; any other type says document. A null documentType throws inside the try, and
     * the view is returned without text or layout rules.
     */
    private TextView createCaptionMessage(Activity activity) {

        TextView captionText = new TextView(activity);

        try {

            String typeOfDocument = "card";

            if (documentType.compareToIgnoreCase("scancard") != 0) {
                typeOfDocument = "document";
            }

            String displayCaption = ("Position " + documentPosition + " of your " + typeOfDocument + " to scan it");

            RelativeLayout.LayoutParams captionMessageLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    PASystem.getActionBarHeight(activity)
            );

            // This rule resolves only because the toolbar with TOOL_BAR_ID is a sibling in the
            // same RelativeLayout.
            captionMessageLayoutParams.addRule(RelativeLayout.BELOW, TOOL_BAR_ID);
            captionText.setGravity(Gravity.CENTER);
            captionText.setTypeface(Typeface.SANS_SERIF);
            captionText.setLayoutParams(captionMessageLayoutParams);
            captionText.setBackgroundColor(Color.TRANSPARENT);
            captionText.setTextSize(16);
            captionText.setText(displayCaption);
            captionText.setTextColor(Color.WHITE);

        }
        catch(Exception ex) {
            PASystem.paLog(LOG_TAG, "createCaptionMessage - Exception: " + ex.getMessage());
        }

        return captionText;
    }

    /**
     * Every field is checked for null, so a second call finds nothing to do. The handler needs
     * parentActivity from capturePhoto; if it is unset, the failure is only logged.
     */
    public void removeCameraView() {
        try {

            Log.d(LOG_TAG, "removeCameraView - CALLED");

            // The views and the camera are torn down on the main looper, and the overlay leaves
            // the content view.
            Handler mainHandlerRQ = new Handler(parentActivity.getMainLooper());
            mainHandlerRQ.post(new Runnable() {
                @Override
                public void run() {

                    // The camera is unbound before the provider reference is dropped.
                    if (cameraProvider != null) {
                        cameraProvider.unbindAll();
                        cameraProvider = null;
                    }

                    // Once this is null, a delayed capture that has not fired yet finds no
                    // ImageCapture and does nothing.
                    if (imageCapture != null) {
                        imageCapture = null;
                    }

                    if (cameraProviderFuture != null) {
                        cameraProviderFuture = null;
                    }

                    if (previewView != null) {
                        previewView = null;
                    }

                    // The view is hidden first, then detached from its parent, then dropped.
                    if (customView != null) {
                        customView.setVisibility(View.GONE);
                        if (customView.getParent() != null) {
                            ((ViewGroup) customView.getParent()).removeView(customView);
                        }
                        customView = null;
                    }
                }
            });
        }
        catch(Exception ex) {
            PASystem.paLog(LOG_TAG,"removePlaidView - Exception :" + ex.toString());
        }
    }

    /**
     * Builds the 84x84 pixel cancel button at the toolbar's end, with the system close icon and a
     * text "X" if the icon is missing.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private Button createCustomButton(Activity activity) {

        Button button = new Button(activity);

        try {
            // Create layoutParams with the desired alignment rules
            Toolbar.LayoutParams layoutParams =
                    new Toolbar.LayoutParams(
                            Toolbar.LayoutParams.WRAP_CONTENT,
                            Toolbar.LayoutParams.WRAP_CONTENT
                    );
            // These fixed pixel sizes replace the WRAP_CONTENT values passed to the constructor.
            layoutParams.width = 84;
            layoutParams.height = 84;

            Drawable buttonDrawable;
            layoutParams.gravity = Gravity.END;

            button.setTypeface(Typeface.SANS_SERIF);
            button.setLayoutParams(layoutParams);
            button.setBackgroundColor(Color.BLACK);

            // getDrawable here is the older Resources call, which the class-level lint suppression
            // covers.
            buttonDrawable = button.getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);

            if (buttonDrawable != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);
            }
            else {
                button.setText("X");
                button.setTextSize(20);
                button.setBackgroundColor(Color.BLACK);
            }
        }
        catch (NullPointerException oButtonEx) {
            // On a null pointer the button still comes back usable, with a white "X" and no icon.
            PASystem.paLog(LOG_TAG, "Exception createCustomButton" + oButtonEx.toString());

            button.setText("X");
            button.setTextSize(18);
            button.setTextColor(Color.WHITE);
        }
        return button;
    }

    /**
     * Returns a black centered title, "Scan Card" for the "scancard" type in any case and "Scan
     * Document" otherwise; on an exception the view comes back without text.
     */
    private TextView createToolbarTitle(Activity activity) {

        TextView titleView = new TextView(activity);

        try {
            String title = "Scan Card";

            if (documentType.compareToIgnoreCase("scancard") != 0) {
                title = "Scan Document";
            }

            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.MATCH_PARENT,
                    Toolbar.LayoutParams.WRAP_CONTENT
            );
            titleView.setGravity(Gravity.CENTER);
            titleView.setTypeface(Typeface.SANS_SERIF);
            titleView.setLayoutParams(layoutParams);
            titleView.setBackgroundColor(Color.BLACK);
            titleView.setTextSize(18);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
        }
        catch(Exception ex) {
            PASystem.paLog("createToolbarTitle", "Exception: " + ex.getMessage());
        }
        return titleView;
    }

    /**
     * Posts the capture to the main looper with a 5000 ms delay. When it fires, one in-memory
     * picture is taken and its result is handled on the executor thread.
     */
    public void takePhoto() {
        try {

            Handler mainLoopHandler = new Handler(Looper.getMainLooper());

            mainLoopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The photo is taken only when binding has produced imageCapture and the user
                    // has not pressed cancel during the wait.
                    if ((imageCapture != null) && (!isCancelled)) {

                        imageCapture.takePicture(executor, new ImageCapture.OnImageCapturedCallback() {
                            @Override
                            public void onCaptureSuccess(@NonNull ImageProxy image) {
                                try {

                                    // For the in-memory JPEG capture, plane 0 holds the compressed
                                    // bytes that BitmapFactory decodes below.
                                    ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                                    if (byteBuffer == null) {
                                        return;
                                    }
                                    ((Buffer) byteBuffer).rewind();

                                    // The array is sized to the buffer's limit, so after the
                                    // rewind the whole capture from position 0 is copied.
                                    byte[] byteArray = new byte[byteBuffer.limit()];
                                    byteBuffer.get(byteArray, 0, byteArray.length);

                                    Bitmap bmpImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, null);
                                    // The default callback implementation closes the image, which
                                    // is done only after its bytes have been copied out.
                                    super.onCaptureSuccess(image);

                                    if (bmpImage != null) {
                                        // Cropping, rotating and the delegate call run on
                                        // PASystem's handler thread instead of the capture
                                        // executor.
                                        parentSystemInstance.threadHandlerRQ().post(new Runnable() {
                                            @Override
                                            public void run() {

                                                // If cropping fails and returns null, the full
                                                // decoded image is rotated instead.
                                                Bitmap cropImageFrame = cropBMPImageToPreviewRect(bmpImage);

                                                Bitmap imageToReturn;

                                                if (cropImageFrame != null) {
                                                    imageToReturn =  rotateImage(cropImageFrame, 90);
                                                }
                                                else {
                                                    imageToReturn =  rotateImage(bmpImage, 90);
                                                }

                                                // A failed rotation returns null, and then no
                                                // delegate call is made, but the overlay is still
                                                // removed.
                                                if (imageToReturn != null) {
                                                    PASystem.paLog(LOG_TAG, "takePhoto - FIRING didFinishTakingPhoto!");
                                                    cameraInterfaceDelegate.didFinishTakingPhoto(imageToReturn, documentType, documentPosition);
                                                }

                                                removeCameraView();
                                                PASystem.paLog(LOG_TAG, "takePhoto - Returning from inside thread");

                                            }
                                        });

                                        // Returning here skips the removal below, since the posted
                                        // runnable does it.
                                        PASystem.paLog(LOG_TAG, "takePhoto - BMP IMAGE FOUND - RETURNING FLOW!");
                                        return;
                                    }
                                }
                                catch (RuntimeException camExc) {
                                    PASystem.paLog(LOG_TAG, "takePhoto - Exception: " + camExc.getMessage());
                                }

                                // Reached when the bitmap fails to decode or an exception occurs;
                                // the overlay is removed without any delegate callback.
                                PASystem.paLog(LOG_TAG, "takePhoto - COMPLETE, Removing CameraView Now!");
                                removeCameraView();
                            }

                            @Override
                            public void onError(@NonNull ImageCaptureException exception) {
                                super.onError(exception);
                                PASystem.paLog(LOG_TAG, "takePhoto - Exception: " + exception.getMessage());
                                cameraInterfaceDelegate.didFailWithError(exception.getMessage(), documentType, documentPosition);
                                removeCameraView();
                            }
                        });
                    }
                    else {
                        if (isCancelled) {
                            PASystem.paLog(LOG_TAG, "Cancelled by user - ignoring image capture!");
                        }
                    }
                }
            }, 5000);

        }
        catch(RuntimeException camExc) {
            PASystem.paLog(LOG_TAG, "takePhoto - Exception: " + camExc.getMessage());
        }
    }

    /**
     * Keeps a full-height strip starting at x=80 that is half the width minus 200 wide; a
     * 4032x3024 image gives 1816x3024. When the width is 400 or less, the strip width is not
     * positive, createBitmap throws, and null is returned.
     */
    Bitmap cropBMPImageToPreviewRect(Bitmap bmpImage) {
        Bitmap croppedImage = null;
        try {
            croppedImage = Bitmap.createBitmap(bmpImage, 80, 0, (bmpImage.getWidth() / 2) - 200, bmpImage.getHeight());
        }
        catch (Exception oImgEx) {
            Log.d(LOG_TAG, "cropBMPImageToPreviewRect - Exception: " + oImgEx.getMessage());
        }
        return croppedImage;
    }

    /**
     * The 90 degree turn swaps the dimensions, so 1816x3024 becomes 3024x1816. Filtering is on,
     * and any failure returns null.
     */
    Bitmap rotateImage(Bitmap source, int degrees) {
        if (source == null) {
            return null;
        }

        Bitmap image = null;

        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            image = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        catch (Exception oImgEx) {
            Log.d(LOG_TAG, "rotateImage - Exception: " + oImgEx.getMessage());
        }

        return image;
    }

    /**
     * Returns true only when the camera permission is already granted. Otherwise it starts the
     * asynchronous request with code 501 and returns false at once, before the user answers;
     * exceptions also give false.
     */
    public boolean checkForPermissions() {
        try {

            if (ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Log when the user has already denied this permission before
                if (ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, Manifest.permission.CAMERA)) {
                    PASystem.paLog(LOG_TAG, "Permission denied earlier - Ask again");
                }

                // request permission
                ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.CAMERA}, PERMISSION_SEND_CAMERA_RQ);

                return false;
            }

            return true;
        }
        catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "checkForPermissions Exception: " + ex.getMessage());
            return false;
        }
    }
}
