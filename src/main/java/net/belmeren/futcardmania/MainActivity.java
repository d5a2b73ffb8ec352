/*
 * Lets the user build a custom player card on screen and export it as an image. The activity shows
 * one of 90 card backgrounds chosen by cardCount and recolours all text to suit that card. The
 * user edits name, rating, position, six skills, nation flag and photo through dialogs. Save and
 * share redraw the card from the current view texts onto the full-size card drawable at fixed
 * pixel positions, downscale it and insert it into the media store. Export needs the permission
 * flag set in onRequestPermissionsResult, and card navigation drives an interstitial ad counter.
 */
package net.belmeren.futcardmania;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements IPickResult {

    TextView textViewPage, textViewQ, textViewPos, textViewPac, textViewSho, textViewPas, textViewDri, textViewDef, textViewPhy;
    TextView textViewPacTitle, textViewShoTitle, textViewPasTitle, textViewDriTitle, textViewDefTitle, textViewPhyTitle;
    ImageView imageViewCard, imageViewFoto, imageViewFlag;
    EditText textName;
    String[] countriesNames;
    /**
     * Dialog titles indexed by a skill view's numeric tag minus one, so tag 1 gives "Rating" and
     * tag 7 gives "physical"; a tag outside 1 to 7 would throw ArrayIndexOutOfBoundsException.
     */
    private static String[] titleDialog = new String[]{"Rating", "Pace", "Shooting", "Passing", "Dribbling", "Defending", "physical"};
    /**
     * Counter for interstitial pacing; starting at 7 means the third navigation click brings it to
     * 10 and is the first that may show an ad, then every tenth click after that.
     */
    private int admobCount = 7;
    private int cardCount = 0;
    /**
     * Index of the last card drawable; valid cardCount values run from 0 to 89, shown to the user
     * as 1/90 to 90/90.
     */
    private int maxCardCount = 89;
    List<Country> countries = new ArrayList<Country>();
    /**
     * Index into the position array in posPicker; 13 is "ST", and 0 ("GK") switches the skill
     * titles to goalkeeper labels.
     */
    private int posPickerSelected = 13;
    /**
     * Lowercase country code used to build the "flag_" drawable name, both for the on-screen flag
     * and for the exported card.
     */
    private String countryPickerSelected = "";
    /**
     * Index into the sorted countries list, or -1 while the user has not picked a country, in
     * which case the picker opens at its first entry.
     */
    private Integer countryPickerIntSelected = -1;
    /**
     * Scratch rectangle reused by drawCenter for both the canvas clip bounds and the text bounds.
     */
    private Rect r = new Rect();
    /**
     * Photo composited onto exported cards; starts as the "addphoto" drawable so export works
     * before the user picks an image.
     */
    Bitmap userPicture;

    /**
     * Views are bound in init before any listener or setUI touches them, and the flag is seeded
     * from the locale before the country list is built; the permission request comes last, once
     * the UI is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        initNavigationButton();
        initBottomButton();
        initTextViewListener();
        getYourCountry();
        getCountry();
        setUI();
        admob();
        checkPermission();
    }

    private void checkPermission() {
        // Request code 1 must match the case handled in onRequestPermissionsResult; any exception
        // from the request is swallowed.
        try {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it outlives this activity instance within the process; nothing in this class sets
     * it back to false.
     */
    public static boolean isPermissionGranted = false;
    /**
     * Only a grant for request code 1 enables export; a denial leaves the flag unchanged and shows
     * a toast, and the next save or share asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = true;
                } else {
                    Toast.makeText(MainActivity.this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    private void init() {
        textViewPage = findViewById(R.id.textViewPage);
        imageViewCard = findViewById(R.id.imageViewCard);
        imageViewFlag = findViewById(R.id.imageViewFlag);
        imageViewFoto = findViewById(R.id.imageViewFoto);
        textName = findViewById(R.id.editNameText);
        textViewQ = findViewById(R.id.textViewQ);
        textViewPos = findViewById(R.id.textViewPos);
        textViewPac = findViewById(R.id.textViewPac);
        textViewSho = findViewById(R.id.textViewSho);
        textViewPas = findViewById(R.id.textViewPas);
        textViewDri = findViewById(R.id.textViewDri);
        textViewDef = findViewById(R.id.textViewDef);
        textViewPhy = findViewById(R.id.textViewPhy);
        textViewPacTitle = findViewById(R.id.textViewPacTitle);
        textViewShoTitle = findViewById(R.id.textViewShoTitle);
        textViewPasTitle = findViewById(R.id.textViewPasTitle);
        textViewDriTitle = findViewById(R.id.textViewDriTitle);
        textViewDefTitle = findViewById(R.id.textViewDefTitle);
        textViewPhyTitle = findViewById(R.id.textViewPhyTitle);
        // The activity implements IPickResult, so the picked image comes back through
        // onPickResult.
        imageViewFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickImageDialog.build(new PickSetup().setWidth(1000).setHeight(1000)).show(MainActivity.this);
            }
        });
        userPicture = BitmapFactory.decodeResource(getResources(), getResId("addphoto"));
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Initializes the ads SDK, loads the banner and preloads an interstitial; reloading in
     * onAdClosed keeps a fresh interstitial ready for the next showGecis trigger.
     */
    private void admob() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Called after each card navigation; only when the incremented counter is a multiple of 10
     * does it act, showing the interstitial if loaded and otherwise starting a new load instead.
     */
    private void showGecis() {
        admobCount++;
        if (admobCount % 10 == 0) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    private void initNavigationButton() {
        ImageView imageViewL = findViewById(R.id.imageButtonLeft);
        imageViewL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left and right wrap around the 0 to 89 range, so left from card 0 goes to 89 and
                // right from 89 goes to 0.
                cardCount--;
                if (cardCount < 0) cardCount = maxCardCount;
                setUI();
                showGecis();
            }
        });
        ImageView imageViewR = findViewById(R.id.imageButtonRight);
        imageViewR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardCount++;
                if (cardCount > maxCardCount) cardCount = 0;
                setUI();
                showGecis();
            }
        });
    }

    private void initBottomButton() {
        Button btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareImage();
            }
        });
        Button btnSave = findViewById(R.id.buttonSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    /**
     * One listener serves all seven number views; each view's tag selects the dialog title, and
     * the clicked view itself receives the edited value.
     */
    private void initTextViewListener() {
        View.OnClickListener skillTextListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TextView textView = (TextView) view;
                Integer index = Integer.parseInt(view.getTag().toString());
                skillPicker(titleDialog[index - 1], textView);
            }
        };
        textViewQ.setOnClickListener(skillTextListener);
        textViewPac.setOnClickListener(skillTextListener);
        textViewSho.setOnClickListener(skillTextListener);
        textViewPas.setOnClickListener(skillTextListener);
        textViewDri.setOnClickListener(skillTextListener);
        textViewDef.setOnClickListener(skillTextListener);
        textViewPhy.setOnClickListener(skillTextListener);
        textViewPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                posPicker();
            }
        });
        imageViewFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryPicker();
            }
        });
    }

    /**
     * Card drawables must be named fut_0 to fut_89; getIdentifier returns 0 when a name has no
     * drawable. Every text view is recoloured because each card background needs its own text
     * colour.
     */
    private void setUI() {
        String imageName = "fut_" + cardCount;
        imageViewCard.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));
        String pageName = (cardCount + 1) + "/" + (maxCardCount + 1);
        textViewPage.setText(pageName);
        textName.setTextColor(getTextColor());
        textViewQ.setTextColor(getTextColor());
        textViewPos.setTextColor(getTextColor());
        textViewPac.setTextColor(getTextColor());
        textViewSho.setTextColor(getTextColor());
        textViewPas.setTextColor(getTextColor());
        textViewDri.setTextColor(getTextColor());
        textViewDef.setTextColor(getTextColor());
        textViewPhy.setTextColor(getTextColor());
        textViewPacTitle.setTextColor(getTextColor());
        textViewShoTitle.setTextColor(getTextColor());
        textViewPasTitle.setTextColor(getTextColor());
        textViewDriTitle.setTextColor(getTextColor());
        textViewDefTitle.setTextColor(getTextColor());
        textViewPhyTitle.setTextColor(getTextColor());
    }

    // Text colour that matches the background of the current card design
    private int getTextColor() {
        // cardCount selects the colour; any card not listed falls back to white.
        switch (cardCount) {
            case 9:
                return Color.rgb(255, 210, 2);
            case 10:
                return Color.rgb(233, 210 , 116);
            case 11:
                return Color.rgb(72, 60,  34);
            case 12:
                return Color.rgb(192, 255,  0);
            case 13:
                return Color.rgb(169, 206,  239);
            case 14:
                return Color.rgb(239, 222,  143);
            case 17:
            case 19:
                return Color.rgb(255, 208,  0);
            case 3:
            case 4:
            case 21:
                return Color.rgb(237, 212,  104);
            case 25:
                return Color.rgb(58, 39,  23);
            case 26:
                return Color.rgb(38, 41,  42);
            case 27:
                return Color.rgb(28, 49,  87);
            case 28:
                return Color.rgb(255, 253,  47);
            case 29:
                return Color.rgb(255, 253,  47);
            case 30:
                return Color.rgb(35, 218,  253);
            case 40:
                return Color.rgb(35, 218,  253);
            case 42:
            case 47:
                return Color.rgb(0, 0,  0);
            case 32:
                return Color.rgb(226, 204,  113);
            case 33:
                return Color.rgb(0, 246, 255);
            case 34:
                return Color.rgb(216, 255,  0);
            case 35:
                return Color.rgb(213, 253,  70);
            case 36:
                return Color.rgb(186, 255,  0);
            case 43:
                return Color.rgb(255, 255,  0);
            case 44:
                return Color.rgb(184, 8,  36);
            case 49:
                return Color.rgb(0, 0,  0);
            case 56:
                return Color.rgb(255, 253,  47);
            case 57:
                return Color.rgb(10, 40,  83);
            case 58:
                return Color.rgb(136, 17,  47);
            case 65:
            case 63:
                return Color.rgb(255, 208,  2);
            case 1:
                return Color.rgb(85, 70, 43);
            case 7:
                return Color.rgb(56, 254, 242);
            case 0:
            case 2:
                return Color.rgb(64, 53, 22);
            default:
                return Color.rgb(255, 255, 255);
        }
    }

    /**
     * Edits a two-digit stat in place: the view text changes live while scrolling, Done commits
     * the picker value, and Cancel restores the text captured before the dialog opened. The view
     * text must parse as an integer, or parseInt throws before the dialog is shown.
     */
    private void skillPicker(String title, final TextView textView) {
        final String firstText = textView.getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.number_picker_dialog, null);
        builder.setTitle(title);
        builder.setView(view);
        final NumberPicker numberPicker = view.findViewById(R.id.dialog_number_picker);
        // The range 10 to 99 keeps every stat two digits wide, which the fixed x positions in
        // getNewBitmap rely on.
        numberPicker.setMaxValue(99);
        numberPicker.setMinValue(10);
        numberPicker.setValue(Integer.parseInt(textView.getText().toString()));
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int i, int i1) {
                textView.setText(picker.getValue() + "");
            }
        });
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                textView.setText(numberPicker.getValue() + "");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                textView.setText(firstText);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Seeds the flag from the locale's country code. Lowercasing with an explicit English locale
     * keeps the drawable name the same under default locales with other case rules, such as
     * Turkish dotted and dotless i. The picker index stays -1 because the list position is not
     * known here.
     */
    private void getYourCountry() {
        Locale locale = getResources().getConfiguration().locale;
        countryPickerSelected = locale.getCountry().toLowerCase(new Locale("en", "EN"));
        setImageFlag();
    }

    private void setImageFlag() {
        String imageName = "flag_" + countryPickerSelected;
        imageViewFlag.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));
    }

    /**
     * Builds one Country per ISO country code, with its name in the default locale, and sorts the
     * list by Country's natural ordering. It then fills countriesNames in the same order;
     * countryPicker depends on the two staying index-aligned.
     */
    private void getCountry() {
        String[] isoCountries = Locale.getISOCountries();
        for (String country : isoCountries) {
            Locale loc = new Locale("", country);
            String code = loc.getCountry().toLowerCase(new Locale("en", "EN"));
            String name = loc.getDisplayCountry();
            countries.add(new Country(code, name));
        }
        Collections.sort(countries);

        countriesNames = new String[countries.size()];
        for (int cn = 0; cn < countries.size(); cn++) {
            Country c = countries.get(cn);
            countriesNames[cn] = c.getName();
        }
    }

    /**
     * Edits the position with a picker showing the 15 codes. Scrolling updates the view and
     * posPickerSelected live, Done also swaps the skill titles between goalkeeper and outfield,
     * and Cancel restores both saved values.
     */
    private void posPicker() {
        final int selectedOld = this.posPickerSelected;
        final String posOld = textViewPos.getText().toString();
        final String[] pos = new String[] { "GK","RWB","RB","CB","LB","LWB","CDM","RM","CM","LM","CAM","CF","RW","ST","LW" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.number_picker_dialog, null);
        builder.setTitle("Position");
        builder.setView(view);
        final NumberPicker numberPicker = view.findViewById(R.id.dialog_number_picker);
        numberPicker.setMaxValue(pos.length - 1);
        numberPicker.setMinValue(0);
        numberPicker.setValue(posPickerSelected);
        numberPicker.setDisplayedValues(pos);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int i, int i1) {
                int index = picker.getValue();
                posPickerSelected = index;
                textViewPos.setText(pos[index]);
            }
        });
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int index = numberPicker.getValue();
                posPickerSelected = index;
                textViewPos.setText(pos[index]);
                // Index 0 is "GK", so a goalkeeper gets the DIV/HAN/KIC/REF/SPD/POS titles and
                // every other position gets the outfield set.
                if (index == 0) {
                    changeSkillText(true);
                } else {
                    changeSkillText(false);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                posPickerSelected = selectedOld;
                textViewPos.setText(posOld);
            }
        });
        // Runs when the dialog is cancelled rather than closed by a button, for example by a back
        // press; the titles then follow whatever index the live listener last stored.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                changeSkillText(posPickerSelected == 0);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only the titles change; the six numbers stay as entered.
     */
    private void changeSkillText(Boolean isGk) {
        if (isGk) {
            textViewPacTitle.setText("DIV");
            textViewShoTitle.setText("HAN");
            textViewPasTitle.setText("KIC");
            textViewDriTitle.setText("REF");
            textViewDefTitle.setText("SPD");
            textViewPhyTitle.setText("POS");
        } else {
            textViewPacTitle.setText("PAC");
            textViewShoTitle.setText("SHO");
            textViewPasTitle.setText("PAS");
            textViewDriTitle.setText("DRI");
            textViewDefTitle.setText("DEF");
            textViewPhyTitle.setText("PHY");
        }
    }

    /**
     * Scrolling changes the flag live by looking up countries at the picker index, Done commits
     * it, and Cancel restores the previous code and index and redraws the flag. Picker positions,
     * countriesNames and countries all share the same indices, set once in getCountry.
     */
    private void countryPicker() {
        final String countryPickerSelectedOld = countryPickerSelected;
        final int countryPickerIntSelectedOld = countryPickerIntSelected;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.number_picker_dialog, null);
        builder.setTitle("Country");
        builder.setView(view);
        final NumberPicker numberPicker = view.findViewById(R.id.dialog_number_picker);
        numberPicker.setMaxValue(countries.size() - 1);
        numberPicker.setMinValue(0);
        // With -1 the picker keeps its default value of 0.
        if (countryPickerIntSelected > -1) {
            numberPicker.setValue(countryPickerIntSelected);
        }
        numberPicker.setDisplayedValues(countriesNames);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int i, int i1) {
                int index = picker.getValue();
                countryPickerSelected = countries.get(index).getCode();
                countryPickerIntSelected = index;
                setImageFlag();
            }
        });
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int index = numberPicker.getValue();
                countryPickerSelected = countries.get(index).getCode();
                countryPickerIntSelected = index;
                setImageFlag();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                countryPickerSelected = countryPickerSelectedOld;
                countryPickerIntSelected = countryPickerIntSelectedOld;
                setImageFlag();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Callback from the image picker; on success the bitmap replaces userPicture so later exports
     * use it, and on error only its message is shown.
     */
    @Override
    public void onPickResult(PickResult r) {
        if (r.getError() == null) {
            userPicture = r.getBitmap();

            imageViewFoto.setImageBitmap(userPicture);

        } else {
            Toast.makeText(this, r.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Without the permission flag it re-requests the permission and does nothing else, so the user
     * taps Save again after granting. A null bitmap means composing or resizing threw.
     */
    private void saveImage() {
        if (isPermissionGranted) {
            Bitmap bitmap = getResizedNewBitmap();
            if (bitmap != null) {
                saveNewImage(bitmap);
            } else {
                Toast.makeText(getApplicationContext(), "An Error, Try Again Later!", Toast.LENGTH_LONG).show();
            }
        } else {
            checkPermission();
        }
    }

    /**
     * Same gating and error handling as saveImage, but the composed bitmap is handed to
     * shareImage(Bitmap).
     */
    private void shareImage() {
        if (isPermissionGranted) {
            Bitmap bitmap = getResizedNewBitmap();
            if (bitmap != null) {
                shareImage(bitmap);
            } else {
                Toast.makeText(getApplicationContext(), "An Error, Try Again Later!", Toast.LENGTH_LONG).show();
            }
        } else {
            checkPermission();
        }
    }

    /**
     * Looks up a drawable id by name in this package; 0 means no drawable has that name.
     */
    private int getResId(String resName) {
        return getResources().getIdentifier(resName, "drawable", getPackageName());
    }

    /**
     * Paint sizes are in pixels of the full-size card drawable, not the screen, and the colour
     * comes from the current card so exported text matches the screen.
     */
    private Paint getQPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getTextColor());
        paint.setTextSize(370);
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
        return paint;
    }

    private Paint getPosPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getTextColor());
        paint.setTextSize(130);
        return paint;
    }

    /**
     * Bold for the numbers and thin sans-serif for the three-letter titles beside them.
     */
    private Paint getSkillPaint(Boolean isBold) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getTextColor());
        paint.setTextSize(210);
        if (isBold) {
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
        } else {
            paint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        }
        return paint;
    }

    private Paint getNamePaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getTextColor());
        paint.setTextSize(270);
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
        return paint;
    }

    /**
     * Centres text horizontally and places it 320 pixels below the vertical centre. The clip size
     * is read before r is reused for the text bounds. For example, a 2000-wide canvas and text 800
     * wide with a left bearing of 10 gives x = 1000 - 400 - 10 = 590. Subtracting r.left and
     * r.bottom corrects for the glyph box not starting at the drawing origin.
     */
    private void drawCenter(Canvas canvas, Paint paint, String text) {
        canvas.getClipBounds(r);
        int cHeight = r.height();
        int cWidth = r.width();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), r);
        float x = cWidth / 2f - r.width() / 2f - r.left;
        float y = cHeight / 2f + r.height() / 2f - r.bottom + 320;
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Composes the card at drawable size, then scales it to a fixed 1622 by 2160 output; a null
     * from composing is passed through.
     */
    private Bitmap getResizedNewBitmap() {
        Bitmap bitmap = getNewBitmap();
        if (bitmap != null) {
            return getResizedBitmap(bitmap, 1622, 2160);
        } else {
            return null;
        }
    }

    /**
     * Draws the chosen card drawable, then the name, rating, position, six numbers and titles,
     * then the flag, and finally the photo on top, all at fixed drawable coordinates. The flag is
     * scaled to 320 by 230 and the photo to 1260 by 1260. Any exception, such as a failed decode,
     * returns null.
     */
    private Bitmap getNewBitmap() {
        try {
            Bitmap cardBitmap = BitmapFactory.decodeResource(getResources(), getResId("fut_" + cardCount));
            Bitmap flagBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), getResId("flag_" + countryPickerSelected)), 320, 230, false);
            Bitmap userPictureResize = Bitmap.createScaledBitmap(userPicture, 1260, 1260, false);
            Bitmap result = Bitmap.createBitmap(cardBitmap.getWidth(), cardBitmap.getHeight(),
                    cardBitmap.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(cardBitmap, new Matrix(), null);
            drawCenter(canvas, getNamePaint(), textName.getText().toString());
            canvas.drawText(textViewQ.getText().toString(), 620, 950, getQPaint());
            // Three-letter positions start 50 pixels further left than two-letter ones, so both
            // sit in the same slot.
            if (textViewPos.getText().toString().length() == 3) {
                canvas.drawText(textViewPos.getText().toString(), 695, 1135, getPosPaint());
            } else {
                canvas.drawText(textViewPos.getText().toString(), 745, 1135, getPosPaint());
            }
            // Cards 8, 21 and 31 lift all six skill rows by 35 pixels. Otherwise the rows sit 235
            // pixels apart at 2655, 2890 and 3125, with numbers at x 690 and 1500 and titles at
            // 955 and 1765.
            int yC = 0;
            if (cardCount == 21 || cardCount == 8 || cardCount == 31) {
                yC = -35;
            }
            canvas.drawText(textViewPac.getText().toString(), 690, 2655 + yC, getSkillPaint(true));
            canvas.drawText(textViewSho.getText().toString(), 690, 2890 + yC, getSkillPaint(true));
            canvas.drawText(textViewPas.getText().toString(), 690, 3125 + yC, getSkillPaint(true));
            canvas.drawText(textViewDri.getText().toString(), 1500, 2655 + yC, getSkillPaint(true));
            canvas.drawText(textViewDef.getText().toString(), 1500, 2890 + yC, getSkillPaint(true));
            canvas.drawText(textViewPhy.getText().toString(), 1500, 3125 + yC, getSkillPaint(true));
            canvas.drawText(textViewPacTitle.getText().toString(), 955, 2655 + yC, getSkillPaint(false));
            canvas.drawText(textViewShoTitle.getText().toString(), 955, 2890 + yC, getSkillPaint(false));
            canvas.drawText(textViewPasTitle.getText().toString(), 955, 3125 + yC, getSkillPaint(false));
            canvas.drawText(textViewDriTitle.getText().toString(), 1765, 2655 + yC, getSkillPaint(false));
            canvas.drawText(textViewDefTitle.getText().toString(), 1765, 2890 + yC, getSkillPaint(false));
            canvas.drawText(textViewPhyTitle.getText().toString(), 1765, 3125 + yC, getSkillPaint(false));
            canvas.drawBitmap(flagBitmap, 675, 1255, null);
            canvas.drawBitmap(userPictureResize, 1115, 715, null);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scales each axis independently, so the aspect ratio is not kept; a 3244 by 4320 source
     * scaled to 1622 by 2160 gives 0.5 on both axes. The source is recycled, so callers must not
     * use it afterwards; any exception returns null.
     */
    public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth, int bitmapHeight) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            float scaleWidth = ((float) bitmapWidth) / width;
            float scaleHeight = ((float) bitmapHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    image, 0, 0, width, height, matrix, false);
            image.recycle();
            return resizedBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as a quality-90 JPEG into the public Pictures/FUT_CARD_MANIA folder under
     * a random number from 0 to 9999, replacing any file already there with that name. It then
     * asks the media scanner to index the file. Write errors are only printed, and the scan
     * request is still made.
     */
    private void saveImageFile(Bitmap bitmap) {
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/FUT_CARD_MANIA");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "FUTCARDMANIA-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Inserts the bitmap into the shared image collection through the content resolver; success
     * shows a toast, and any exception during the insert or the parse shows the error toast.
     */
    public void saveNewImage(Bitmap bitmap) {
        try {
            String pathofBmp = MediaStore.Images.Media.insertImage(
                    getContentResolver(), bitmap, "FUT Card Mania", "This is my custom FUT Card by FUT Card Mania");
            Uri bmpUri = Uri.parse(pathofBmp);
            if (bmpUri != null) {
                Toast.makeText(getApplicationContext(), "Your FUT card is successfully saved!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "An Error, Try Again Later!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The media store insert yields a content URI that other apps can read; the send intent grants
     * read access to it and opens a chooser. Each share adds another copy of the card to the
     * gallery.
     */
    public void shareImage(Bitmap bitmap) {
        try {
            String pathofBmp = MediaStore.Images.Media.insertImage(
                    getContentResolver(), bitmap, "FUT Card Mania", "This is my custom FUT Card by FUT Card Mania");
            Uri bmpUri = Uri.parse(pathofBmp);
            if (bmpUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "An Error, Try Again Later!", Toast.LENGTH_LONG).show();
        }
    }
}
