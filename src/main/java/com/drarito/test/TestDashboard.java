/*
 * Runs a timed exam screen. It reads the question set held in Controller.xmlconfiguration and
 * shows each question's passage, option and instruction images, which are decoded from files under
 * the test folder through Cryptography.getImagedata. Answers and review flags are written back
 * onto those question objects. onCreate binds widgets and listeners and then calls Initialize,
 * which parses counts and sections and calls loadFirstQuestion; that starts the countdown and
 * builds the section dialog. Swipes, the question grid and the section picker all move currentQue
 * inside the window [startQue, endQue). The test hands off to Result when the user ends it or the
 * timer expires, and onPause/onResume carry the remaining time across pauses.
 */
package com.drarito.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarito.test.adapters.GridViewAdapter;
import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.utility.Cryptography;
import com.drarito.test.utility.OnSwipeTouchListener;
import com.drarito.test.utility.SocialShare;
import com.drarito.test.utility.TestDashboardDemoDialog;
import com.drarito.test.utility.TransparentProgressDialog;
import com.drarito.test.utility.TypefaceSpan;
import com.drarito.test.utility.XmlValuesModel;
import com.drarito.test.utility.XmlValuesModelNew;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for a single test attempt. Navigation state is the zero-based currentQue plus the
 * startQue/endQue window chosen through the section picker. Panel state is the pair of toggle
 * flags.
 */
