/*
 * Lets the user type a piece of text and style it: a typeface from bundled font assets, bold or
 * italic style, size, opacity, a solid colour or a top-to-bottom two-colour gradient, and a drop
 * shadow with colour, blur and direction. Every style value is kept in public static fields, and
 * OK only sets RESULT_OK, so the result is read from those fields rather than from the Intent.
 * onCreate builds the views, listeners and incoming extras in a fixed order. After that, seek
 * bars, font icons, the multiline check box and palette taps routed through onAction each update
 * both the EditText and the matching static field. One colour adapter serves both the text-colour
 * row and the shadow-colour row, and isShadowMode decides which value a palette tap changes.
 */
package wa.vdostatus.maker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.adapters.ColorAdapter;
import wa.vdostatus.maker.adapters.FontAdapter;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.ColorPalette;

public class EditTextActivity extends BaseActivity implements ActionListener {

    /**
     * Static and shared with the rest of the app; initViews points it at the editor of the newest
     * instance each time onCreate runs.
     */
    public static EditText editText;
    /**
     * Colour used by every setShadowLayer call here; palette taps change it while isShadowMode is
     * true.
     */
    public static int shadowColor = Color.GRAY;
    /**
     * Solid text colour in single-line mode and top colour of the vertical gradient in multiline
     * mode; its start value also tints the start swatch.
     */
    public static int gradientStartColor = Color.BLACK;
    /**
     * Bottom colour of the gradient; a shadow-colour tap in multiline mode also overwrites it with
     * the shadow colour.
     */
    public static int gradientEndColor = Color.BLACK;
    /**
     * Set by the colour and shadow menu icons; onAction reads it to decide whether a palette tap
     * styles the text or the shadow.
     */
    public static boolean isShadowMode = false;
    /**
     * Mirrors the size seek bar progress, which is passed straight to setTextSize and so counts as
     * scaled pixels.
     */
    public static int textSize = 20;
    /**
     * Last offsets applied by setShadowOffset, kept so a radius or colour change can reapply the
     * shadow without moving it.
     */
    public static int shadowOffsetX = 0;
    public static int shadowOffsetY = 0;
    /**
     * Blur radius of the shadow; the radius seek bar limits it to 0 to 25.
     */
    public static int shadowRadius = 1;
    /**
     * Opacity from 0 to 255; the view alpha is this divided by 255, so 128 gives about 0.5.
     */
    public static int textAlpha = 255;
    /**
     * Paired with isStartColorSelected; the two gradient buttons always set them to opposite
     * values, and onAction updates whichever end is flagged.
     */
    protected boolean isEndColorSelected;

    // UI Elements
    private ImageView backIcon, saveIcon, cancelIcon, correctIcon;
    private ImageView fontStyleIcon, colorIcon, shadowColorIcon, boldIcon;
    private ImageView font1Icon, font2Icon, font3Icon, font4Icon, font5Icon, font6Icon;
    private ImageButton startColorButton, endColorButton;
    private LinearLayout fontsLayout, sizeLayout, colorLayout, shadowLayout;
    private LinearLayout startColorBar, endColorBar;
    private RecyclerView fontsRecyclerView, colorRecyclerView, shadowRecyclerView;
    private SeekBar textSizeSeekBar, shadowDistanceSeekBar, shadowRadiusSeekBar, alphaSeekBar, shadowAngleSeekBar;
    private TextView startColorLabel, endColorLabel;
    /**
     * Static so other classes can read whether gradient mode is on; it refers to the check box of
     * the newest instance.
     */
    public static CheckBox multiLineCheckBox;

    // Data Lists
    private List<String> fontNames = new ArrayList<>();
    /**
     * One flag per font asset, parallel to fontNames; every entry starts true.
     */
    private List<Boolean> fontSelected = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    /**
     * Parallel to colors; a false entry marks the swatch currently picked, and onAction keeps
     * exactly one false entry after each tap.
     */
    public List<Boolean> colorSelected = new ArrayList<>();

    // Adapters
    private FontAdapter fontAdapter;
    /**
     * Attached to both colour rows; whichever row was opened last holds it as its adapter.
     */
    public ColorAdapter colorAdapter;

