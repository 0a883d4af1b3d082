/*
 * Profile screen that shows the player's name, level icon, per-category collection percentages,
 * current rank and the threshold of the next rank, plus an animated gold counter in the toolbar.
 * On creation it either starts a background profile sync or, when no name is stored, opens a name
 * dialog. The dialog's OK starts the chain NameConfirmListener, RegisterNameTask and
 * RegisterResultHandler, which later writes into textPlayerName and can reopen the dialog through
 * showNameDialog. The view fields are null until ButterKnife.bind runs in onCreate.
 */
package com.alvenor.hexchest;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;

import java.util.Locale;

public class ProfileActivity extends BaseActivity {
    @BindView(R.id.toolbar_action_left)
    ImageView actionLeft;

    @BindView(R.id.toolbar_action_right)
    ImageView actionRight;

    @BindView(R.id.toolbar_gold)
    TextView toolbarGold;

    @BindView(R.id.profile_name)
    TextView textPlayerName;
    @BindView(R.id.profile_icon)
    ImageView imagePlayerIcon;

    @BindView(R.id.profile_champions_percent)
    TextView textChampionsPercent;
    @BindView(R.id.profile_skins_percent)
    TextView textSkinsPercent;
    @BindView(R.id.profile_wards_percent)
    TextView textWardsPercent;
    @BindView(R.id.profile_icons_percent)
    TextView textIconsPercent;

    @BindView(R.id.profile_ranking_rank_name)
    TextView textCurrentRanking;
    @BindView(R.id.profile_ranking_rank_percent)
    TextView textCurrentRankingPercent;
    @BindView(R.id.profile_ranking_rank_icon)
    ImageView imageCurrentRanking;

    @BindView(R.id.profile_ranking_rank_next_name)
    TextView textNextRanking;
    @BindView(R.id.profile_ranking_rank_next_percent)
    TextView textNextRankingPercent;
    @BindView(R.id.profile_ranking_rank_next_icon)
    ImageView imageNextRanking;

    @BindView(R.id.profile_ranking_divider_mid)
    View viewDividerMid;

    @BindView(R.id.profile_ranking_rank_title)
    TextView textRankingTitle;

    @BindView(R.id.profile_ranking_rank_next)
    TextView textNextRankingTitle;

