/*
 * Shows a book's chapters and subchapters as swipeable HTML pages in a ViewPager, one page per row
 * from dbHelper.getContent(), with a side drawer that opens the app's other screens. Every page
 * change, by swipe or by arrow button, passes a paid-content gate: if the row's chapter id is paid
 * and preferences say the book isn't purchased, PaidActivity opens and the pager returns to the
 * saved page. The last allowed page and the bookmark icon follow the current row. A bound billing
 * service refreshes the remove-ads and book-purchased flags when it connects, while
 * InAppPurchaseUtil runs new purchases. Verse links open a BookDialog, which an EventBus event
 * hands back to the activity so it can be rebuilt on configuration changes.
 */
package com.pelmefen.godnames;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.example.backup.BackupUtil;
import com.example.db.DataBaseHelper;
import com.example.dialog.BookDialog;
import com.example.event.CreateDialogEvent;
import com.example.item.BookUrl;
import com.example.item.ItemChapter;
import com.example.util.AdsConstant;
import com.example.util.BiblePreferences;
import com.example.util.InAppPurchaseUtil;
import com.example.util.MyWebView;
import com.example.util.OnPurchaseCompletedListener;
import com.example.util.PaidUtil;
import com.example.util.UrlUtil;
import com.example.verseofday.Verse_Of_Day;
import com.codemybrainsout.ratingdialog.RatingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own page listener, purchase listener and billing ServiceConnection, so
 * `this` is what onCreate passes to addOnPageChangeListener, InAppPurchaseUtil and bindService.
 */
public class BookMainActivity extends AppCompatActivity implements OnPageChangeListener, OnPurchaseCompletedListener,ServiceConnection {

