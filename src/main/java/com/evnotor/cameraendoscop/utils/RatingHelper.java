/*
 * Shows a five-star rating dialog. Tapping three or more stars records a rated flag, opens the
 * app's store page and closes the dialog. One or two stars instead reveal a submit button, which
 * records the same flag, thanks the user and closes without opening the store. The flag is written
 * to the "rate_pref" preferences under KEY_RATED. This class writes it but never reads it back.
 */
package com.evnotor.cameraendoscop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.cameraendoscop.R;

public class RatingHelper {

    public static final String PREF_NAME  = "rate_pref";
    public static final String KEY_RATED  = "already_rated";

    /**
     * This field is static, so all dialogs share it. It is reset to 0 each time a dialog is shown.
     */
    private static int selectedRating = 0;

    public static void showCustomRatingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setCancelable(true);

        if (dialog.getWindow() != null) {
            // A transparent window background means only the layout's own background is drawn, and
            // MATCH_PARENT stretches the dialog to the screen width.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );
        }

        ImageView b1 = dialog.findViewById(R.id.star1);
        ImageView b2 = dialog.findViewById(R.id.star2);
        ImageView b3 = dialog.findViewById(R.id.star3);
        ImageView b4 = dialog.findViewById(R.id.star4);
        ImageView b5 = dialog.findViewById(R.id.star5);
        TextView btnSubmit = dialog.findViewById(R.id.btnSubmitRating);
        TextView btnLater  = dialog.findViewById(R.id.btnNotNow);

        // Order matters here: index i is star i+1, and the fill loop below relies on that.
        ImageView[] stars = {b1, b2, b3, b4, b5};
        selectedRating = 0;

        for (int i = 0; i < 5; i++) {
            // The value is copied into a final local because the lambda needs an effectively final
            // value, and i keeps changing.
            final int rating = i + 1;
            stars[i].setOnClickListener(v -> {
                selectedRating = rating;

                for (int j = 0; j < stars.length; j++) {
                    // For example, rating 3 fills stars 0 to 2 and empties stars 3 and 4.
                    stars[j].setImageResource(j < rating
                            ? R.drawable.ic_star_filled
                            : R.drawable.ic_star_empty);
                }

                if (rating >= 3) {
                    activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                            .edit().putBoolean(KEY_RATED, true).apply();

                    try {
                        // The market: link targets the Play Store app. If no app handles it, the
                        // https link opens the same page instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + activity.getPackageName())));
                    }
                    // The dialog is dismissed only after the store has been launched, and only in
                    // this branch.
                    dialog.dismiss();

                } else {
                    // Low rating: show the submit button instead of opening the store
                    btnSubmit.setVisibility(View.VISIBLE);
                    // A low tap only shows the button. Tapping a higher star afterwards still
                    // takes the store branch.
                    btnSubmit.setText(R.string.rating_submit);
                }
            });
        }

        // "Not now" closes the dialog without writing KEY_RATED.
        btnLater.setOnClickListener(v -> dialog.dismiss());

        btnSubmit.setOnClickListener(v -> {
            // This is the same flag as the high-rating path, so a submitted low rating also counts
            // as rated.
            activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit().putBoolean(KEY_RATED, true).apply();
            Toast.makeText(activity, R.string.rating_thanks, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        dialog.show();
    }
}