    /**
     * Fills every section synchronously from GameState and GameHelper; nothing here waits for the
     * sync thread, so it may still be running when these values are read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // Must follow setContentView, because the binding looks each id up in the inflated layout.
        ButterKnife.bind(this);

        actionLeft.setVisibility(View.GONE);

        String playerName = GameState.getInstance().getPlayerName();
        // An empty name means the player has not registered yet, so the name dialog replaces the
        // background sync. On that thread the service config is loaded only when profileUrl is
        // null or empty, and always before GameHelper.syncProfile() runs.
        if(playerName.isEmpty()) showNameDialog(); else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(GameApplication.profileUrl == null || GameApplication.profileUrl.isEmpty())
                        GameApplication.loadServiceConfig();
                    GameHelper.syncProfile();
                }
            }).start();
        }

        // Safe to call here because refreshCurrencies posts its work to the UI thread itself.
        refreshCurrencies();

        // On the dialog path this sets an empty name; RegisterResultHandler fills the view in
        // after a successful registration.
        textPlayerName.setText(GameState.getInstance().getPlayerName());

        // Categories 1 to 4 are shown with a literal percent sign through %%, so a value of 45
        // displays as 45%; Locale.ENGLISH keeps ASCII digits whatever the device locale.
        textChampionsPercent.setText(String.format(Locale.ENGLISH, "%1$d%%", GameHelper.collectionPercent(1)));
        textSkinsPercent.setText(String.format(Locale.ENGLISH, "%1$d%%", GameHelper.collectionPercent(2)));
        textWardsPercent.setText(String.format(Locale.ENGLISH, "%1$d%%", GameHelper.collectionPercent(3)));
        textIconsPercent.setText(String.format(Locale.ENGLISH, "%1$d%%", GameHelper.collectionPercent(4)));

        // A level of -1, or no drawable named icon_<level> (for example icon_12), leaves the icon
        // view as the layout set it.
        if(GameState.getInstance().getLevel() != -1)
        {
            Drawable circleDrawable = GameHelper.drawableByName(this, "icon_" + GameState.getInstance().getLevel());
            if(circleDrawable != null)
            {
                // The icon is rendered into a fixed 120 by 120 pixel bitmap, in raw pixels rather
                // than density-independent units.
                int size = 120;
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                circleDrawable.setBounds(0, 0, size, size);
                circleDrawable.draw(canvas);

                // Crop the icon to a circle
                Bitmap circleBitmap;
                if(bitmap == null) {
                    circleBitmap = null;
                } else {
                    circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas circleCanvas = new Canvas(circleBitmap);
                    Paint paint = new Paint();
                    Paint strokePaint = new Paint();
                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    paint.setAntiAlias(true);
                    paint.setColor(Color.BLACK);
                    strokePaint.setAntiAlias(true);
                    strokePaint.setColor(Color.BLACK);
                    strokePaint.setStrokeWidth(2.0F);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    circleCanvas.drawARGB(0, 0, 0, 0);
                    // The radius is width / 2.5, so for 120 pixels it is 48: a 96-pixel disc
                    // centred at (60, 60) with a 12-pixel transparent margin.
                    circleCanvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2.5F, paint);
                    // With SRC_IN the icon is kept only where the black disc already has alpha, so
                    // pixels outside the circle stay transparent and the disc colour is replaced
                    // by the icon.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    circleCanvas.drawBitmap(bitmap, rect, rect, paint);
                }
                imagePlayerIcon.setImageBitmap(circleBitmap);
            }
        }

        int rank = GameHelper.currentRank();
        imageCurrentRanking.setImageDrawable(GameHelper.rankIcon(this, rank));
        textCurrentRanking.setText(GameHelper.rankName(this, rank));
        textCurrentRankingPercent.setText(getString(R.string.profile_ranking_percent,
                GameHelper.collectionPercent(0)));

        // Rank 7 is treated as the top rank, so only lower ranks show a next rank.
        if(rank < 7) {
            imageNextRanking.setImageDrawable(GameHelper.rankIcon(this, rank + 1));
            textNextRanking.setText(GameHelper.rankName(this, rank + 1));

            // Maps the next rank to the overall percentage it needs: at rank 3 the next rank is 4,
            // so the text shows 40; only a negative rank falls outside the cases and shows 0.
            int percent = 0;
            switch(rank + 1)
            {
                case 1: percent = 1; break;
                case 2: percent = 10; break;
                case 3: percent = 20; break;
                case 4: percent = 40; break;
                case 5: percent = 70; break;
                case 6: percent = 90; break;
                case 7: percent = 100; break;
            }
            textNextRankingPercent.setText(getString(R.string.profile_ranking_next_percent, percent));
        }
        else
        {
            // At rank 7 or above, the next-rank column and its divider are set to GONE, so they
            // take no space in the layout.
            textNextRankingTitle.setVisibility(View.GONE);
            imageNextRanking.setVisibility(View.GONE);
            textNextRanking.setVisibility(View.GONE);
            textNextRankingPercent.setVisibility(View.GONE);
            viewDividerMid.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate when no name is stored, and again by RetryNameClickListener after a
     * rejected name, each time with a fresh EditText. The dialog cannot be dismissed by an outside
     * tap, and its cancel button finishes the activity.
     */
    final void showNameDialog()
    {
        // Set up the input
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lparams.setMargins(30, 15, 30, 0);

        TextView text = new TextView(this);
        text.setText(R.string.profile_name_set_desc);

        final EditText input = new EditText(this);
        input.setHint(R.string.profile_name_set_title);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the name at 20 characters by truncating it. The setText call re-enters this
                // method, but the new length is 20, so it stops after one round.
                if(s.toString().length() > 20)
                    input.setText(s.toString().substring(0, 20));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Rejects a whole insertion if any of its characters is not a Unicode letter or digit:
        // returning an empty string drops the insertion, and returning null keeps it unchanged.
        // Pasting "ab c" inserts nothing, while "abc" goes in whole.
        input.setFilters(new InputFilter[]
                { new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i))) {
                                return "";
                            }
                        }

                        return null;
                    }
                }});

        layout.addView(text, lparams);
        layout.addView(input, lparams);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_name_set_title);
        builder.setView(layout);

        // Passes the EditText itself, not its current text, so NameConfirmListener reads the value
        // when OK is pressed.
        builder.setPositiveButton(android.R.string.ok, new NameConfirmListener(this, input));
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProfileActivity.this.finish();
                ProfileActivity.this.overridePendingTransition(R.anim.slide_right_next, R.anim.slide_right_prev);
            }
        });

        //Disable close on outside clicks
        builder.setCancelable(false);

        builder.show();

        input.requestFocus();
    }

    /**
     * Does nothing and is hidden in onCreate, but the generated binding calls it, so it must
     * exist.
     */
    @OnClick(R.id.toolbar_action_left)
    void leftActionClick()
    {
    }

    /**
     * Plays the back sound, then closes with the same slide-right transition as the dialog exits.
     */
    @OnClick(R.id.toolbar_action_right)
    void rightActionClick()
    {
        new SoundPlayer().play(this, R.raw.sfx_common_back);

        this.finish();
        overridePendingTransition(R.anim.slide_right_next, R.anim.slide_right_prev);
    }

    @Override
    public void refreshCurrencies()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameState state = GameState.getInstance();

                ValueAnimator goldUpdate = new ValueAnimator();
                goldUpdate.setObjectValues(state.getPreviousGold(), state.getGold());
                goldUpdate.setDuration(1000);
                goldUpdate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        toolbarGold.setText(GameHelper.formatGold((Double) animation.getAnimatedValue()));
                    }
                });
                // setObjectValues needs an evaluator for these Double values, so a linear one is
                // supplied: going from 100 to 200 at fraction 0.25 it returns 125, which
                // formatGold then renders.
                goldUpdate.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        Double start = ((Double)startValue);
                        Double end = ((Double)endValue);

                        return start + fraction * (end - start);
                    }
                });
                goldUpdate.start();
            }
        });
    }
}