    /**
     * Pager position i always shows row i of arrayofContent, so positions double as list indexes
     * everywhere in this class.
     */
    protected ViewPager mPager;
    DataBaseHelper dbHelper;
    /**
     * Shared by check_favourite and add_remove_favourite; each call replaces it with a fresh query
     * and closes it before returning.
     */
    Cursor bookmarkCursor;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerPane;
    LinearLayout lyt_about, lyt_exit, lyt_rate, lyt_more,lyt_ads,lyt_share,lyt_bookmark, lyt_notes, lyt_highlight, lyt_settings,lyt_verse_day,lyt_reminder,lyt_reading_plan,lyt_commentary,lyt_read_bible;
    ContentAdapter adapter;
    /**
     * Pager rows in display order; the list created in onCreate is replaced by the database list
     * before the adapter is attached.
     */
    List<ItemChapter> arrayofContent;
    List<ItemChapter> arrayofContent1;
    List<ItemChapter> arrayofTitle;
    /**
     * Scratch row reused by listeners, SetActionBarTitle and the adapter; after any of them runs
     * it holds the row last touched, which may be an offscreen neighbour rather than the visible
     * page.
     */
    ItemChapter objBean;
    protected BiblePreferences preferences;
    protected TextView titleText;
    ImageButton img_drawer, img_search;
    ImageView img_left,img_right,img_note,img_bookmark,img_chapter;
    /**
     * Hex colour without the leading '#', chosen per page from night mode and inserted into the
     * page CSS.
     */
    String textcolor;
    private InAppPurchaseUtil iapUtil;
    /**
     * Most recent verse dialog, received through onEvent; onConfigurationChanged rebuilds it if it
     * is showing.
     */
    private BookDialog bookDialog;
    private IInAppBillingService billingService;
    /**
     * Result of bindService; onDestroy unbinds only when this is true.
     */
    private boolean billingBound;
    /**
     * The order of steps matters: preferences are restored before the layout is picked, the
     * adapter is attached before any setCurrentItem call, and the bookmark icon is checked only
     * after the start page is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = BiblePreferences.getInstance();
        // Must run before isNightMode and isScreenStay are read, or the stored settings would not
        // yet be loaded.
        preferences.restore();
        setContentView(preferences.isNightMode() ? R.layout.activity_book_main_n : R.layout.activity_book_main);

        if(preferences.isScreenStay())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        iapUtil=new InAppPurchaseUtil(this,this);

        // Binds explicitly to the store package's billing service; onServiceConnected fires later,
        // so billing checks never run inside onCreate.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        billingBound = bindService(intent,this, Context.BIND_AUTO_CREATE);

        // Registration lets onEvent receive the CreateDialogEvent posted by page links; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

        mPager = (ViewPager) findViewById(R.id.main_page_frame_container);
        mPager.addOnPageChangeListener(this);
        dbHelper = new DataBaseHelper(getApplicationContext());
        titleText = (TextView) findViewById(R.id.txt_title);
        img_chapter=(ImageView)findViewById(R.id.chapter_btn);
        img_left=(ImageView)findViewById(R.id.img_prev);
        img_right=(ImageView)findViewById(R.id.img_next);
        img_note=(ImageView)findViewById(R.id.note_btn);
        img_bookmark=(ImageView)findViewById(R.id.bookmark_btn);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerPane = (LinearLayout) findViewById(R.id.drawerPane);
        lyt_bookmark = (LinearLayout) findViewById(R.id.menu_bookmarks);
        lyt_notes = (LinearLayout) findViewById(R.id.menu_notes);
        lyt_highlight = (LinearLayout) findViewById(R.id.menu_highlights);
        lyt_settings = (LinearLayout) findViewById(R.id.menu_settings);
        lyt_ads=(LinearLayout)findViewById(R.id.menu_no_advertising);
        lyt_exit=(LinearLayout)findViewById(R.id.menu_exit);
        lyt_rate=(LinearLayout)findViewById(R.id.menu_rate);
        lyt_about=(LinearLayout)findViewById(R.id.menu_about);
        lyt_share=(LinearLayout)findViewById(R.id.menu_share);
        lyt_more = (LinearLayout)findViewById(R.id.menu_moreapp);
        lyt_verse_day=(LinearLayout)findViewById(R.id.menu_verse_of_day);
        lyt_reminder=(LinearLayout)findViewById(R.id.menu_reminder);
        lyt_reading_plan=(LinearLayout)findViewById(R.id.menu_reading_plan);
        lyt_commentary=(LinearLayout)findViewById(R.id.menu_commentary);
        lyt_read_bible=(LinearLayout)findViewById(R.id.menu_read_bible);
        img_drawer = (ImageButton) findViewById(R.id.main_page_menu_btn);
        img_search = (ImageButton) findViewById(R.id.search_btn);
        // The highlights entry is always hidden on this screen.
        lyt_highlight.setVisibility(View.GONE);

        arrayofContent = new ArrayList<>();
        arrayofContent1 = new ArrayList<>();
        arrayofTitle = new ArrayList<>();
        arrayofContent = dbHelper.getContent();
        adapter = new ContentAdapter();
        mPager.setAdapter(adapter);
        // Keeps one page on each side alive, so instantiateItem also runs for neighbours that are
        // not yet visible.
        mPager.setOffscreenPageLimit(1);

        // When extras exist, "subchapter" must be present because equals is called on it; "yes"
        // means "position" is a 1-based pager position, anything else means it is a chapter number
        // mapped through the database.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("subchapter").equals("yes")) {
                // Converts to a 0-based page: position 5 opens page 4.
                int position = extras.getInt("position") - 1;
                Log.e("pos",""+(position));
                mPager.setCurrentItem(position);
                SetActionBarTitle(position);
                preferences.setCurrentPageBook(position);
                preferences.save();
            } else {
                String page = String.valueOf(extras.getInt("position"));
                // The chapter number is passed as text; the returned position is 1-based, hence
                // the decrement below.
                int chapterPosition = dbHelper.getPositionByChapter(page);
                chapterPosition=chapterPosition-1;
                mPager.setCurrentItem(chapterPosition);
                SetActionBarTitle(chapterPosition);
                preferences.setCurrentPageBook(chapterPosition);
                preferences.save();
            }
        } else {
            // Without extras the activity resumes at the page saved by the last allowed page
            // change.
            SetActionBarTitle(preferences.getCurrentPageBook());
            mPager.setCurrentItem(preferences.getCurrentPageBook());
        }

        // A row whose isSubChapter is "0" is a top-level chapter and leads to the chapter list;
        // otherwise isSubChapter holds the parent chapter id, which is passed with that chapter's
        // title to the subchapter list.
        titleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = mPager.getCurrentItem();
                objBean = arrayofContent.get(currentPage);
                if (objBean.getisSubChapter().equals("0")) {
                    Intent i = new Intent(BookMainActivity.this, BookChapterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    Intent i = new Intent(BookMainActivity.this, BookSubChapterActivity.class);
                    i.putExtra("chapterid", objBean.getisSubChapter());
                    i.putExtra("chaptername", dbHelper.getChapterTitle(objBean.getisSubChapter()));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });

        img_chapter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(BookMainActivity.this,BookChapterActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        img_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(BookMainActivity.this,BookSearchActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Picks the table and key column by row kind; the id is parsed as an int, so a non-numeric
        // id throws NumberFormatException.
        img_bookmark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mPager.getCurrentItem();
                objBean = arrayofContent.get(index);
                if (objBean.getisSubChapter().equals("0")) {
                    add_remove_favourite("Chapter", "id", Integer.parseInt(objBean.getId()));
                } else {
                    add_remove_favourite("SubChapter", "SubChapterId", Integer.parseInt(objBean.getId()));
                }
            }
        });

        lyt_bookmark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
                Intent i = new Intent(BookMainActivity.this, BookBookMarkActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        lyt_notes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
                Intent i = new Intent(BookMainActivity.this, BookNoteActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Passes the current row's id, kind flag and title so the note screen knows what it
        // annotates.
        img_note.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
                int index = mPager.getCurrentItem();
                objBean = arrayofContent.get(index);
                Intent i = new Intent(BookMainActivity.this, AddNoteBookActivity.class);
                i.putExtra("id", objBean.getId());
                i.putExtra("issub", objBean.getisSubChapter());
                i.putExtra("title", objBean.getTitle());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Checks the gate on the target row before moving; for a subchapter the parent chapter id
        // is checked. Example: on page 3 the target is page 4; if row 4's chapter is paid and
        // unbought, PaidActivity opens and the pager goes back to the saved page. On the last page
        // the bounds check makes the button do nothing.
        img_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getItem(+1);
                if (position <= arrayofContent.size() - 1)
                {
                    objBean = arrayofContent.get(position);
                    String id = objBean.getisSubChapter().equals("0") ? objBean.getId() : objBean.getisSubChapter();
                    if (PaidUtil.isChapterIsPaid(id)) {
                        if (preferences.isBookPurchased()) {
                            // The move triggers onPageSelected, which applies the gate again and
                            // saves the new page.
                            mPager.setCurrentItem(getItem(+1), true);
                        } else {
                            Intent i = new Intent(BookMainActivity.this, PaidActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            SetActionBarTitle(preferences.getCurrentPageBook());
                            mPager.setCurrentItem(preferences.getCurrentPageBook());
                        }
                    } else {
                        mPager.setCurrentItem(getItem(+1), true);
                    }
                }
            }
        });

        // Mirrors the right arrow; on page 0 the target is -1, so nothing happens.
        img_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getItem(-1);
                if (position >= 0)
                {
                    objBean = arrayofContent.get(position);
                    String id = objBean.getisSubChapter().equals("0") ? objBean.getId() : objBean.getisSubChapter();
                    if (PaidUtil.isChapterIsPaid(id)) {
                        if (preferences.isBookPurchased()) {
                            mPager.setCurrentItem(getItem(-1), true);
                        } else {
                            Intent i = new Intent(BookMainActivity.this, PaidActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            SetActionBarTitle(preferences.getCurrentPageBook());
                            mPager.setCurrentItem(preferences.getCurrentPageBook());
                        }
                    } else {
                        mPager.setCurrentItem(getItem(-1), true);
                    }
                }
            }
        });

        img_drawer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideSideMenu();
            }
        });

        lyt_settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
                Intent i = new Intent(BookMainActivity.this, SettingsActivity.class);
                i.putExtra("isbook",true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        lyt_exit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ExitDialog();
            }
        });
        lyt_rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RateApp();
            }
        });

        lyt_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareApp();
            }
        });
        lyt_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            }
        });
        lyt_about.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
                Intent i = new Intent(BookMainActivity.this, AboutActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        lyt_verse_day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
                VerseDay();
            }
        });
        // This entry only closes the drawer.
        lyt_commentary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
            }
        });
        lyt_read_bible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
                Intent i = new Intent(BookMainActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        lyt_reading_plan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
                Intent i = new Intent(BookMainActivity.this, BookReadingPlanActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        lyt_ads.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
                // Starts the remove-ads purchase; the outcome reaches onPurchaseCompleted because
                // this activity is the listener handed to InAppPurchaseUtil.
                iapUtil.makePurchase("pelmefen.godnames.remove.ads");
            }
        });
        //check favourite
        checkCurrentPageFavourite();
        // setBackup and setVerseOfDay schedule their alarms only on the first launch or first run;
        // RateMyApp leaves the decision to show to the rating library.
        setBackup();
        setVerseOfDay();
        RateMyApp();
    }

    /**
     * Required by OnPageChangeListener; scrolling needs no handling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The gate for every selected page. An allowed page updates the title and bookmark icon and is
     * saved as the current page; a blocked page opens PaidActivity and sends the pager back to the
     * saved page. In this method the saved page is written only in the allowed branches.
     */
    @Override
    public void onPageSelected(final int position) {
        objBean = arrayofContent.get(position);
        String id = objBean.getisSubChapter().equals("0") ? objBean.getId() : objBean.getisSubChapter();
        if (PaidUtil.isChapterIsPaid(id)) {
                if (preferences.isBookPurchased()) {
                    SetActionBarTitle(position);
                    //check favourite
                    if (objBean.getisSubChapter().equals("0")) {
                        check_favourite("Chapter", "id", Integer.parseInt(objBean.getId()));
                    } else {
                        check_favourite("SubChapter", "SubChapterId", Integer.parseInt(objBean.getId()));
                    }
                    preferences.setCurrentPageBook(position);
                    preferences.save();
                } else {
                    Intent i = new Intent(BookMainActivity.this, PaidActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    SetActionBarTitle(preferences.getCurrentPageBook());
                   mPager.setCurrentItem(preferences.getCurrentPageBook());
                }
        } else {
            SetActionBarTitle(position);
            //check favourite
            if (objBean.getisSubChapter().equals("0")) {
                check_favourite("Chapter", "id", Integer.parseInt(objBean.getId()));
            } else {
                check_favourite("SubChapter", "SubChapterId", Integer.parseInt(objBean.getId()));
            }
            preferences.setCurrentPageBook(position);
            preferences.save();
        }
    }

    /**
     * A null sku reports a failed purchase and is only logged; success for the remove-ads sku
     * hides its menu entry, stores the flag and hides the ad fragment; other skus are ignored.
     */
    @Override
    public void onPurchaseCompleted(String sku) {
        if(sku==null)
        {
            //onFail
            Log.i("","do on failed purchase");
        }
        else
        {
            //onSuccess
            if(sku.equals("pelmefen.godnames.remove.ads"))
            {
                Toast.makeText(this,"successful purchase",Toast.LENGTH_SHORT).show();
                lyt_ads.setVisibility(View.GONE);
                preferences.setisPurchased(true);
                preferences.save();
                // Hides the fragment in the adFragment slot through a fragment transaction.
                addShowHideListener(getSupportFragmentManager().findFragmentById(R.id.adFragment));
            }
        }
    }

    /**
     * Each page is a fresh row_content layout holding a WebView; the count follows arrayofContent,
     * and the returned view is itself the page key, which is why isViewFromObject compares the
     * view with the object.
     */
    private class ContentAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public ContentAdapter() {
            // Uses the activity's inflater, so pages get the activity theme.
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return arrayofContent.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so the adapter controls where the view is added.
            View pageLayout = inflater.inflate(R.layout.row_content, container, false);
            objBean = arrayofContent.get(position);
            // Each page's client keeps its own item: objBean is overwritten by neighbouring pages.
            final ItemChapter pageBean = objBean;

            final MyWebView webview = (MyWebView) pageLayout.findViewById(R.id.content_web);
            LinearLayout lyt = (LinearLayout) pageLayout.findViewById(R.id.li_main);
            webview.getSettings().setDefaultTextEncodingName("UTF-8");
            webview.getSettings().setJavaScriptEnabled(true);
            // The preferred text size is cast to int for the WebView default font size.
            webview.getSettings().setDefaultFontSize((int) preferences.getTextSize());

            // Night mode paints both the WebView and its container black with light grey text; day
            // mode sets only the container white and leaves the WebView background at its default.
            if (preferences.isNightMode()) {
                webview.setBackgroundColor(getResources().getColor(R.color.black_bg));
                lyt.setBackgroundColor(Color.BLACK);
                textcolor = "bfbfbf";
            } else {
                textcolor = "444444";
                lyt.setBackgroundColor(Color.WHITE);
            }

            String content = objBean.getContent();
            String mimeType = "text/html";
            String encoding = "utf-8";
            // Wraps the row HTML in a span with id content, loads style.css and highlight.js from
            // assets, and sets the font family, text colour and justification inline; spans inside
            // #content get a yellow background.
            String htmlContent = "<html dir=ltr><head>"
                    + "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/style.css\">" +
                    "<script src = \"file:///android_asset/highlight.js\" type=\"text/javascript\"></script><style type=\"text/css\">#content span{background-color:yellow;}body{font-family: '"+getFontFamily()+"';color: #"+textcolor+";text-align: justify;}</style></head><body link=\"#4a5f73\"><span id=\"content\">"
                    + content + "</span></body></html>";
            // The asset base URL lets relative links and resources in the content resolve against
            // the app's assets.
            webview.loadDataWithBaseURL("file:///android_asset/", htmlContent, mimeType, encoding, null);

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

                    //check verse
                    if (BookMainActivity.containsVerse(urlString)) {

                        BookUrl urls = UrlUtil.convertUrl(urlString);
                        BookDialog verseDialog = new BookDialog(BookMainActivity.this, urls, null);
                        // The dialog window is made untitled, transparent and centred before it is
                        // shown.
                        verseDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        verseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        verseDialog.getWindow().setGravity(Gravity.CENTER);
                        verseDialog.show();

                        //save dialog who should be recreated on every orientation change
                        EventBus.getDefault().post(new CreateDialogEvent(verseDialog));
                    }

                    //check video
                    if (urlString.contains(".mp4")) {
                        // The full link is passed as "Url"; the audio branch below does the same
                        // for AudioPlayActivity.
                        Intent i = new Intent(BookMainActivity.this, VideoPlayActivity.class);
                        i.putExtra("Url", urlString);
                        startActivity(i);
                    }

                    //check audio
                    if (urlString.contains(".mp3")) {
                        Intent in = new Intent(BookMainActivity.this, AudioPlayActivity.class);
                        in.putExtra("Url", urlString);
                        startActivity(in);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (AdsConstant.ISSEARCH) {
                        if (AdsConstant.ISSEARCHSINGLE) {
                            if (Arrays.asList(AdsConstant.SINGLEIDS).contains(pageBean.getisSubChapter().equals("0") ? pageBean.getId() : pageBean.getisSubChapter())) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    // In KitKat+ you should use the evaluateJavascript method
                                    webview.evaluateJavascript("javascript:highlightSearch('" + escapeJs(AdsConstant.SEARCH) + "',false)", null);
                                } else {
                                    // Before KitKat a javascript: URL is the way to run script in
                                    // a loaded page.
                                    webview.loadUrl("javascript:highlightSearch('" + escapeJs(AdsConstant.SEARCH) + "',false)");
                                }
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // In KitKat+ you should use the evaluateJavascript method
                                webview.evaluateJavascript("javascript:highlightSearch('" + escapeJs(AdsConstant.SEARCH) + "',false)", null);
                            } else {
                                webview.loadUrl("javascript:highlightSearch('" + escapeJs(AdsConstant.SEARCH) + "',false)");
                            }
                        }
                    }
                }

            });

            // Adds the page to the pager container before returning it as the page key.
            container.addView(pageLayout, 0);
            return pageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Escapes text for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJs(String s) {
        // Null input gives null, which string concatenation turns into the text null inside the
        // script call.
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again:
        // it's becomes it\'s, and a\b becomes a\\b.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Once the binder is wrapped, both ownership checks run at once, in the order remove-ads
        // first, book second.
        billingService=IInAppBillingService.Stub.asInterface(service);
        CheckSubScription();
        CheckIfChapter();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        billingService=null;
    }

    /**
     * Queries owned in-app items with billing API version 3 and no continuation token, so only the
     * first result page is read. Response 0 means success; owning the remove-ads sku sets the flag
     * and hides the menu entry, otherwise the flag is cleared. Any other response code or a
     * RemoteException leaves the stored flag unchanged.
     */
    private void CheckSubScription()
    {
        try {
            Bundle ownedItems=billingService.getPurchases(3,getPackageName(),"inapp",null);
            int response=ownedItems.getInt("RESPONSE_CODE");
            if(response==0)
            {
                ArrayList<String> ownedSkus=ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if(ownedSkus.contains("pelmefen.godnames.remove.ads"))
                {
                    preferences.setisPurchased(true);
                    preferences.save();
                    lyt_ads.setVisibility(View.GONE);
                }
                else
                {
                    preferences.setisPurchased(false);
                    preferences.save();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Commits a transaction that hides the given fragment without removing it.
     */
    void addShowHideListener(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.hide(fragment);

        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The remove-ads purchase result goes to the billing helper first, as in PaidActivity.
        if (!iapUtil.handleIntentResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the register call in onCreate so the destroyed activity stops receiving dialog
        // events.
        EventBus.getDefault().unregister(this);
        // The binding made in onCreate is released whether or not the service is connected now.
        if(billingBound)
        {
            unbindService(this);
        }
        iapUtil.stopBillingService();
    }
    /**
     * Matches the stored typeface by reference against the SANS_SERIF and SERIF constants; any
     * other typeface, including null, becomes monospace.
     */
    private String getFontFamily() {
        String font;
        Typeface typeface = preferences.getTypeface();
        if (typeface == Typeface.SANS_SERIF) {
            font = "sans-serif";
        } else if(typeface==Typeface.SERIF){
            font = "serif";
        }else{
            font = "monospace";
        }
        return font;
    }

    @SuppressLint("NewApi")
    public void SetActionBarTitle(final int position) {
        objBean = arrayofContent.get(position);
        titleText.setText(objBean.getTitle());
    }
    /**
     * check links
     */
    public static boolean containsVerse(String s) {
        // Lower-cases with the default locale and matches the verse scheme anywhere in the URL.
        return s.toLowerCase(Locale.getDefault()).contains("activity-run://aah?");
    }

    /**
     * Reads the row's bookmark flag from the first column of getFav: 1 shows the filled icon, any
     * other value the white icon.
     */
    public void check_favourite(String TableName, String FieldName, int id) {

        bookmarkCursor = dbHelper.getFav(TableName, FieldName, id);
        bookmarkCursor.moveToFirst();

        if (bookmarkCursor != null) {
            if (bookmarkCursor.getCount() > 0) {
                if (bookmarkCursor.getInt(0) == 1) {
                    img_bookmark.setImageResource(R.drawable.bookmark_hover);
                } else {
                    img_bookmark.setImageResource(R.drawable.bookmark_white);
                }
            } else {
                img_bookmark.setImageResource(R.drawable.bookmark_hover);
            }
        }
        bookmarkCursor.close();
    }

    /**
     * Toggles the bookmark: flag 1 is written back as 0 with an empty date, any other flag as 1
     * with the current time formatted yyyy-MM-dd HH:mm, so a bookmark made at 14:05 stores text
     * ending in 14:05. The icon and a toast follow the new state.
     */
    public void add_remove_favourite(String TableName, String FieldName, int id) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = df.format(c.getTime());
        bookmarkCursor = dbHelper.getFav(TableName, FieldName, id);
        bookmarkCursor.moveToFirst();

        if (bookmarkCursor != null) {
            if (bookmarkCursor.getCount() > 0) {
                if (bookmarkCursor.getInt(0) == 1) {
                    dbHelper.updateFavDel(TableName, FieldName, 0, id, "");
                    img_bookmark.setImageResource(R.drawable.bookmark_white);
                    Toast.makeText(getApplicationContext(), "Removed from Bookmark", Toast.LENGTH_SHORT).show();
                } else {
                    dbHelper.updateFavDel(TableName, FieldName, 1, id, formattedDate);
                    img_bookmark.setImageResource(R.drawable.bookmark_hover);
                    Toast.makeText(getApplicationContext(), "Added to Bookmark", Toast.LENGTH_SHORT).show();
                }
            } else {
                dbHelper.updateFavDel(TableName, FieldName, 0, id, "");
                img_bookmark.setImageResource(R.drawable.bookmark_white);
                Toast.makeText(getApplicationContext(), "Removed from Bookmark", Toast.LENGTH_SHORT).show();
            }
        }
        bookmarkCursor.close();
    }

    /**
     * Used at startup, before any onPageSelected call has set the icon for the first page.
     */
    public void checkCurrentPageFavourite() {
        int currentPage = mPager.getCurrentItem();
        objBean = arrayofContent.get(currentPage);
        if (objBean.getisSubChapter().equals("0")) {
            check_favourite("Chapter", "id", Integer.parseInt(objBean.getId()));
        } else {
            check_favourite("SubChapter", "SubChapterId", Integer.parseInt(objBean.getId()));
        }
    }

    /**
     * Toggles the drawer according to whether it is open now.
     */
    public void showHideSideMenu() {
        if (mDrawerLayout.isDrawerOpen(mDrawerPane)) {
            mDrawerLayout.closeDrawer(mDrawerPane);
        } else {
            mDrawerLayout.openDrawer(mDrawerPane);
        }
    }

    /**
     * Returns the current page plus an offset without clamping; callers check the bounds
     * themselves.
     */
    private int getItem(int i) {
        return mPager.getCurrentItem() + i;
    }
    private void ShareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The package name is appended directly after the share text resource.
        sendIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.shareapp)+getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    /**
     * Tries the store app's market link first; if no activity can handle it, opens the web store
     * page instead.
     */
    private void RateApp() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    /**
     * Yes finishes this activity; No only dismisses the dialog.
     */
    private void ExitDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.app_name));
        adb.setMessage(getString(R.string.exit_msg));
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }
    /**
     * In search mode, back leaves the search instead of exiting. In single mode this happens only
     * on a matched page; on any other page the search flag is cleared and the exit dialog shows.
     * Outside search mode back always asks to exit.
     */
    @Override
    public void onBackPressed() {
        if (AdsConstant.ISSEARCH)   {
            if (AdsConstant.ISSEARCHSINGLE) {
                int currentPage = mPager.getCurrentItem();
                objBean = arrayofContent.get(currentPage);
                if (Arrays.asList(AdsConstant.SINGLEIDS).contains(objBean.getisSubChapter().equals("0") ? objBean.getId() : objBean.getisSubChapter())) {
                    int index=mPager.getCurrentItem();
                    AdsConstant.ISSEARCH = false;
                    ContentAdapter adapter = new ContentAdapter();
                    // A new adapter makes every page reload, and onPageFinished then sees ISSEARCH
                    // false, so no highlight returns; setAdapter resets to page 0, hence the index
                    // is saved first and restored after.
                    mPager.setAdapter(adapter);
                    mPager.setCurrentItem(index);
                } else {
                    AdsConstant.ISSEARCH = false;
                    ExitDialog();
                }
            } else {
                int index=mPager.getCurrentItem();
                AdsConstant.ISSEARCH = false;
                ContentAdapter adapter = new ContentAdapter();
                mPager.setAdapter(adapter);
                mPager.setCurrentItem(index);
            }
        } else {
            ExitDialog();
        }
    }

    private void VerseDay()
    {
        final Dialog mDialog = new Dialog(BookMainActivity.this);
        final Window window = mDialog.getWindow();
        // Android requires requestFeature before setContentView, so this call must stay above it.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(preferences.isNightMode() ? R.layout.verse_of_day_n : R.layout.verse_of_day);
        // Set after the content so the dialog fills the screen behind its transparent background.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_verse=(TextView)mDialog.findViewById(R.id.textView);
        ImageButton back_btn=(ImageButton)mDialog.findViewById(R.id.back_btn);
        Button btn_v = (Button) mDialog.findViewById(R.id.btn_view_in);
        tv_verse.setTextIsSelectable(true);
        // The stored verse is HTML, so it is parsed before display.
        tv_verse.setText(Html.fromHtml(preferences.getVerse_of_day()));
        btn_v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(BookMainActivity.this,MainActivity.class);
                i.putExtra("chapter_id",(preferences.getVerse_of_chapter()));
                i.putExtra("subchapter_id",preferences.getVerse_of_sub_chapter());
                // Converts the stored rank to 0-based without going negative: rank 5 becomes 4,
                // rank 0 stays 0.
                i.putExtra("rank",(preferences.getVerse_of_rank()==0  ? 0 : (preferences.getVerse_of_rank() -1)));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                mDialog.dismiss();
            }
        });
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Counts activity launches; only when the count is exactly 1 does it schedule a daily wake-up
     * broadcast to BackupUtil at the hour and minute in resources. If that time has already passed
     * today the first run moves to tomorrow: with a 03:00 setting and a 10:00 launch, the first
     * backup fires at 03:00 next day.
     */
    private void setBackup()
    {        preferences.incrementCount();
        if(preferences.getCount()==1) {
            // Start the service
            Intent alarmIntent = new Intent(this, BackupUtil.class);
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // Both this alarm and the verse alarm use request code 0, but their intents name
            // different receivers, so they are separate PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            Calendar calnow = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, getResources().getInteger(R.integer.hour));
            calendar.set(Calendar.MINUTE, getResources().getInteger(R.integer.minute));
            calendar.set(Calendar.SECOND, 0);
            long nowtime = calnow.getTimeInMillis();
            long caltime = calendar.getTimeInMillis();
            if (caltime < nowtime) {
                calendar.add(Calendar.DATE, 1);
                caltime = calendar.getTimeInMillis();
            }
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, caltime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Schedules the daily verse-of-day broadcast once; the first-run flag is cleared and saved
     * before scheduling, and the time logic matches setBackup with its own resource hour and
     * minute.
     */
    private void setVerseOfDay()
    {
        if(preferences.isFirstRun()){
            preferences.setFirstRun(false);
            preferences.save();
            Intent alarmIntent = new Intent(this, Verse_Of_Day.class);
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            Calendar calnow = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, getResources().getInteger(R.integer.verse_of_day_hour));
            calendar.set(Calendar.MINUTE, getResources().getInteger(R.integer.verse_of_day_minute));
            calendar.set(Calendar.SECOND, 0);
            long nowtime = calnow.getTimeInMillis();
            long caltime = calendar.getTimeInMillis();
            if (caltime < nowtime) {
                calendar.add(Calendar.DATE, 1);
                caltime = calendar.getTimeInMillis();
            }
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, caltime, AlarmManager.INTERVAL_DAY, pendingIntent);}
    }
    private void RateMyApp()
    {
        // The threshold and session values are handed to the rating library; text submitted in its
        // feedback form is passed to Contact.
        new RatingDialog.Builder(this)
                .threshold(3F)
                .session(3)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback)
                    {
                        Contact(feedback);
                    }
                }).build().show();
    }
    /**
     * Opens a mail chooser addressed to the feedback address; the feedback text goes into the
     * subject after a newline, not into the body.
     */
    private void Contact(String feedback)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.feedback_email), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject)+"\n"+feedback);
        startActivity(Intent.createChooser(emailIntent, "Send suggestion..."));
    }

    /**
     * Keeps only the latest dialog; an earlier one is dropped from tracking but not dismissed
     * here.
     */
    @Subscribe
    public void onEvent(CreateDialogEvent event)
    {
        this.bookDialog=event.getBookDialog();
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles; a
     * showing verse dialog is copied into a new BookDialog before the old one is dismissed, and
     * the copy becomes the tracked dialog.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(bookDialog!=null)
        {
            if(bookDialog.isShowing())
            {
                BookDialog _bookDialog=new BookDialog(this,bookDialog);
                _bookDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                _bookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                _bookDialog.getWindow().setGravity(Gravity.CENTER);
                bookDialog.dismiss();
                bookDialog=_bookDialog;
                bookDialog.show();
            }
        }
    }

    /**
     * Sets the book-purchased flag: owning the book sku here sets it; otherwise it follows
     * isVideoAds, so a true video-ads preference also unlocks paid chapters. A non-zero response
     * or a RemoteException leaves the flag unchanged.
     */
    private void CheckIfChapter()
    {
        try {
            Bundle ownedItems=billingService.getPurchases(3,getPackageName(),"inapp",null);
            int response=ownedItems.getInt("RESPONSE_CODE");
            if(response==0)
            {
                ArrayList<String> ownedSkus=ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if(ownedSkus.contains("pelmefen.godnames.xxxxxx"))
                {
                    preferences.setIsBookPurchased(true);
                    preferences.save();
                }
                else
                {
                    if(preferences.isVideoAds())
                    {
                        preferences.setIsBookPurchased(true);
                        preferences.save();
                    }
                    else
                    {
                        preferences.setIsBookPurchased(false);
                        preferences.save();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
