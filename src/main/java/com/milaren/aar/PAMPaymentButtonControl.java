/*
 * Builds a payment button in code as a fixed-size RelativeLayout with three children. A
 * transparent Button at the top shows the title from getButtonTitleText, an apply-now label sits
 * below it, and a card image loaded from the app assets sits at the bottom right. The style enum
 * sets the colors and background, and the type enum plus the cashback amount set the title. The
 * constructor does all of this in createCustomControl, which catches and logs any exception, so a
 * failure leaves a partly built view instead of throwing.
 */
package com.milaren.aar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class PAMPaymentButtonControl extends RelativeLayout {

    /**
     * Raw pixels: the layout params use these numbers without density scaling, so the control's
     * physical size differs across screens.
     */
    int paymentButtonWidth = 680;
    int paymentButtonHeight = 120;
    Button paymentButton;
    private static final String LOG_TAG = "PAMButtonControl";

    /**
     * The children use fixed ids 112 and 113. The label's BELOW rule and the image's ALIGN_RIGHT
     * rule find their anchors by these ids, so the ids must stay distinct within this layout.
     */
    public static final int PAYMENT_BTN_CTRL_ID = 111;

    public PAMPaymentButtonControl(Activity activity, int cashbackAmount, PAMButtonType btnType, PAMButtonStyle btnStyle) {
        super(activity);
        this.createCustomControl(activity, cashbackAmount, btnType, btnStyle);
    }

    void createCustomControl(Activity activity, int cashbackAmount, PAMButtonType btnType, PAMButtonStyle btnStyle){
        try
        {
            this.setId(PAYMENT_BTN_CTRL_ID);
            this.setOnClickListener(this.onPaymentButtonControlClicked());
            this.setLayoutParams(new RelativeLayout.LayoutParams(paymentButtonWidth, paymentButtonHeight));
            // This default blue is what remains for the blue style, because the branches below
            // handle only black, white and whiteOutline.
            this.setBackgroundColor(Color.rgb(0, 115, 229));

            //Initialize button property and add to main view
            paymentButton = new Button(activity);
            paymentButton.setId(112);
            // The title height is fixed at 50 px while its width wraps the text.
            RelativeLayout.LayoutParams paymentButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 50);
            paymentButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            paymentButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            paymentButton.setLayoutParams(paymentButtonParams);
            paymentButton.setBackgroundColor(Color.TRANSPARENT);
            paymentButton.setTextColor(Color.WHITE);
            paymentButton.setAllCaps(false);
            paymentButton.setText(this.getButtonTitleText(cashbackAmount, btnType));
            paymentButton.setGravity(Gravity.TOP);
            paymentButton.setPadding(0, 0, 0, 0);
            if(btnStyle == PAMButtonStyle.black) {
                this.setBackgroundColor(Color.BLACK);
                paymentButton.setTextColor(Color.WHITE);
            } else if (btnStyle == PAMButtonStyle.white) {
                this.setBackgroundColor(Color.WHITE);
                paymentButton.setShadowLayer(1, 0, 1, Color.BLACK);
                paymentButton.setTextColor(Color.BLACK);
            } else if (btnStyle == PAMButtonStyle.whiteOutline) {
                paymentButton.setTextColor(Color.BLACK);
                paymentButton.setShadowLayer(1, 0, 1, Color.BLACK);
                GradientDrawable outlineDrawable = new GradientDrawable();
                outlineDrawable.setShape(GradientDrawable.RECTANGLE);
                outlineDrawable.setStroke(5, Color.BLACK);
                outlineDrawable.setColor(Color.WHITE);
                this.setBackground(outlineDrawable);
            }

            //Add apply now TextView
            TextView applyNowLabel = new TextView(activity);
            applyNowLabel.setId(113);
            LayoutParams applyLabelParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            applyLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // BELOW works only because paymentButton already has its id set above.
            applyLabelParams.addRule(BELOW, paymentButton.getId());
            applyNowLabel.setLayoutParams(applyLabelParams);
            applyNowLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            applyNowLabel.setTypeface(Typeface.SANS_SERIF);
            applyNowLabel.setBackgroundColor(Color.TRANSPARENT);
            applyNowLabel.setTextSize(16);
            applyNowLabel.setText("APPLY NOW!");
            applyNowLabel.setTextColor(Color.RED);
            applyNowLabel.setShadowLayer(2, 0, 1, Color.RED);

            //Add credit card image view
            ImageView cardImageView = new ImageView(activity);
            // If the asset cannot be opened, getImageFile logs and returns null, and the image
            // view stays empty.
            Bitmap cardBitMap = getImageFile(activity, "img_cc.png");
            if(cardBitMap != null)
                cardImageView.setImageBitmap(cardBitMap);
            RelativeLayout.LayoutParams cardImageParams = new RelativeLayout.LayoutParams(160, 80);
            cardImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The label matches the parent's width, so aligning to its right edge puts the image
            // at the control's right side.
            cardImageParams.addRule(RelativeLayout.ALIGN_RIGHT, applyNowLabel.getId());
            cardImageView.setLayoutParams(cardImageParams);
            cardImageView.setAdjustViewBounds(true);
            cardImageView.setBackgroundColor(Color.TRANSPARENT);
            cardImageView.setPadding(10,20, 10,0);

            //Add views
            this.addView(paymentButton, paymentButtonParams);
            this.addView(applyNowLabel, applyLabelParams);
            this.addView(cardImageView, cardImageParams);
        } catch (Exception e) {
            Log.d(LOG_TAG, "createCustomControl Exception: "+ e.getMessage());
        }
    }

    /**
     * Clicking the container only writes a debug log and starts nothing else.
     */
    View.OnClickListener onPaymentButtonControlClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "onPaymentButtonClicked - Internal - YES");
            }
        };
    }

    /**
     * Returns null when the asset cannot be opened or when BitmapFactory cannot decode it.
     */
    public Bitmap getImageFile(Activity activity, String fileName){
        Bitmap bitmap = null;
        try {
            InputStream imageStream = activity.getAssets().open(fileName);
            if(imageStream != null)
                bitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
        } catch (IOException e)
        {
            Log.d(LOG_TAG, "getImageFile - Exception: "+e. getMessage());
        }
        return bitmap;
    }
    /**
     * Returns null for a null path, and also when opening the asset throws, since that IOException
     * is swallowed.
     */
    public static Drawable getImageFromAssets(Context context, String imageFilePath) {
        if(imageFilePath == null) return null;
        Drawable drawable = null;
        InputStream imageStream;
        try {
            imageStream = context.getAssets().open(imageFilePath);
            // load image as Drawable
            drawable = Drawable.createFromStream(imageStream, imageFilePath);
            imageStream.close();
        } catch (IOException ignored) { }
        return drawable;
    }

    /**
     * Maps a style to a color: white and whiteOutline give white, black gives black, and blue
     * gives Color.BLUE, which is not the rgb(0, 115, 229) that createCustomControl paints.
     */
    int getCustomViewBackgroundColor(PAMButtonStyle buttonStyle)
    {
        int backgroundColor = Color.BLUE;
        if(buttonStyle == PAMButtonStyle.white || buttonStyle == PAMButtonStyle.whiteOutline) {
            backgroundColor = Color.WHITE;
        } else if(buttonStyle == PAMButtonStyle.black) {
            backgroundColor = Color.BLACK;
        }
        return backgroundColor;
    }
    /**
     * Book, Buy, Order and Rent put their own word in front of the fixed suffix, and Pay uses the
     * default title. A positive amount appends a cashback part: for example, amount 5 adds " & Get
     * $5". Zero or a negative amount adds nothing.
     */
    String getButtonTitleText(int amount, PAMButtonType buttonType)
    {
        String msg;
        if( buttonType == PAMButtonType.Book ||
                buttonType == PAMButtonType.Buy ||
                buttonType == PAMButtonType.Order ||
                buttonType == PAMButtonType.Rent)
        {
            msg = buttonType.toString() + " with Brightwage";
        }
        else
        {
            msg = "Pay with Brightwage";
        }
        if(amount > 0)
        {
            msg += " & Get $"+amount;
        }
        return msg;
    }
    public enum PAMButtonStyle {
        white,
        whiteOutline,
        black,
        blue
    }
    /**
     * Each toString override returns the same text as the constant's name, so the button title
     * shows exactly these words.
     */
    public enum PAMButtonType
    {
        Buy {
            public String toString() {
                return "Buy";
            }
        },
        Book {
            public String toString() {
                return "Book";
            }
        },
        Order {
            public String toString() {
                return "Order";
            }
        },
        Rent {
            public String toString() {
                return "Rent";
            }
        },
        Pay {
            public String toString() {
                return "Pay";
            }
        }
    }
}