public class TestDashboard extends ActionBarActivity {
    public TransparentProgressDialog pd;
    LinearLayout container;
    ScrollView containerinner1;
    ScrollView containerinner2;
    ScrollView instructioncontainer;
    ActionBar actionBar;
    ImageView img;
    ImageView img1;
    ImageView instruction;
    private ProgressBar progress;
    /**
     * Two sliding panels: top holds the instruction pane and bottom the extra actions. Each is
     * shown with showAnim and hidden with hideAnim.
     */
    private LinearLayout top, bottom;
    /**
     * toggleStatus is true while top is shown and toggleStatusBottom while bottom is shown. Every
     * show and hide path updates them, so they must stay in step with the views' real visibility.
     */
    private boolean toggleStatus = false, toggleStatusBottom = false;
    XmlValuesModelNew xmlconfiguration;
    /**
     * currentQue is a zero-based index into getQuestions(). startQue is the inclusive and endQue
     * the exclusive bound of the current section window, and maxQue is the total question count
     * used when the window is "All".
     */
    int maxQue = 0, currentQue = 0, startQue = 0, endQue = 0;
    /**
     * Grid labels and background drawables for the question picker. Initialize fills them for
     * every question, and showQuestions rebuilds both for the current window each time it opens.
     */
    String[] queList;
    Integer[] drawable;
    Integer[] paras;
    String[] result, review;
    /**
     * filepath comes from the "path" extra and is prefixed directly to each image file name, so it
     * is expected to end with a separator. testname is the last folder name derived from it.
     */
    String testname = "", filepath = "";
    RadioGroup rg;
    RadioButton radioA, radioB, radioC, radioD, radioE;
    MyCountDownTimer countdowntimer;
    TextView timer, tstname, suggestion;
    int totalQuestions = 0;
    /**
     * Milliseconds left on the countdown, captured in onPause. It stays 0 until the first pause,
     * which is how onResume tells a fresh start from a return.
     */
    long lasttime;
    ArrayList<String> sectionofeach = new ArrayList<String>();
    /**
     * sections and questionstartindexsection are parallel lists built from the configuration's
     * "sections" string. Entry k is a section name and the one-based number, kept as a string, of
     * that section's first question.
     */
    ArrayList<String> sections = new ArrayList<String>();
    ArrayList<String> questionstartindexsection = new ArrayList<String>();
    ArrayList<String> answers = new ArrayList<String>();
    ArrayList<String> mark = new ArrayList<String>();
    List<File> files;
    ProgressDialog barProgressDialog;
    /**
     * examtime is in minutes and is converted to milliseconds when the timer starts.
     */
    int sectionstartindex = 0, sectionendindex, examtime = 0, negmark = 0;
    /**
     * File names of the previously shown passage and instruction. loadQuestion, loadNext and
     * loadPrevious compare against them to decide whether to reset scroll positions and whether to
     * open or close the instruction panel.
     */
    String lastpassage = "", lastinstruction = "";
    CheckBox chkReview;
    List<XmlValuesModel> myData = null;
    TestDashboardDemoDialog appdemo;
    /**
     * dialog1 is the section picker built once in saveSections. It stays null until
     * loadFirstQuestion runs, and showSections relies on it being built.
     */
    Dialog dialog, dialog1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testboard);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
        // First-run demo. The flag is stored as the string "true" or "false", and a missing key
        // reads as "false", so the demo dialog appears once and the flag is then committed as
        // "true".
        SharedPreferences wmbPreference = getSharedPreferences("mobileexam",
                MODE_PRIVATE);
        String firsttime = wmbPreference.getString("firsttimetestdashboard",
                "false");
        if (firsttime.equalsIgnoreCase("false")) {
            appdemo = new TestDashboardDemoDialog(this);
            appdemo.show();
            getSharedPreferences("mobileexam", MODE_PRIVATE).edit()
                    .putString("firsttimetestdashboard", "true")
                    .commit();
        }
        // Holds the same object as the static Controller.xmlconfiguration. Every answer and review
        // change made on this screen goes through the items returned by its getQuestions().
        xmlconfiguration = Controller.xmlconfiguration;

        pd = new TransparentProgressDialog(this, R.drawable.ic_action_refresh);
        container = (LinearLayout) findViewById(R.id.container);
        containerinner1 = (ScrollView) findViewById(R.id.containerinner1);
        containerinner2 = (ScrollView) findViewById(R.id.containerinner2);
        instructioncontainer = (ScrollView) findViewById(R.id.instructioncontainer);
        img = (ImageView) findViewById(R.id.imageView1);
        img.setDrawingCacheEnabled(true);
        img1 = (ImageView) findViewById(R.id.imageView2);
        instruction = (ImageView) findViewById(R.id.instruction);
        LinearLayout questions = (LinearLayout) findViewById(R.id.questions);
        LinearLayout sections = (LinearLayout) findViewById(R.id.sections);
        LinearLayout reviewList = (LinearLayout) findViewById(R.id.review);
        LinearLayout endtest = (LinearLayout) findViewById(R.id.endtest);
        chkReview = (CheckBox) findViewById(R.id.chkReview);
        timer = (TextView) findViewById(R.id.time);
        tstname = (TextView) findViewById(R.id.testname);
        suggestion = (TextView) findViewById(R.id.suggestion);
        suggestion.setText(Html.fromHtml("To know the answer with Detail Explanation download <font color=#ea4335>Mobile Exam</font> App developed by <font color=#ea4335>ACME-APPS</font> from Playstore<br/>Hey friends! there are thousands of LATEST EXAM SETS available here. I found \"Mobile Exam App\" awesome.<br/><br/>www.quizapp.example"));
        radioA = (RadioButton) findViewById(R.id.radioA);
        radioB = (RadioButton) findViewById(R.id.radioB);
        radioC = (RadioButton) findViewById(R.id.radioC);
        radioD = (RadioButton) findViewById(R.id.radioD);
        radioE = (RadioButton) findViewById(R.id.radioE);
        top = (LinearLayout) findViewById(R.id.top);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        rg = (RadioGroup) findViewById(R.id.radiooptions);

        // The review checkbox stores "1" or "0" on the current question. showQuestions colours
        // flagged questions from this value and reviewQuestions shows a tick for them.
        chkReview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (chkReview.isChecked()) {
                    xmlconfiguration.getQuestions()
                            .get(currentQue).setReview("1");
                } else {
                    xmlconfiguration.getQuestions()
                            .get(currentQue).setReview("0");

                }
            }
        });
        // Gestures on the passage pane: a right swipe goes back, a left swipe goes forward, a
        // single tap toggles the top panel and a double tap toggles the bottom one.
        containerinner1.setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                loadPrevious();
            }

            public void onSwipeLeft() {
                loadNext();
            }

            public void onSwipeBottom() {
            }

            @Override
            public void onClick() {
                toggleViews();

            }

            @Override
            public void onDblTap() {
                toggleBottomViews();

            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }

        });
        // Same gesture mapping for the option pane, so either half of the screen can be swiped or
        // tapped.
        containerinner2.setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                loadPrevious();
            }

            public void onSwipeLeft() {
                loadNext();
            }

            public void onSwipeBottom() {
            }

            @Override
            public void onClick() {
                toggleViews();

            }

            @Override
            public void onDblTap() {
                toggleBottomViews();

            }


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }

        });
        // One listener serves the four bottom-bar buttons and dispatches on the view id.
        View.OnClickListener clicklistener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.questions:
                        showQuestions();
                        break;
                    case R.id.sections:
                        showSections();
                        break;
                    case R.id.review:
                        reviewQuestions();
                        break;
                    case R.id.endtest:
                        endTest();
                        break;
                }

            }
        };
        questions.setOnClickListener(clicklistener);
        sections.setOnClickListener(clicklistener);
        reviewList.setOnClickListener(clicklistener);
        endtest.setOnClickListener(clicklistener);
        // Maps radio buttons A–E to the answer codes "1"–"5" on the current question. "0" means
        // not attempted, as set by clear. loadQuestion and its siblings map the codes back to
        // checked buttons.
        View.OnClickListener clicklistenerRadio = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.radioA:
                        xmlconfiguration.getQuestions()
                                .get(currentQue)
                                .setAnswergiven("1");
                        break;
                    case R.id.radioB:
                        xmlconfiguration.getQuestions()
                                .get(currentQue)
                                .setAnswergiven("2");
                        break;
                    case R.id.radioC:
                        xmlconfiguration.getQuestions()
                                .get(currentQue)
                                .setAnswergiven("3");
                        break;
                    case R.id.radioD:
                        xmlconfiguration.getQuestions()
                                .get(currentQue)
                                .setAnswergiven("4");
                        break;
                    case R.id.radioE:
                        xmlconfiguration.getQuestions()
                                .get(currentQue)
                                .setAnswergiven("5");
                        break;

                }
            }
        };
        radioA.setOnClickListener(clicklistenerRadio);
        radioB.setOnClickListener(clicklistenerRadio);
        radioC.setOnClickListener(clicklistenerRadio);
        radioD.setOnClickListener(clicklistenerRadio);
        radioE.setOnClickListener(clicklistenerRadio);

        // Runs last, after every view is bound, because Initialize writes to tstname and the
        // action bar and loadFirstQuestion fills the image views.
        Initialize();

    }

    @Override
    protected void onResume() {
        // On the first resume lasttime is 0, so nothing starts here; loadFirstQuestion has already
        // started the timer. After a pause, a new timer is built from the saved remaining time.
        // For example, 125000 ms left resumes and shows "0 : 2 : 5". Exceptions are ignored.
        super.onResume();
        try {
            if (lasttime != 0) {
                countdowntimer = new MyCountDownTimer(lasttime, 1000);
                countdowntimer.startCountDown();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        // Saves the last remaining time reported by onTick and stops the timer, so time does not
        // run while the screen is away. If no timer exists (no extras were passed), the exception
        // is swallowed and lasttime keeps its old value.
        super.onPause();
        try {
            lasttime = countdowntimer.mPauseTimeRemaining;
            countdowntimer.cancel();
        } catch (Exception e) {
        }

    }

    public void Initialize() {
        Bundle extras = this.getIntent().getExtras();
        // Without extras nothing is loaded: no timer starts, the sections dialog is never built
        // and the question lists stay empty.
        if (extras != null) {

            filepath = extras.getString("path");
            // Drops the trailing separator and keeps the last folder name. For example,
            // "/data/exams/Algebra/" becomes "/data/exams/Algebra" and then "Algebra". This
            // assumes exactly one trailing character to drop.
            testname = filepath.substring(0, filepath.length() - 1);
            testname = testname.substring(testname.lastIndexOf('/') + 1);
            tstname.setText(testname);
            // The custom title font is optional. If building the span fails, the action bar keeps
            // its default title.
            try {
                // Get the title
                SpannableString s = new SpannableString(testname);
                s.setSpan(new TypefaceSpan(getApplicationContext(),
                                "robotolight.ttf"), 0, s.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Update the action bar title with the TypefaceSpan instance
                actionBar.setTitle(s);
            } catch (Exception e) {
            }
            // These three parses are not inside a try, so a non-numeric value in the configuration
            // throws out of onCreate.
            totalQuestions = Integer.parseInt(xmlconfiguration.getTotalquestion());
            examtime = Integer.parseInt(xmlconfiguration
                    .getExamtime());
            negmark = Integer.parseInt(xmlconfiguration
                    .getNegativemarks());
            // The format is comma-separated "start-name" pairs. For example,
            // "1-Reasoning,26-English" gives sections [Reasoning, English] and starts ["1","26"].
            // A pair without '-' throws, and for a name that itself contains '-' only the piece
            // after the first dash is kept.
            String[] xmlsections = xmlconfiguration
                    .getSections().split(",");
            for (int i = 0; i < xmlsections.length; i++) {
                String[] temp = xmlsections[i].split("-");
                sections.add(temp[1]);
                questionstartindexsection.add(temp[0]);
            }
            // endQue is an exclusive upper bound, so the full range is [0, totalQuestions).
            sectionendindex = totalQuestions;
            maxQue = totalQuestions;
            startQue = 0;
            endQue = maxQue;
            currentQue = 0;
            // Initial grid data covering every question, all marked not attempted.
            queList = new String[totalQuestions];
            drawable = new Integer[totalQuestions];
            for (int i = 0; i < queList.length; i++) {
                queList[i] = "" + (i + 1);
                drawable[i] = R.drawable.circulartextview_notattempted;
            }
            loadFirstQuestion();

        }

    }

    public void loadFirstQuestion() {
        try {

            // Converts minutes to milliseconds in int arithmetic. For example, 30 minutes gives
            // 1,800,000 ms. Values above 35791 minutes overflow int before reaching the long
            // parameter.
            countdowntimer = new MyCountDownTimer(examtime * 60 * 1000, 1000);
            countdowntimer.startCountDown();
            // Builds dialog1 here, which is why the sections button works only after this method
            // has run.
            saveSections();
            actionBar.setSubtitle("Q" + (currentQue + 1) + " - "
                    + xmlconfiguration.getQuestions().get(0)
                    .getSection());
            // The timer and section dialog are set up before this point. A failure while loading
            // question 0's images is swallowed, so the countdown still runs even if the first
            // question does not appear.
            Cryptography c = new Cryptography();
            byte[] decodedString;
            InputStream inputStream;
            Bitmap bitmap;
            // "default" marks a part that has no image, so none is loaded for it.
            if (!xmlconfiguration.getQuestions().get(0).getQuestion()
                    .equalsIgnoreCase("default")) {
                // Each image path is filepath plus the file name stored on the question. The
                // decrypted bytes are decoded with BitmapFactory, which yields a null bitmap (an
                // empty view) if the bytes are not an image.
                decodedString = c.getImagedata(filepath
                        + xmlconfiguration.getQuestions().get(0)
                        .getQuestion());
                inputStream = new ByteArrayInputStream(decodedString);

                bitmap = BitmapFactory.decodeStream(inputStream);

                img.setImageBitmap(bitmap);
            }
            if (!xmlconfiguration.getQuestions().get(0).getOption()
                    .equalsIgnoreCase("default")) {
                decodedString = c.getImagedata(filepath
                        + xmlconfiguration.getQuestions().get(0)
                        .getOption());
                inputStream = new ByteArrayInputStream(decodedString);
                bitmap = BitmapFactory.decodeStream(inputStream);

                img1.setImageBitmap(bitmap);
            }
            if (!xmlconfiguration.getQuestions().get(0).getInstruction()
                    .equalsIgnoreCase("default")) {
                decodedString = c.getImagedata(filepath
                        + xmlconfiguration.getQuestions().get(0)
                        .getInstruction());
                inputStream = new ByteArrayInputStream(decodedString);
                bitmap = BitmapFactory.decodeStream(inputStream);

                instruction.setImageBitmap(bitmap);
            }
            // Seeds the previous-passage and previous-instruction names with question 0, so the
            // first move compares against the question now on screen.
            lastinstruction = xmlconfiguration.getQuestions().get(0)
                    .getInstruction();
            lastpassage = xmlconfiguration.getQuestions()
                    .get(0).getQuestion();
            // The first call shows the bottom panel and the second hides it again and shows the
            // top one. The test therefore opens with the top panel visible, toggleStatus true and
            // toggleStatusBottom false.
            toggleBottomViews();
            toggleViews();

        } catch (Exception e) {
        }
    }

    private void showQuestions() {
        // Builds cells only for the current window. For example, startQue 25 and endQue 50 give 25
        // cells labelled "26" to "50". Colour precedence is current, then review-flagged, then not
        // attempted (answer "0"), then attempted.
        queList = new String[endQue - startQue];
        drawable = new Integer[endQue - startQue];
        for (int i = 0; i < endQue - startQue; i++) {
            queList[i] = "" + (startQue + (i + 1));
            if (startQue + i == currentQue) {
                drawable[i] = R.drawable.circulartextview_current;
            } else {
                if (xmlconfiguration.getQuestions()
                        .get(startQue + i).getReview()
                        .equals("1")) {
                    drawable[i] = R.drawable.circulartextview_review;
                } else if (xmlconfiguration.getQuestions()
                        .get(startQue + i).getAnswergiven()
                        .equals("0")) {
                    drawable[i] = R.drawable.circulartextview_notattempted;
                } else {
                    drawable[i] = R.drawable.circulartextview_attempted;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        GridView gridView = new GridView(this);
        gridView.setAdapter(new GridViewAdapter(this, queList, drawable));
        gridView.setNumColumns(5);
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);
        gridView.setGravity(Gravity.CENTER);
        // The grid position is relative to the window, so currentQue is shifted by startQue.
        gridView.smoothScrollToPosition(currentQue - startQue);
        builder.setView(gridView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        // The dialog is final so the item listener can dismiss it. A tap maps the position back to
        // an absolute index; for example, position 3 in a window starting at 25 loads index 28,
        // shown as Q29.
        final Dialog dialog = builder.create();
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                loadQuestion(startQue + position);
                dialog.dismiss();

            }

        });
        dialog.show();

    }

    /**
     * Lists every question in the test, not just the current section window. Each row shows the
     * stored answer code 1–5 or "-" and a tick for review-flagged questions, and the HTML table is
     * rendered in a WebView inside a dialog.
     */
    private void reviewQuestions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        WebView wv = new WebView(this);
        String data = "";
        for (int i = 0; i < totalQuestions; i++) {
            data = data + "<tr>";
            data = data + "<th>Q" + (i + 1) + "</th>";
            if (xmlconfiguration.getQuestions().get(i)
                    .getAnswergiven().equals("1")) {
                data = data + "<th>1</th>";
            } else if (xmlconfiguration.getQuestions().get(i)
                    .getAnswergiven().equals("2")) {
                data = data + "<th>2</th>";
            } else if (xmlconfiguration.getQuestions().get(i)
                    .getAnswergiven().equals("3")) {
                data = data + "<th>3</th>";
            } else if (xmlconfiguration.getQuestions().get(i)
                    .getAnswergiven().equals("4")) {
                data = data + "<th>4</th>";
            } else if (xmlconfiguration.getQuestions().get(i)
                    .getAnswergiven().equals("5")) {
                data = data + "<th>5</th>";
            } else {
                data = data + "<th>-</th>";
            }
            if (xmlconfiguration.getQuestions().get(i)
                    .getReview().equals("1")) {
                data = data + "<th>&#10004;</th>";
            } else {
                data = data + "<th>-</th>";
            }
            data = data + "</tr>";
        }
        String str = "<table  border='0' align='center' cellspacing='0' cellpadding='5'>"
                + "<tr><th>Question</th><th>Answer</th><th>Review</th></tr>" + data
                + "</table> ";
        // With a null base URL the table is rendered as plain inline HTML, so the markup relies on
        // no external resources.
        wv.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);

        builder.setView(wv);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        final Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Builds, but does not show, the section picker. The first button is "All" and one button per
     * section follows in list order. Each click passes the button's text to loadSectionQuestions,
     * so a section named "all" in any case is handled as the full range.
     */
    public void saveSections() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        RadioButton[] rb = new RadioButton[sections.size() + 1];

        RadioGroup rg1 = new RadioGroup(this);
        rg1.setOrientation(RadioGroup.VERTICAL);
        rg1.setPadding(10, 10, 10, 10);
        rb[0] = new RadioButton(this);
        rb[0].setPadding(10, 10, 10, 10);
        rb[0].setTextSize(20);
        rg1.addView(rb[0]);
        rb[0].setText("All");
        rb[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                RadioButton rb = (RadioButton) arg0;
                loadSectionQuestions(rb.getText().toString());
                dialog1.dismiss();
            }
        });
        for (int i = 1; i <= sections.size(); i++) {
            rb[i] = new RadioButton(this);
            rb[i].setPadding(10, 10, 10, 10);
            rb[i].setTextSize(20);
            rg1.addView(rb[i]);
            rb[i].setText(sections.get(i - 1));
            rb[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    RadioButton rb = (RadioButton) arg0;
                    loadSectionQuestions(rb.getText().toString());
                    dialog1.dismiss();
                }

            });
        }
        builder.setView(rg1);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        // Stored in the field because the button listeners dismiss dialog1 at click time and
        // showSections reuses the same instance.
        dialog1 = builder.create();

    }

    /**
     * Sets the section window. With starts ["1","26","51"] and maxQue 75, choosing the second
     * section gives index 1, startQue 25 and endQue 51−1 = 50, so the window is Q26–Q50. Choosing
     * the last section has no following start, so endQue becomes maxQue.
     */
    private void loadSectionQuestions(String radioText) {
        if (radioText.equalsIgnoreCase("All")) {
            startQue = 0;
            // loadQuestion never reads endQue, so assigning endQue afterwards still gives the
            // right window before any further navigation.
            loadQuestion( startQue);
            endQue = maxQue;

        } else {
            int index = sections.indexOf(radioText);
            // Shows the chosen section's one-based start number as a brief toast.
            Toast.makeText(getApplicationContext(), questionstartindexsection.get(index), Toast.LENGTH_SHORT).show();
            startQue = Integer
                    .parseInt(questionstartindexsection.get(index)) - 1;
            if ((index + 1) > questionstartindexsection.size() - 1) {
                endQue = maxQue;
            } else {
                endQue = Integer
                        .parseInt(questionstartindexsection.get(index + 1)) - 1;
            }
            loadQuestion( startQue);

        }

    }

    private void showSections() {
        // Precondition: saveSections has already run (via loadFirstQuestion); otherwise dialog1 is
        // null.
        dialog1.show();
    }

    /**
     * Jumps to absolute index pos without a bounds check. currentQue is set first, so an
     * out-of-range pos leaves currentQue changed while the failing get inside the try leaves the
     * screen unchanged.
     */
    public void loadQuestion(int pos) {
        currentQue = pos;
        try {

            actionBar.setSubtitle("Q" + (currentQue + 1) + " - "
                    + xmlconfiguration.getQuestions()
                    .get(currentQue).getSection());
            Cryptography c = new Cryptography();

            // Each of the three images either clears its view when named "default" or is decrypted
            // from filepath plus its file name. Clearing matters because the views still hold the
            // previous question's bitmaps.
            if (xmlconfiguration.getQuestions()
                    .get(currentQue).getQuestion()
                    .equalsIgnoreCase("default")) {
                img.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(filepath
                        + xmlconfiguration.getQuestions()
                        .get(currentQue).getQuestion());
                InputStream inputStream = new ByteArrayInputStream(decodedString);

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                img.setImageBitmap(bitmap);
            }
            if (xmlconfiguration.getQuestions()
                    .get(currentQue).getOption()
                    .equalsIgnoreCase("default")) {
                img1.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(filepath
                        + xmlconfiguration.getQuestions()
                        .get(currentQue).getOption());
                InputStream inputStream = new ByteArrayInputStream(decodedString);

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                img1.setImageBitmap(bitmap);
            }
            if (xmlconfiguration.getQuestions()
                    .get(currentQue).getInstruction()
                    .equalsIgnoreCase("default")) {
                instruction.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(filepath
                        + xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction());
                InputStream
                        inputStream = new ByteArrayInputStream(decodedString);

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                instruction.setImageBitmap(bitmap);
            }

            // The passage pane returns to the top only when the passage file changes, so
            // consecutive questions sharing a passage keep the reader's position. post delays the
            // scroll until after the new bitmap is laid out.
            if (!lastpassage.equals(xmlconfiguration.getQuestions()
                    .get(currentQue).getQuestion())) {
                containerinner1.post(new Runnable() {
                    @Override
                    public void run() {
                        containerinner1.smoothScrollTo(0, 0);
                    }
                });

            }
            lastpassage = xmlconfiguration.getQuestions()
                    .get(currentQue).getQuestion();
            // Panel rules: a repeated instruction closes the top panel, a new instruction opens it
            // and scrolls it to the top, and "default" closes it. For example, if Q5 and Q6 share
            // an instruction file, moving 5→6 hides the panel, and moving on to a Q7 with a
            // different file shows it again.
            if (!xmlconfiguration.getQuestions()
                    .get(currentQue).getInstruction()
                    .equalsIgnoreCase("default")) {
                if (lastinstruction.equals(xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction())) {
                    if (toggleStatus) {
                        toggleViews();
                        toggleStatus = false;

                    }

                } else {
                    if (toggleStatus) {


                    } else {
                        toggleViews();

                    }
                    instructioncontainer.smoothScrollTo(0, 0);

                }

            } else {
                if (toggleStatus) {
                    toggleViews();
                    toggleStatus = false;

                }

            }

            // Updated only after the comparison above, so the next move compares against this
            // question.
            lastinstruction = xmlconfiguration.getQuestions()
                    .get(currentQue).getInstruction();
            // The option pane always restarts at the top because every question has its own
            // options.
            containerinner2.post(new Runnable() {
                @Override
                public void run() {
                    containerinner2.smoothScrollTo(0, 0);
                }
            });

            // Restores the saved answer. Calling setChecked does not trigger the radio
            // OnClickListener, so this does not write the answer back.
            if (xmlconfiguration.getQuestions()
                    .get(currentQue).getAnswergiven().equals("1")) {
                radioA.setChecked(true);
            } else if (xmlconfiguration.getQuestions()
                    .get(currentQue).getAnswergiven().equals("2")) {
                radioB.setChecked(true);
            } else if (xmlconfiguration.getQuestions()
                    .get(currentQue).getAnswergiven().equals("3")) {
                radioC.setChecked(true);
            } else if (xmlconfiguration.getQuestions()
                    .get(currentQue).getAnswergiven().equals("4")) {
                radioD.setChecked(true);
            } else if (xmlconfiguration.getQuestions()
                    .get(currentQue).getAnswergiven().equals("5")) {
                radioE.setChecked(true);
            } else {
                rg.clearCheck();
            }
            // Restores the review flag. setChecked does not trigger the checkbox's
            // OnClickListener, so the stored value is left as is.
            if (xmlconfiguration.getQuestions()
                    .get(currentQue).getReview().equals("1")) {
                chkReview.setChecked(true);
            } else {
                chkReview.setChecked(false);
            }
        } catch (Exception e) {
        }


    }

    /**
     * Moves forward within the section window. For example, in the window [25,50) at index 49, the
     * increment gives 50, which exceeds 49, so it is undone and the end toast shows.
     */
    public void loadNext() {
        currentQue++;
        if (currentQue > endQue - 1) {
            currentQue--;
            Toast.makeText(getApplicationContext(),
                    "You have reached to the end of test/section",
                    Toast.LENGTH_LONG).show();
        } else {
            try {

                // From here the display steps match loadQuestion: subtitle, the three images,
                // scroll resets, panel rules and the restored answer and review state.
                actionBar.setSubtitle("Q" + (currentQue + 1) + " - "
                        + xmlconfiguration.getQuestions()
                        .get(currentQue).getSection());
                Cryptography c = new Cryptography();

                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getQuestion()
                        .equalsIgnoreCase("default")) {
                    img.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath
                            + xmlconfiguration.getQuestions()
                            .get(currentQue).getQuestion());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    img.setImageBitmap(bitmap);
                }
                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getOption()
                        .equalsIgnoreCase("default")) {
                    img1.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath
                            + xmlconfiguration.getQuestions()
                            .get(currentQue).getOption());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    img1.setImageBitmap(bitmap);
                }
                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction()
                        .equalsIgnoreCase("default")) {
                    instruction.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath
                            + xmlconfiguration.getQuestions()
                            .get(currentQue).getInstruction());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    instruction.setImageBitmap(bitmap);
                }


                // Passage scroll is kept when the next question reuses the same passage file.
                if (!lastpassage.equals(xmlconfiguration.getQuestions()
                        .get(currentQue).getQuestion())) {
                    containerinner1.post(new Runnable() {
                        @Override
                        public void run() {
                            containerinner1.smoothScrollTo(0, 0);
                        }
                    });

                }
                lastpassage = xmlconfiguration.getQuestions()
                        .get(currentQue).getQuestion();
                // Same instruction-panel rules as in loadQuestion, applied to the next question.
                if (!xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction()
                        .equalsIgnoreCase("default")) {
                    if (lastinstruction.equals(xmlconfiguration.getQuestions()
                            .get(currentQue).getInstruction())) {
                        if (toggleStatus) {
                            toggleViews();
                            toggleStatus = false;

                        }

                    } else {
                        if (toggleStatus) {


                        } else {
                            toggleViews();

                        }
                        instructioncontainer.smoothScrollTo(0, 0);

                    }

                } else {
                    if (toggleStatus) {
                        toggleViews();
                        toggleStatus = false;

                    }

                }

                lastinstruction = xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction();
                containerinner2.post(new Runnable() {
                    @Override
                    public void run() {
                        containerinner2.smoothScrollTo(0, 0);
                    }
                });

                // Restores the next question's saved answer without triggering the answer
                // listeners.
                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("1")) {
                    radioA.setChecked(true);
                } else if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("2")) {
                    radioB.setChecked(true);
                } else if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("3")) {
                    radioC.setChecked(true);
                } else if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("4")) {
                    radioD.setChecked(true);
                } else if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("5")) {
                    radioE.setChecked(true);
                } else {
                    rg.clearCheck();
                }
                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getReview().equals("1")) {
                    chkReview.setChecked(true);
                } else {
                    chkReview.setChecked(false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves back but never below startQue. For example, in the window [25,50) at index 25, the
     * decrement gives 24, which is undone, and the beginning toast shows.
     */
    public void loadPrevious() {
        currentQue--;
        if (currentQue < startQue) {
            currentQue++;
            Toast.makeText(getApplicationContext(),
                    "You have reached to the beginning of test/section",
                    Toast.LENGTH_LONG).show();
        } else {
            try {

                // From here the display steps match loadQuestion for the previous question.
                actionBar.setSubtitle("Q" + (currentQue + 1) + " - "
                        + xmlconfiguration.getQuestions()
                        .get(currentQue).getSection());
                Cryptography c = new Cryptography();

                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getQuestion()
                        .equalsIgnoreCase("default")) {
                    img.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath
                            + xmlconfiguration.getQuestions()
                            .get(currentQue).getQuestion());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    img.setImageBitmap(bitmap);
                }
                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getOption()
                        .equalsIgnoreCase("default")) {
                    img1.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath
                            + xmlconfiguration.getQuestions()
                            .get(currentQue).getOption());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    img1.setImageBitmap(bitmap);
                }
                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction()
                        .equalsIgnoreCase("default")) {
                    instruction.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath
                            + xmlconfiguration.getQuestions()
                            .get(currentQue).getInstruction());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    instruction.setImageBitmap(bitmap);
                }

                // Passage scroll is reset only when the previous question's passage file differs.
                if (!lastpassage.equals(xmlconfiguration.getQuestions()
                        .get(currentQue).getQuestion())) {
                    containerinner1.post(new Runnable() {
                        @Override
                        public void run() {
                            containerinner1.smoothScrollTo(0, 0);
                        }
                    });

                }
                lastpassage = xmlconfiguration.getQuestions()
                        .get(currentQue).getQuestion();
                // Instruction-panel rules identical to loadQuestion.
                if (!xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction()
                        .equalsIgnoreCase("default")) {
                    if (lastinstruction.equals(xmlconfiguration.getQuestions()
                            .get(currentQue).getInstruction())) {
                        if (toggleStatus) {
                            toggleViews();
                            toggleStatus = false;

                        }

                    } else {
                        if (toggleStatus) {


                        } else {
                            toggleViews();

                        }
                        instructioncontainer.smoothScrollTo(0, 0);

                    }

                } else {
                    if (toggleStatus) {
                        toggleViews();
                        toggleStatus = false;

                    }

                }

                lastinstruction = xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction();
                containerinner2.post(new Runnable() {
                    @Override
                    public void run() {
                        containerinner2.smoothScrollTo(0, 0);
                    }
                });

                // Restores the earlier question's answer and review state from the stored codes.
                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("1")) {
                    radioA.setChecked(true);
                } else if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("2")) {
                    radioB.setChecked(true);
                } else if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("3")) {
                    radioC.setChecked(true);
                } else if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("4")) {
                    radioD.setChecked(true);
                } else if (xmlconfiguration.getQuestions()
                        .get(currentQue).getAnswergiven().equals("5")) {
                    radioE.setChecked(true);
                } else {
                    rg.clearCheck();
                }
                if (xmlconfiguration.getQuestions()
                        .get(currentQue).getReview().equals("1")) {
                    chkReview.setChecked(true);
                } else {
                    chkReview.setChecked(false);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Toggles the bottom panel. Opening it resets the instruction pane's scroll and first hides
     * top if it is showing.
     */
    public void toggleBottomViews() {
        if (toggleStatusBottom) {
            hideAnim(bottom);
            toggleStatusBottom = false;
        } else {
            instructioncontainer.smoothScrollTo(0, 0);
            if (toggleStatus) {
                hideAnim(top);
                toggleStatus = !toggleStatus;
            }
            showAnim(bottom);
            toggleStatusBottom = true;

        }

    }

    /**
     * Shows or hides the top panel. toggleStatus mirrors whether top is shown and toggleStatusBottom
     * whether bottom is. Opening one panel first hides the other, so both are never shown at once.
     */
    public void toggleViews() {
        if (toggleStatus) {
            hideAnim(top);
            toggleStatus = false;
        } else {
            instructioncontainer.smoothScrollTo(0, 0);
            if (toggleStatusBottom) {
                hideAnim(bottom);
                toggleStatusBottom = !toggleStatusBottom;
            }
            showAnim(top);
            toggleStatus = true;

        }

    }

    /*
     * This animates hiding a view by translating it down.
     */
    public void hideAnim(final View hidingView) {
        // Animate the view hiding...
        TranslateAnimation hide = new TranslateAnimation(0, 0, 0,
                hidingView.getHeight());

        // The view is set to GONE only when the animation ends, so during the 1000 ms slide it
        // still occupies layout space.
        hide.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {

                hidingView.setVisibility(View.GONE);
            }
        });

        hide.setDuration(1000);
        hidingView.startAnimation(hide);
    }

    public void showAnim(final View hidingView) {
        // Made visible first so the slide is drawn. getHeight comes from the last layout, and a
        // view that has never been laid out reports 0, so its first slide covers no distance.
        hidingView.setVisibility(View.VISIBLE);

        TranslateAnimation slide = new TranslateAnimation(0, 0,
                hidingView.getHeight(), 0);
        // setFillAfter keeps the end position of the transform once the slide completes.
        slide.setFillAfter(true);
        slide.setDuration(1000);
        hidingView.startAnimation(slide);
    }

    // Empty AnimationListener so subclasses override only the events they need
    public class AnimationListenerAdapter implements AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Asks for confirmation. On "End Test" the timer is cancelled before leaving, so onFinish
     * cannot later fire timeExpired, and the flow moves on to the result screen.
     */
    public void endTest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView txt = new TextView(this);
        txt.setPadding(10, 10, 10, 10);
        txt.setTextSize(16f);
        txt.setTextColor(Color.BLACK);
        txt.setText("Are you sure you want to end Test?");
        txt.setGravity(Gravity.CENTER);
        builder.setView(txt);
        builder.setPositiveButton("End Test",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        countdowntimer.cancel();
                        proceedToResult();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        final Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown from the timer's onFinish. The dialog is not cancelable, so back cannot dismiss it and
     * "View Result" is the only way forward.
     */
    public void timeExpired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView txt = new TextView(this);
        txt.setPadding(10, 10, 10, 10);
        txt.setTextSize(16f);
        txt.setText("Time expired.Please proceed to view result");
        txt.setGravity(Gravity.CENTER);
        builder.setView(txt);
        builder.setCancelable(false);
        builder.setPositiveButton("View Result",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        proceedToResult();
                    }
                });

        final Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passes the test folder, the display name and the parallel section lists. The ArrayLists go
     * as Serializable extras, and finish removes this screen so back does not return to the
     * finished test.
     */
    public void proceedToResult() {
        Intent i = new Intent(this, Result.class);
        i.putExtra("path", filepath);
        i.putExtra("testName", testname);
        i.putExtra("sections", sections);
        i.putExtra("sectionindex", questionstartindexsection);
        startActivity(i);
        finish();

    }

    /**
     * Overrides back without calling super, so back never closes the test directly. Exit cancels
     * the timer and opens Listcategories; Cancel leaves everything running.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView txt = new TextView(this);
        txt.setPadding(10, 10, 10, 10);
        txt.setTextSize(16f);
        txt.setText("Are you sure you want to exit?");
        txt.setGravity(Gravity.CENTER);
        builder.setView(txt);
        builder.setCancelable(false);
        builder.setPositiveButton("Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        countdowntimer.cancel();
                        Intent i = new Intent(TestDashboard.this,
                                Listcategories.class);
                        startActivity(i);
                        finish();
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        final Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Countdown that updates the timer label every tick and records the remaining time so onPause
     * can save it for onResume.
     */
    public class MyCountDownTimer extends CountDownTimer {
        /**
         * Updated on every tick. onPause reads it, which works because an outer class can read its
         * inner class's private fields.
         */
        private long mPauseTimeRemaining;
        private boolean isrunning = false;
        private long starttime;

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
            starttime = startTime;

        }

        /**
         * Shows the full starting time at once instead of waiting for the first tick. For example,
         * 5,400,000 ms is 5400 s, which gives h 1, m 30, s 0 and the text "1 : 30 : 0". The parts
         * are not zero-padded.
         */
        public void startCountDown() {
            isrunning = true;
            timer.setVisibility(View.VISIBLE);
            int h = (int) ((starttime / 1000) / 3600);
            int m = (int) (((starttime / 1000) / 60) % 60);
            int s = (int) ((starttime / 1000) % 60);

            timer.setText(h + " : " + m + " : " + s);
            this.start();

        }

        @Override
        public void onFinish() {
            // Hides the label and hands control to the non-cancelable time-expired dialog.
            timer.setVisibility(View.INVISIBLE);
            isrunning = false;
            countdowntimer.cancel();
            timeExpired();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Kept before formatting, so the saved value is always the latest tick.
            mPauseTimeRemaining = millisUntilFinished;

            int h = (int) ((millisUntilFinished / 1000) / 3600);
            int m = (int) (((millisUntilFinished / 1000) / 60) % 60);
            int s = (int) ((millisUntilFinished / 1000) % 60);

            timer.setText(h + " : " + m + " : " + s);

        }

        public boolean isRunning() {
            return isrunning;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Share, instruction and more map to shareQuestion and the two panel toggles. Any other item,
     * such as home/up, falls through to the superclass, whose return value is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                shareQuestion();
                break;
            case R.id.action_instruction:
                toggleViews();
                break;
            case R.id.action_more:
                toggleBottomViews();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Allowed only when SocialShare.checkSharedPreference passes; otherwise a limit toast is
     * shown.
     */
    public void shareQuestion() {
        // Builds one image from the screen: the test-name header, then the instruction pane when
        // one exists, the passage, the option pane when one exists and the suggestion footer. Each
        // piece is scaled to the passage container's width and joined in that order with
        // SocialShare.mergeImage.
        if (SocialShare.checkSharedPreference(TestDashboard.this)) {
            try {
                ArrayList<Uri> files = new ArrayList<Uri>();
                Uri uri;
                Bitmap r = null;

                View v = findViewById(R.id.imgcontainerinner1);
                int totalwidth = v.getWidth();
                if(xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction()
                        .equalsIgnoreCase("default")){

                    r = SocialShare.mergeImage(SocialShare.scaleBitmap(
                            SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.tesnamecontainerinner)), totalwidth),SocialShare.scaleBitmap(
                            SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner1)), totalwidth));
                    if(xmlconfiguration.getQuestions()
                            .get(currentQue).getOption()
                            .equalsIgnoreCase("default")){
                        r= SocialShare.mergeImage(r,SocialShare.scaleBitmap(
                                SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), totalwidth));
                    }else{

                        r= SocialShare.mergeImage(r,SocialShare.scaleBitmap(
                                SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner2)), totalwidth));

                        r= SocialShare.mergeImage(r,SocialShare.scaleBitmap(
                                SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), totalwidth));

                    }

                }else{
                    r = SocialShare.mergeImage(SocialShare.scaleBitmap(
                            SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.tesnamecontainerinner)), totalwidth), SocialShare.scaleBitmap(
                            SocialShare.getBitmapFromView(findViewById(R.id.instructioncontainerinner)), totalwidth));
                    r = SocialShare.mergeImage(r, SocialShare.scaleBitmap(
                            SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner1)), totalwidth));
                    if(xmlconfiguration.getQuestions()
                            .get(currentQue).getOption()
                            .equalsIgnoreCase("default")){
                        r= SocialShare.mergeImage(r,SocialShare.scaleBitmap(
                                SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), totalwidth));
                    }else{

                        r= SocialShare.mergeImage(r,SocialShare.scaleBitmap(
                                SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner2)), totalwidth));

                        r= SocialShare.mergeImage(r,SocialShare.scaleBitmap(
                                SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), totalwidth));

                    }

                }

                // The file name is derived from the current time, and the single resulting Uri is
                // sent through a multiple-item send intent with the test name as subject.
                String path = SocialShare.saveImageForShare(r, System.currentTimeMillis());
                File imageFileToShare = new File(path);
                uri = Uri.fromFile(imageFileToShare);

                files.add(uri);
                if (files.size() > 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, testname);
                    intent.setType("image/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                            files);
                    startActivity(intent);
                } else {
                    Toast.makeText(TestDashboard.this,
                            "Unable to share...",
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(TestDashboard.this,
                        "Unable to share...",
                        Toast.LENGTH_SHORT).show();
            }

            // Runs whether or not sharing succeeded. It re-decodes the current question's three
            // images into their views after the capture.
            loadQuestionAfterShare(currentQue);

        } else {
            Toast.makeText(TestDashboard.this,
                    "You can share only 100 questions per day..!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads only the images for pos. Subtitle, scroll positions, panels and answer state are
     * left as they are.
     */
    public void loadQuestionAfterShare(int pos) {
        currentQue = pos;
        try {
            Cryptography c = new Cryptography();
            img.setImageBitmap(null);
            if (xmlconfiguration.getQuestions()
                    .get(currentQue).getQuestion()
                    .equalsIgnoreCase("default")) {
                img.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(filepath
                        + xmlconfiguration.getQuestions()
                        .get(currentQue).getQuestion());
                InputStream inputStream = new ByteArrayInputStream(decodedString);

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                img.setImageBitmap(bitmap);
            }
            img1.setImageBitmap(null);
            if (xmlconfiguration.getQuestions()
                    .get(currentQue).getOption()
                    .equalsIgnoreCase("default")) {
                img1.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(filepath
                        + xmlconfiguration.getQuestions()
                        .get(currentQue).getOption());
                InputStream inputStream = new ByteArrayInputStream(decodedString);

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                img1.setImageBitmap(bitmap);
            }
            instruction.setImageBitmap(null);
            if (xmlconfiguration.getQuestions()
                    .get(currentQue).getInstruction()
                    .equalsIgnoreCase("default")) {
                instruction.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(filepath
                        + xmlconfiguration.getQuestions()
                        .get(currentQue).getInstruction());
                InputStream inputStream = new ByteArrayInputStream(decodedString);

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                instruction.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the selection and stores "0", which showQuestions treats as not attempted and
     * reviewQuestions shows as "-".
     */
    public void clear(View view) {
        rg.clearCheck();
        xmlconfiguration.getQuestions()
                .get(currentQue)
                .setAnswergiven("0");
    }


}