    // State
    public static Typeface currentTypeface;
    protected boolean isStartColorSelected = true;
    /**
     * Saved values of the distance and angle seek bars; each listener stores its own value and
     * passes the other one, so updateShadowPosition always gets both.
     */
    public int shadowDistance = 1;
    public int shadowAngle = 1;
    /**
     * Untinted swatch image from assets; each tint works on a fresh mutable copy so this original
     * stays plain.
     */
    private Bitmap baseBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getBaseActivity();
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_font_text_);

        // Runs first because every later step uses the views and adapters it creates.
        initViews();
        setupClickListeners();
        // Runs after setupMultiLineListener, so setChecked here fires the checked-change handler,
        // which shows the gradient's colour buttons and palette row. It runs before
        // setupTextWatcher, so the setText it performs does not trigger the watcher.
        setupMultiLineListener();
        applyIntentExtras();
        setupTextWatcher();
        // Each setMax inside runs before its listener is attached, so any progress change it
        // causes does not reach the text.
        setupSeekBars();
        
        loadBannerAd();
        
        setupInterstitialAd();
    }

    private void initViews() {
        Typeface montserratBold = ResourcesCompat.getFont(this, R.font.montserratbold);
        ((TextView) findViewById(R.id.Titaltext)).setTypeface(montserratBold);

        Typeface montserrat = ResourcesCompat.getFont(this, R.font.montserrat);
        TextView txtAngle = findViewById(R.id.txtAngle);
        TextView txtBlur = findViewById(R.id.txtBlur);
        TextView txtDistance = findViewById(R.id.txtDistance);
        txtAngle.setTypeface(montserrat);
        txtBlur.setTypeface(montserrat);
        txtDistance.setTypeface(montserrat);

        // Header icons
        backIcon = findViewById(R.id.Back_Iv);
        saveIcon = findViewById(R.id.Save_Iv);
        cancelIcon = findViewById(R.id.Cancel_Iv);
        correctIcon = findViewById(R.id.Correct_Iv);

        // Text editor
        editText = findViewById(R.id.edit);
        // Starts from the default family in normal style and overwrites any typeface left in the
        // static field from an earlier session.
        editText.setTypeface(null, Typeface.NORMAL);
        currentTypeface = editText.getTypeface();

        // SeekBars
        textSizeSeekBar = findViewById(R.id.SizeSeek);

        // Layouts
        fontsLayout = findViewById(R.id.Fonts_Linear);
        sizeLayout = findViewById(R.id.Size_Linear);
        colorLayout = findViewById(R.id.Color_Linear);
        shadowLayout = findViewById(R.id.Shadow_Linear);

        // Font selection icons
        font1Icon = findViewById(R.id.fonts_1);
        font2Icon = findViewById(R.id.fonts_2);
        font3Icon = findViewById(R.id.fonts_3);
        font4Icon = findViewById(R.id.fonts_4);
        font5Icon = findViewById(R.id.fonts_5);
        font6Icon = findViewById(R.id.fonts_6);

        // Fonts RecyclerView
        fontsRecyclerView = findViewById(R.id.RecyclerFonts);
        fontsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Bottom menu icons
        fontStyleIcon = findViewById(R.id.Fontstyle_Iv);
        colorIcon = findViewById(R.id.ivColor);
        shadowColorIcon = findViewById(R.id.ShadowivColor);
        boldIcon = findViewById(R.id.Bold_Iv);

        // Options
        alphaSeekBar = findViewById(R.id.multine_seek);
        multiLineCheckBox = findViewById(R.id.Mutilne_cb);
        multiLineCheckBox.setTypeface(montserrat);

        shadowAngleSeekBar = findViewById(R.id.UpShadow_seek);
        shadowDistanceSeekBar = findViewById(R.id.DownShadow_Seek);
        shadowRadiusSeekBar = findViewById(R.id.Reduase_seek);

        shadowRecyclerView = findViewById(R.id.shadowRecyclerView);
        colorRecyclerView = findViewById(R.id.ColorRecyclerView);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shadowRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Color adapter setup
        colors.clear();
        colorSelected.clear();
        colors = ColorPalette.buildColorList();
        // One true flag per colour, so no swatch is marked as picked at start.
        for (int i = 0; i < colors.size(); i++) {
            colorSelected.add(i, true);
        }
        // The adapter is not attached to a row here; the colour and shadow menu icons attach it
        // when opened.
        colorAdapter = new ColorAdapter(this, colors, colorSelected);
        colorAdapter.setClickListener(this);

        // Font adapter setup
        String[] fontFiles = listAssetFiles("fonts");
        // Each asset under fonts gets one list entry and one true selection flag; names are logged
        // as they are added.
        for (String fileName : fontFiles) {
            Log.e("Names", " " + fileName);
            fontNames.add(fileName);
            fontSelected.add(true);
        }
        fontAdapter = new FontAdapter(this, fontNames, fontSelected);
        fontAdapter.setClickListener(this);
        fontsRecyclerView.setAdapter(fontAdapter);

        // Color selection for multiline
        startColorBar = findViewById(R.id.llColorSelection1);
        endColorBar = findViewById(R.id.llColorSelection2);
        startColorButton = findViewById(R.id.img1);
        endColorButton = findViewById(R.id.img2);
        startColorLabel = findViewById(R.id.text1);
        endColorLabel = findViewById(R.id.text2);

        // Gradient controls stay hidden until the multiline box is checked.
        startColorButton.setVisibility(View.GONE);
        endColorButton.setVisibility(View.GONE);
        startColorLabel.setVisibility(View.GONE);
        endColorLabel.setVisibility(View.GONE);
        startColorBar.setVisibility(View.GONE);
        endColorBar.setVisibility(View.GONE);

        try {
            // Decoded once; each button then receives its own mutable copy tinted with the current
            // start or end colour.
            baseBitmap = BitmapFactory.decodeStream(getAssets().open("1_color-for-change.png"));
            startColorButton.setImageBitmap(tintBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true), gradientStartColor));
            endColorButton.setImageBitmap(tintBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true), gradientEndColor));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadBannerAd() {
        // Shows a banner ad inside the ad_container layout, using the application context.
        RelativeLayout adContainer = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(), adContainer);
    }

    private void setupInterstitialAd() {
        getBaseActivity();
        // Loads an interstitial ad for this activity through AdHelper.
        AdHelper.loadStartAppAd(this);
    }

    private void setupMultiLineListener() {
        // Checking turns on a vertical gradient sized to the text; unchecking removes the shader
        // and hides every gradient control, leaving the plain text colour.
        multiLineCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Gradient height is line height times line count; with a 50 px line and 3 lines
                // it runs from y 0 to 150, and CLAMP keeps the end colours beyond that range.
                editText.getPaint().setShader(new LinearGradient(0, 0, 0,
                    (float) (editText.getLineHeight() * editText.getLineCount()),
                    gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));

                // Swatches are retinted so they show the current colours even if these changed
                // while the box was off.
                startColorButton.setImageBitmap(tintBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true), gradientStartColor));
                endColorButton.setImageBitmap(tintBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true), gradientEndColor));

                startColorButton.setVisibility(View.VISIBLE);
                endColorButton.setVisibility(View.VISIBLE);
                startColorLabel.setVisibility(View.VISIBLE);
                endColorLabel.setVisibility(View.VISIBLE);

                // Only the palette bar under the end being edited is shown, matching
                // isStartColorSelected.
                if (isStartColorSelected) {
                    startColorBar.setVisibility(View.VISIBLE);
                    endColorBar.setVisibility(View.GONE);
                } else {
                    startColorBar.setVisibility(View.GONE);
                    endColorBar.setVisibility(View.VISIBLE);
                }
            } else {
                editText.getPaint().setShader(null);
                startColorButton.setVisibility(View.GONE);
                endColorButton.setVisibility(View.GONE);
                startColorLabel.setVisibility(View.GONE);
                endColorLabel.setVisibility(View.GONE);
                startColorBar.setVisibility(View.GONE);
                endColorBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupSeekBars() {
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("progress", "" + progress);
                // setTextSize reads progress as scaled pixels, so progress 0 gives zero-size text.
                editText.setTextSize(progress);
                textSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        shadowRadiusSeekBar.setMax(25);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setShadowRadiusValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Angle runs from 0 to 80, split into eight 10-wide bands by updateShadowPosition.
        shadowAngleSeekBar.setMax(80);
        shadowAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowAngle = progress;
                updateShadowPosition(progress, shadowDistance);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Distance runs from 0 to 15 pixels along each moving axis.
        shadowDistanceSeekBar.setMax(15);
        shadowDistanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowDistance = progress;
                updateShadowPosition(shadowAngle, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        alphaSeekBar.setMax(255);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Alpha is applied to the whole view, so the shadow fades together with the text.
                editText.setAlpha((float) progress / 255.0F);
                textAlpha = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    private void applyIntentExtras() {
        // Nothing is styled unless the launching Intent has extras; then the Msg extra becomes the
        // text and the static style fields are reapplied.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.i("?>>>>Intent >>>", getIntent().getStringExtra("Msg"));
            String message = getIntent().getStringExtra("Msg");
            editText.setText(message);
            // currentTypeface was reset in initViews just before, so this applies the default
            // font.
            editText.setTypeface(currentTypeface);
            editText.setTextColor(gradientStartColor);
            // Reapplies the saved offsets with the current shadowRadius and shadowColor.
            setShadowOffset(shadowOffsetX, shadowOffsetY);
            editText.setAlpha((float) textAlpha / 255.0F);

            boolean isMultiline = getIntent().getBooleanExtra("isfrommulti", false);
            if (isMultiline) {
                // Fires the checked listener, which builds a gradient and tints the swatches; the
                // steps below redo both using the caller's line count.
                multiLineCheckBox.setChecked(true);
                Log.e("b", "b" + isMultiline);
                try {
                    baseBitmap = BitmapFactory.decodeStream(getAssets().open("1_color-for-change.png"));
                    startColorButton.setImageBitmap(tintBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true), gradientStartColor));
                    endColorButton.setImageBitmap(tintBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true), gradientEndColor));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Unlike the listener, the height here uses the lineCount extra, defaulting to 1;
                // line height 40 with lineCount 3 gives a 120 px gradient.
                int lineCount = getIntent().getIntExtra("lineCount", 1);
                editText.getPaint().setShader(new LinearGradient(0, 0, 0, editText.getLineHeight() * lineCount, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
            } else {
                multiLineCheckBox.setChecked(false);
                Log.e("b", "b" + isMultiline);
                editText.getPaint().setShader(null);
            }
        }
    }

    /**
     * Maps the angle to one of eight bands, going clockwise from upper left: up-left, up,
     * up-right, right, down-right, down, down-left, left. Distance is used unchanged on each
     * moving axis, so diagonal offsets sit farther out than straight ones. Example: angle 35 and
     * distance 4 give offset (4, 0), a shadow to the right. Angles above 80 match no band and
     * leave the shadow as it is.
     */
    private void updateShadowPosition(int angle, int distance) {
        if (angle <= 10) {
            setShadowOffset(-distance, -distance);
        } else if (angle > 10 && angle <= 20) {
            setShadowOffset(0, -distance);
        } else if (angle > 20 && angle <= 30) {
            setShadowOffset(distance, -distance);
        } else if (angle > 30 && angle <= 40) {
            setShadowOffset(distance, 0);
        } else if (angle > 40 && angle <= 50) {
            setShadowOffset(distance, distance);
        } else if (angle > 50 && angle <= 60) {
            setShadowOffset(0, distance);
        } else if (angle > 60 && angle <= 70) {
            setShadowOffset(-distance, distance);
        } else if (angle > 70 && angle <= 80) {
            setShadowOffset(-distance, 0);
        }
    }

    private void setupClickListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does not roll back the static style fields, which were already updated
                // live during editing.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        correctIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty text is refused with a toast; text made only of spaces passes.
                if (!editText.getText().toString().equalsIgnoreCase("")) {
                    // No Intent data is attached, so the edited text and style stay in the public
                    // static fields.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(getString(R.string.please_enter_text));
                }
            }
        });

        // Font selection icons
        font1Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the six preset icons loads one fixed font asset and records it in
                // currentTypeface so it outlives the screen.
                currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/7.ttf");
                editText.setTypeface(currentTypeface);
            }
        });

        font2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/3.ttf");
                editText.setTypeface(currentTypeface);
            }
        });

        font3Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/8.ttf");
                editText.setTypeface(currentTypeface);
            }
        });

        font4Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/6.ttf");
                editText.setTypeface(currentTypeface);
            }
        });

        font5Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/5.ttf");
                editText.setTypeface(currentTypeface);
            }
        });

        font6Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/1.ttf");
                editText.setTypeface(currentTypeface);
            }
        });

        // Bottom menu icons
        fontStyleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each menu icon shows at most one of the four option panels and hides the others.
                fontsLayout.setVisibility(View.VISIBLE);
                sizeLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
            }
        });

        colorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Palette taps now style the text, and the shared adapter moves into the colour
                // row.
                isShadowMode = false;
                fontsLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.VISIBLE);
                colorRecyclerView.setAdapter(colorAdapter);
            }
        });

        shadowColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Palette taps now set the shadow colour; the same adapter instance moves into the
                // shadow row, so its selection mark carries across both rows.
                isShadowMode = true;
                fontsLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.GONE);
                shadowRecyclerView.setAdapter(colorAdapter);
            }
        });

        boldIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontsLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                // Style is picked in a dialog instead of a panel, so all four panels are hidden
                // first.
                showTextStyleDialog();
            }
        });

        // Color selection buttons
        startColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses which gradient end later palette taps change and shows the palette bar
                // under that button.
                isStartColorSelected = true;
                isEndColorSelected = false;
                startColorBar.setVisibility(View.VISIBLE);
                endColorBar.setVisibility(View.GONE);
            }
        });

        endColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStartColorSelected = false;
                isEndColorSelected = true;
                startColorBar.setVisibility(View.GONE);
                endColorBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showTextStyleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A layout given by resource id is only inflated when the dialog is shown, so the
        // findViewById calls below must come after show.
        builder.setView(R.layout.row_alerttextstyle);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Removes the dim flag so the text behind stays fully visible while a style is chosen.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);

        final RadioGroup radioGroup = dialog.findViewById(R.id.radioStyle);
        Button doneButton = dialog.findViewById(R.id.Done);

        dialog.show();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no radio button checked the id is -1, no case matches, and the typeface
                // stays as it is.
                int selectedId = radioGroup.getCheckedRadioButtonId();

                switch (selectedId) {
                    case R.id.radioNormal:
                        // A null family falls back to the default font in the given style, so a
                        // font picked earlier from the asset list is dropped.
                        editText.setTypeface(null, Typeface.NORMAL);
                        break;
                    case R.id.radioBold:
                        editText.setTypeface(null, Typeface.BOLD);
                        break;
                    case R.id.radioItalic:
                        editText.setTypeface(null, Typeface.ITALIC);
                        break;
                    case R.id.radioBoldItalic:
                        editText.setTypeface(null, Typeface.BOLD_ITALIC);
                        break;
                }
                // Records the new style in the shared static field.
                currentTypeface = editText.getTypeface();
                dialog.dismiss();
            }
        });
    }

    /**
     * Tints in place and returns the same bitmap, so callers pass a mutable copy, since a Canvas
     * cannot wrap an immutable bitmap. LightingColorFilter multiplies each RGB channel by the
     * top-left pixel's channel, then adds the target colour, capping at 255 and leaving alpha
     * unchanged. If that corner pixel is black, every multiplier is 0, so each pixel becomes
     * exactly the target colour and keeps its own alpha.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        int pixelColor = bitmap.getPixel(0, 0);
        paint.setColorFilter(new LightingColorFilter(pixelColor, color));
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        return bitmap;
    }

    private void setupTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Typing can change the line count, so the gradient is rebuilt after each edit to
                // keep its bottom colour on the last line.
                if (multiLineCheckBox.isChecked()) {
                    editText.getPaint().setShader(new LinearGradient(0, 0, 0,
                        (float) (editText.getLineHeight() * editText.getLineCount()),
                        gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    private String[] listAssetFiles(String path) {
        String[] assetList = null;
        try {
            assetList = getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Prefixes each name with the folder, so 1.ttf under fonts becomes fonts/1.ttf, a path
        // Typeface.createFromAsset accepts.
        for (int i = 0; i < assetList.length; i++) {
            assetList[i] = path + "/" + assetList[i];
        }
        return assetList;
    }

    /**
     * Rebuilds the whole shadow layer with the current radius and colour, then saves the offsets
     * so later radius or colour changes keep this direction.
     */
    public void setShadowOffset(int dx, int dy) {
        editText.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        shadowOffsetX = dx;
        shadowOffsetY = dy;
    }

    /**
     * Keeps the saved offsets and colour and changes only the blur; a radius of 0 removes the
     * shadow layer.
     */
    public void setShadowRadiusValue(int radius) {
        editText.setShadowLayer(radius, shadowOffsetX, shadowOffsetY, shadowColor);
        shadowRadius = radius;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Hides the keyboard when a finger lifts or moves outside the focused EditText, skipping
        // editors owned by WebView. The event is always passed on afterwards, so the touch still
        // reaches its target.
        View focusView = getCurrentFocus();
        if (focusView != null && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_MOVE) && (focusView instanceof EditText) && !focusView.getClass().getName().startsWith("android.webkit.")) {
            int[] screenCoords = new int[2];
            focusView.getLocationOnScreen(screenCoords);
            // Turns the raw screen point into the parent's coordinates. Example: a view at screen
            // x 100 with left 20, touched at raw x 90, gives 90 + 20 - 100 = 10, which is left of
            // 20, so the keyboard hides.
            float x = motionEvent.getRawX() + focusView.getLeft() - screenCoords[0];
            float y = motionEvent.getRawY() + focusView.getTop() - screenCoords[1];
            if (x < focusView.getLeft() || x > focusView.getRight() || y < focusView.getTop() || y > focusView.getBottom()) {
                AppUtils.hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onAction(int position, View view, String value, boolean flag) {
        // Called by both adapters; the id of the tapped view tells a colour swatch from a font
        // row.
        switch (view.getId()) {
            case R.id.ivColor:
                // Resets the first swatch still marked as picked, then marks the tapped one.
                for (int i = 0; i < colorSelected.size(); i++) {
                    if (!colorSelected.get(i)) {
                        colorSelected.set(i, true);
                        break;
                    }
                }
                colorSelected.set(position, false);
                colorAdapter.notifyDataSetChanged();

                // In gradient mode the tapped colour goes to whichever end is flagged; the text
                // colour is set too, but while a shader is set it supplies the drawn colour.
                if (multiLineCheckBox.isChecked()) {
                    // Multiline gradient mode
                    if (!isShadowMode) {
                        if (isStartColorSelected) {
                            gradientStartColor = colors.get(position);
                            startColorButton.setImageBitmap(tintBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true), gradientStartColor));
                            editText.setTextColor(gradientStartColor);
                        }
                        if (isEndColorSelected) {
                            gradientEndColor = colors.get(position);
                            endColorButton.setImageBitmap(tintBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true), gradientEndColor));
                            editText.setTextColor(gradientEndColor);
                        }
                        editText.getPaint().setShader(new LinearGradient(0, 0, 0, editText.getLineHeight() * editText.getLineCount(), gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                    } else {
                        // In gradient mode a shadow-colour tap also becomes the gradient's bottom
                        // colour, and the gradient is rebuilt with it.
                        shadowColor = colors.get(position);
                        setShadowOffset(shadowOffsetX, shadowOffsetY);
                        gradientEndColor = shadowColor;
                        editText.getPaint().setShader(new LinearGradient(0, 0, 0, editText.getLineHeight() * editText.getLineCount(), gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                    }
                } else {
                    // Single line mode
                    if (!isShadowMode) {
                        // Single-line mode stores the solid colour in gradientStartColor, so
                        // turning gradient mode on later starts from it.
                        gradientStartColor = colors.get(position);
                        editText.setTextColor(gradientStartColor);
                    } else {
                        shadowColor = colors.get(position);
                        setShadowOffset(shadowOffsetX, shadowOffsetY);
                    }
                }
                break;

            case R.id.tvFonts:
                // fontNames entries already carry the fonts/ prefix added by listAssetFiles.
                currentTypeface = Typeface.createFromAsset(getAssets(), fontNames.get(position));
                editText.setTypeface(currentTypeface);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Keep-screen-on is cleared on pause, stop and destroy; clearing a flag that is not set
        // has no effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
