package com.milaren.aar;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a payment card's number and expiry date from a photo with ML Kit text recognition and
 * reports through creditcardInterfaceDelegate, which must be set before scanning.
 */
public class CreditcardControl {

    private static final String LOG_TAG = "CreditcardControl";

    /**
     * 13 to 19 digits, optionally grouped by single spaces or hyphens, as card numbers are printed.
     */
    private static final Pattern CARD_NUMBER = Pattern.compile("(?<!\\d)\\d(?:[ -]?\\d){12,18}(?!\\d)");
    /**
     * MM/YY or MM/YYYY.
     */
    private static final Pattern EXPIRY_DATE = Pattern.compile("(?<!\\d)(0[1-9]|1[0-2])\\s?/\\s?(\\d{4}|\\d{2})(?!\\d)");

    public interface CreditcardControlInterface {
        void didFinishRecognization(Map<String, String> scannedFields, Bitmap image, String documentType, String orientation);
        void didFailWithError(String error, String documentType, String orientation);
    }

    public CreditcardControlInterface creditcardInterfaceDelegate;

    public CreditcardControl() {
    }

    /**
     * Returns at once; the result arrives on the main thread. A photo with no readable card text
     * still finishes, with the fields that were found.
     */
    void getCreditcardFields(final String documentType, final String orientation, final Bitmap image) {
        try {
            TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                    .process(InputImage.fromBitmap(image, 0))
                    .addOnSuccessListener(new OnSuccessListener<Text>() {
                        @Override
                        public void onSuccess(Text text) {
                            creditcardInterfaceDelegate.didFinishRecognization(getCardFields(text.getText()), image, documentType, orientation);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            PASystem.paLog(LOG_TAG, "getCreditcardFields - Exception: " + e.getMessage());
                            creditcardInterfaceDelegate.didFailWithError("Could not read card text: " + e.getMessage(), documentType, orientation);
                        }
                    });
        } catch (Exception e) {
            PASystem.paLog(LOG_TAG, "getCreditcardFields - Exception: " + e.getMessage());
            creditcardInterfaceDelegate.didFailWithError("Could not read card text: " + e.getMessage(), documentType, orientation);
        }
    }

    /**
     * The first run of 13 to 19 digits that passes the card check digit (Luhn) goes under
     * "card-number", without spaces; the first MM/YY date under "expiration-date" as MM/YY. A
     * field that is not found is left out.
     */
    static Map<String, String> getCardFields(String cardText) {
        Map<String, String> fields = new HashMap<String, String>();
        Matcher number = CARD_NUMBER.matcher(cardText);
        while (number.find() && !fields.containsKey("card-number")) {
            // Digits printed after the number on its line, such as an expiry month, form groups of
            // their own, so the number is the shortest run of whole groups that passes the check.
            String digits = "";
            for (String group : number.group().split("[ -]")) {
                digits += group;
                if (digits.length() >= 13 && passesLuhnCheck(digits)) {
                    fields.put("card-number", digits);
                    break;
                }
            }
        }
        Matcher expiry = EXPIRY_DATE.matcher(cardText);
        if (expiry.find()) {
            String year = expiry.group(2);
            fields.put("expiration-date", expiry.group(1) + "/" + year.substring(year.length() - 2));
        }
        return fields;
    }

    private static boolean passesLuhnCheck(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
